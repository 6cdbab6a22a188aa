package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

/**
 * Callbacks from the brightness panel. Each change goes to the night or the day settings, picked
 * by the night mode in effect at the time of the call.
 */
class BrightnessListener implements ListenerBright {

    final ReadMenuOpenTask readMenuOpenTask;

    BrightnessListener(ReadMenuOpenTask readMenuOpenTask) {
        this.readMenuOpenTask = readMenuOpenTask;
    }

    @Override
    public void onSeekBright(float bright) {
        // Only tracks the drag; the value itself is applied in onChangeBright.
        SensorsTrackHelper.trackSettingClick(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getChapterNumber(),"亮度调节");
    }

    @Override
    public void onSwitchSys(boolean on) {
        // Night and day keep separate auto-brightness flags, so only the current mode's flag is
        // switched.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            readMenuOpenTask.fragment.configChanger.enableNeightAutoBrightness(on);
        } else {
            readMenuOpenTask.fragment.configChanger.enableAutoBrightness(on);
        }
        // With auto on, the window follows the system brightness; with auto off, it goes back to
        // the stored value.
        if (on) {
            readMenuOpenTask.fragment.activity.setBrightnessToSystem();
            SensorsTrackHelper.trackSettingClick(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getChapterNumber(),"系统亮度开");
        } else {
            readMenuOpenTask.fragment.activity.setBrightnessToConfig();
            SensorsTrackHelper.trackSettingClick(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getChapterNumber(),"系统亮度关");
        }
    }

    @Override
    public void onChangeBright(float bright) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            // The slider value is divided by 100 before it is stored, so 45 is stored as 0.45.
            readMenuOpenTask.fragment.configChanger.neightBrightnessTo(bright / 100);
            readMenuOpenTask.fragment.configChanger.enableNeightAutoBrightness(false);// 手动调节亮度的时候走，
        } else {
            readMenuOpenTask.fragment.configChanger.brightnessTo(bright / 100);
            readMenuOpenTask.fragment.configChanger.enableAutoBrightness(false);// 手动调节亮度的时候走，
        }
        // Marks that the brightness was changed by hand.
        readMenuOpenTask.fragment.brightnessChanged = true;
        // Must come after the config write above, or the window would show the old value.
        readMenuOpenTask.fragment.activity.setBrightnessToConfig();
    }

    @Override
    public void onSwitchNight(boolean on) {
        readMenuOpenTask.fragment.configChanger.enableNightMode(on, readMenuOpenTask.fragment.book.isFineBook());
    }

    @Override
    public void onSwitchProtectEyes(boolean on) {
        // Only records the flag on the fragment and tracks the click; nothing is applied here.
        readMenuOpenTask.fragment.eyeProtectChanged = on;
        SensorsTrackHelper.trackSettingClick(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getChapterNumber(),"护眼模式");
    }
}
