/*
 * Brightness panel listener for the reader menu. Each callback writes to the fragment's
 * mConfigChanger, sets fragment flags, or calls mReadActivity, and several also send click
 * tracking for the current book and chapter. Brightness changes go to either the night setting or
 * the day setting, chosen by the read config's night flag at the time of the call. So the same
 * slider moves a different stored value in each mode.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BookBrowserFragment$MenuOpenTask$BrightnessListener implements ListenerBright {
	final BookBrowserFragment$MenuOpenTask menuOpenTask;

	BookBrowserFragment$MenuOpenTask$BrightnessListener(BookBrowserFragment$MenuOpenTask menuOpenTask) {
		this.menuOpenTask = menuOpenTask;
	}

	@Override
	public void onChangeBright(float bright) {
		boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
		if(nightMode) {
			// The slider value is a percentage scaled to the 0 to 1 range, so 40 becomes 0.4.
			// Moving the slider also turns off automatic brightness for the active mode.
			menuOpenTask.fragment.mConfigChanger.neightBrightnessTo(bright / 100.0F);
			menuOpenTask.fragment.mConfigChanger.enableNeightAutoBrightness(false);
		} else {
			menuOpenTask.fragment.mConfigChanger.brightnessTo(bright / 100.0F);
			menuOpenTask.fragment.mConfigChanger.enableAutoBrightness(false);
		}

		// The flag is set and the config brightness is reapplied only after the stored value
		// changes, so the activity shows the new level.
		menuOpenTask.fragment.mBrightnessChanged = true;
		menuOpenTask.fragment.mReadActivity.setBrightnessToConfig();
	}

	@Override
	public void onSeekBright(float bright) {
		// Seeking only sends tracking; the value itself is applied in onChangeBright.
		SensorsDataHelper.trackClickItemChapter(menuOpenTask.fragment.getBookId(), menuOpenTask.fragment.getChapterTrackName(), "亮度调节");
	}

	@Override
	public void onSwitchNight(boolean enable) {
		BookBrowserFragment fragment = menuOpenTask.fragment;
		// The engine's render core is passed along with the new night state.
		fragment.mConfigChanger.enableNightMode(enable, fragment.mReadEngine.getRenderCore());
	}

	@Override
	public void onSwitchProtectEyes(boolean enable) {
		// Only the fragment flag is stored here; this listener applies nothing else for eye
		// protection.
		menuOpenTask.fragment.mProtectEyesOn = enable;
		SensorsDataHelper.trackClickItemChapter(menuOpenTask.fragment.getBookId(), menuOpenTask.fragment.getChapterTrackName(), "护眼模式");
	}

	@Override
	public void onSwitchSys(boolean enable) {
		boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
		if(nightMode) {
			menuOpenTask.fragment.mConfigChanger.enableNeightAutoBrightness(enable);
		} else {
			menuOpenTask.fragment.mConfigChanger.enableAutoBrightness(enable);
		}

		// Turning system brightness on hands the level to the system. Turning it off reapplies the
		// stored config level for the current mode.
		if(enable) {
			menuOpenTask.fragment.mReadActivity.setBrightnessToSystem();
			SensorsDataHelper.trackClickItemChapter(menuOpenTask.fragment.getBookId(), menuOpenTask.fragment.getChapterTrackName(), "系统亮度开");
		} else {
			menuOpenTask.fragment.mReadActivity.setBrightnessToConfig();
			SensorsDataHelper.trackClickItemChapter(menuOpenTask.fragment.getBookId(), menuOpenTask.fragment.getChapterTrackName(), "系统亮度关");
		}
	}
}
