/*
 * Handles the reader's brightness panel callbacks: slider moves, the night switch, the
 * eye-protection switch and the system-auto switch. Each brightness change goes to either the
 * night or the day setting of bookBrowser.mBrightnessController. The choice follows the read
 * config's night-mode flag at the moment of the call, and the result is then applied through
 * mReaderController. Several callbacks also send a chapter click event with the current book and
 * chapter ids.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BrightnessListener implements ListenerBright {
	final MenuShowTask menuShow;

	BrightnessListener(MenuShowTask menuShow) {
		this.menuShow = menuShow;
	}

	@Override
	public void onChangeBright(float toValue) {
		// The slider value is scaled by 1/100, so 65 becomes 0.65F. A manual value turns off auto
		// brightness only for the active mode and leaves the other mode's auto flag unchanged.
		if(ConfigMgr.getInstance().getReadConfig().isNightMode()) {
			menuShow.bookBrowser.mBrightnessController.neightBrightnessTo(toValue / 100.0F);
			menuShow.bookBrowser.mBrightnessController.enableNeightAutoBrightness(false);
		} else {
			menuShow.bookBrowser.mBrightnessController.brightnessTo(toValue / 100.0F);
			menuShow.bookBrowser.mBrightnessController.enableAutoBrightness(false);
		}

		menuShow.bookBrowser.mIsBrightnessChanged = true;
		menuShow.bookBrowser.mReaderController.setBrightnessToConfig();
	}

	@Override
	public void onSeekBright(float toValue) {
		SensorsDataHelper.trackClickItemChapter(menuShow.bookBrowser.getBookId(), menuShow.bookBrowser.getChapterId(), "亮度调节");
	}

	@Override
	public void onSwitchNight(boolean isNight) {
		menuShow.bookBrowser.mBrightnessController.enableNightMode(isNight, menuShow.bookBrowser.mBook.getReadCore());
	}

	@Override
	public void onSwitchProtectEyes(boolean isProtectEyes) {
		menuShow.bookBrowser.mIsProtectEyes = isProtectEyes;
		SensorsDataHelper.trackClickItemChapter(menuShow.bookBrowser.getBookId(), menuShow.bookBrowser.getChapterId(), "护眼模式");
	}

	@Override
	public void onSwitchSys(boolean isSysAutoBirght) {
		if(ConfigMgr.getInstance().getReadConfig().isNightMode()) {
			menuShow.bookBrowser.mBrightnessController.enableNeightAutoBrightness(isSysAutoBirght);
		} else {
			menuShow.bookBrowser.mBrightnessController.enableAutoBrightness(isSysAutoBirght);
		}

		// Once the mode's auto flag is set, this picks the brightness source to apply: the system
		// value when on, the stored config value when off.
		if(isSysAutoBirght) {
			menuShow.bookBrowser.mReaderController.setBrightnessToSystem();
			SensorsDataHelper.trackClickItemChapter(menuShow.bookBrowser.getBookId(), menuShow.bookBrowser.getChapterId(), "系统亮度开");
		} else {
			menuShow.bookBrowser.mReaderController.setBrightnessToConfig();
			SensorsDataHelper.trackClickItemChapter(menuShow.bookBrowser.getBookId(), menuShow.bookBrowser.getChapterId(), "系统亮度关");
		}

	}
}
