/*
 * Relays the reading menu's brightness-panel actions into the open book fragment's read config,
 * its window brightness and click tracking. Each handler reaches the fragment through the owning
 * menu task. Whether the day or the night settings are changed depends on the night-mode flag at
 * call time.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BookBrowserFragment$ReadMenuShowTask$BrightListener implements ListenerBright {
    final BookBrowserFragment$ReadMenuShowTask task;

    BookBrowserFragment$ReadMenuShowTask$BrightListener(BookBrowserFragment$ReadMenuShowTask task) {
        this.task = task;
    }

    @Override
    public void onSeekBright(float bri) {
        SensorsDataHelper.trackClickItemChapter(task.fragment.getBookId(), task.fragment.getChapterId(), "亮度调节");
    }

    @Override
    public void onSwitchNight(boolean isNight) {
        BookBrowserFragment fragment = task.fragment;
        fragment.mReadConfigChanger.enableNightMode(isNight, fragment.mBook.getReadMode());
    }

    @Override
    public void onSwitchSys(boolean syetem) {
        BookBrowserFragment fragment = task.fragment;
        // Night and day keep separate auto-brightness flags, so toggling the system switch only
        // changes the set matching the current mode.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            fragment.mReadConfigChanger.enableNeightAutoBrightness(syetem);
        } else {
            fragment.mReadConfigChanger.enableAutoBrightness(syetem);
        }
        // Switching on hands the window brightness to the system, and switching off restores the
        // stored value; each choice records its own click label.
        if (syetem) {
            fragment.mReadHost.setBrightnessToSystem();
            SensorsDataHelper.trackClickItemChapter(fragment.getBookId(), fragment.getChapterId(), "系统亮度开");
        } else {
            fragment.mReadHost.setBrightnessToConfig();
            SensorsDataHelper.trackClickItemChapter(fragment.getBookId(), fragment.getChapterId(), "系统亮度关");
        }
    }

    @Override
    public void onSwitchProtectEyes(boolean isProtect) {
        task.fragment.mIsProtectEyes = isProtect;
        SensorsDataHelper.trackClickItemChapter(task.fragment.getBookId(), task.fragment.getChapterId(), "护眼模式");
    }

    @Override
    public void onChangeBright(float bri) {
        BookBrowserFragment fragment = task.fragment;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            // The slider works in percent while the config stores a fraction, so 45 becomes 0.45.
            // This is the inverse of the times-100 conversion used when the menu is built.
            fragment.mReadConfigChanger.neightBrightnessTo(bri / 100f);
            // Moving the slider by hand implies manual brightness, so auto brightness for the same
            // mode is switched off.
            fragment.mReadConfigChanger.enableNeightAutoBrightness(false);
        } else {
            fragment.mReadConfigChanger.brightnessTo(bri / 100f);
            fragment.mReadConfigChanger.enableAutoBrightness(false);
        }
        fragment.mBrightnessChanged = true;
        // The new config value is applied to the window right away.
        fragment.mReadHost.setBrightnessToConfig();
    }
}
