/*
 * Toggles the reading menu. If the menu is open, a run closes it. Otherwise it builds a fresh
 * ReadMenu_Bar from the fragment's book data, the read config and the previous menu's progress,
 * attaches its listeners and shows it through the fragment's controller. It reads and writes
 * fragment fields such as readMenu, firstOpen and nightTheme directly. firstOpen is cleared only
 * after the first show, so that first run skips the download and task checks.
 */
package com.torbedor.iReader.read.ui;

import com.dj.chamei.floatwindow.FloatWindowHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

class BookBrowserFragment$MenuShowTask implements java.lang.Runnable {

	final com.torbedor.iReader.read.ui.BookBrowserFragment fragment;

	final boolean immersive;

	final String label;

	BookBrowserFragment$MenuShowTask(com.torbedor.iReader.read.ui.BookBrowserFragment bookBrowserFragment, boolean z, String str) {

		
		this.fragment = bookBrowserFragment;
		this.immersive = z;
		this.label = str;
	}

	public void run() {
		// When the controller reports the menu can close, this run acts as a toggle: it dismisses
		// id 900000000, the same id shown at the end, and does nothing else.
		if (((BaseFragment) this.fragment).mControl.canCloseMenu()) {
			((BaseFragment) this.fragment).mControl.dissmiss(900000000);
			return;
		}
		// When opening is refused, the run goes on only if window 900000004 is showing, and
		// dismisses it first; otherwise it returns with nothing changed.
		if (!((BaseFragment) this.fragment).mControl.canOpenMenu()) {
			if (!((BaseFragment) this.fragment).mControl.isShowing(900000004)) {
				return;
			} else {
				((BaseFragment) this.fragment).mControl.dissmiss(900000004);
			}
		}
		
		SystemBarUtil.openNavigationBar(this.fragment.getActivity());
		
		// These stay zero when there is no previous menu. They must be copied before readMenu is
		// replaced below, so the new bar keeps the old slider range and position.
		int mMaxValue = 0;
		int mMinValue = 0;
		int mCurProgress = 0;
		
		this.fragment.prepareMenu();
		
		if (this.fragment.readMenu != null) {
			mMaxValue =  this.fragment.readMenu.mMaxValue;
			mMinValue = this.fragment.readMenu.mMinValue;
			mCurProgress = this.fragment.readMenu.mCurProgress;
		}
		
		// On the first open, needdown is forced true and hasTask false without asking the fragment
		// or Util.
		boolean needdown = this.fragment.firstOpen ? true : this.fragment.needDownloadChapter();
		boolean hasTask = this.fragment.firstOpen ? false : Util.hasTask(this.fragment.bookData);
		
		// The write-idea option is on only when the current page supports it and it is not
		// disabled.
		this.fragment.readMenu = new ReadMenu_Bar(this.fragment.getActivity(), this.fragment.bookData.getBookItem().mBookID, this.fragment.readPage.isCurtPageSupportWriteIdea() && !this.fragment.isWriteIdeaDisabled(), false);
		
		this.fragment.readMenu.setHasTask(hasTask);
		this.fragment.readMenu.setHasNeedDownChap(needdown);
		this.fragment.readMenu.setIsShowListen(TtsUtils.isListenAvailable(this.fragment.bookData));
		this.fragment.readMenu.setIsShowFloatWindow(FloatWindowHelper.isFloatWindowEnabled());
		this.fragment.readMenu.setProgress(mMaxValue, mMinValue, mCurProgress);
		this.fragment.readMenu.setHasVipOrAssets(this.fragment.hasVipOrAssets(false));
		this.fragment.readMenu.isImmersive = this.immersive;
		this.fragment.readMenu.setAddBkVisible(!this.fragment.hasAddBookmark() && !this.fragment.isAddBkDisabled());
		this.fragment.readMenu.setHasAddBkStatus(this.fragment.hasAddBookmark());
		this.fragment.readMenu.setShowWriteChapterComment(!this.fragment.isChapterCommentHidden());
		
		// The fly listener is attached only on the first open, and only when write-idea is
		// disabled.
		if (this.fragment.firstOpen && this.fragment.isWriteIdeaDisabled()) {
			this.fragment.readMenu.setFlyListener(new BookBrowserFragment$MenuShowTask$FlyingListener(this));
		}
		// Night theme is derived purely from the theme name's prefix, not from isNightMode below.
		this.fragment.nightTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
		this.fragment.readMenu.setNightCheck(this.fragment.nightTheme);
		
		boolean autoBrightness;
		float brightness;

		// Night mode picks the night pair of auto flag and brightness; otherwise the day pair is
		// used.
		if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
			autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
			brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
		} else {
			autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
			brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
		}
		// The fractional brightness becomes a whole percent by truncation, e.g. 0.456 * 100 = 45.6
		// gives 45.
		int autoGear = (int) (brightness * 100.0f);
		
		this.fragment.readMenu.initBright(autoGear, autoBrightness);
		this.fragment.readMenu.setListenerBright(new BookBrowserFragment$MenuShowTask$BrightnessListener(this));
		this.fragment.readMenu.setMenuOpenCloseListener(new BookBrowserFragment$MenuShowTask$MenuOpenCloseHandler(this));
		this.fragment.attachMenu(this.fragment.readMenu);
		LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
		
		// When the config hides the system bar, it is still enabled while the menu shows, except
		// in multi-window mode on HarmonyOS.
		if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
			if (APP.isInMultiWindowMode && DeviceInfor.isHarmonyOs()){
				SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarView, false);
			} else {
				SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarView, true);
			}
			SystemBarUtil.setNavigationBarColor(this.fragment.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
			this.fragment.statusBarController.showSystemStatusBar();
			if (!APP.isInMultiWindowMode){
				// Falls back to 28dp converted to pixels when MENU_HEAD_HEI is not positive. In
				// multi-window mode the status bar height is used instead.
				int menuHeadHei = IMenu.MENU_HEAD_HEI > 0 ? IMenu.MENU_HEAD_HEI : Util.dipToPixel2(28);
				if (this.fragment.readMenu != null) {
					this.fragment.readMenu.setBarPadding(menuHeadHei);
				}
			} else {
				if (this.fragment.readMenu != null) {
					this.fragment.readMenu.setBarPadding(Util.getHWStatusBarHeight());
				}
			}
		}
		
		this.fragment.readMenu.setMenus(IMenu.initReadMenu());
		this.fragment.readPage.getPageContent();
		this.fragment.readMenu.setListenerWindowStatus(new BookBrowserFragment$MenuShowTask$MenuWindowStatusListener(this));
		this.fragment.readMenu.setListenerMenuBar(new BookBrowserFragment$MenuShowTask$BookMenuActions(this));
		this.fragment.readMenu.setIWindowMenu(new BookBrowserFragment$MenuShowTask$BookMenuItemClickListener(this));
		this.fragment.readMenu.setIRedPointListener(new BookBrowserFragment$MenuShowTask$RedPointListener(this));
		
		// A JSON failure is swallowed, so the tracking event can never stop the menu from showing.
		try {
                JSONObject jsonObj = new JSONObject();
                this.fragment.putPageInfo(jsonObj);
                jsonObj.put("position", "负一屏");
                MineRely.sensorsTrack("v3_get_Item", jsonObj);
            } catch (JSONException e) {

            }
		
		((BaseFragment) this.fragment).mControl.show(900000000, this.fragment.readMenu);
        // Cleared only after the show, so later runs perform the real checks for downloads and
        // tasks.
        this.fragment.firstOpen = false;
        // Book types 10 and 24 also show the pack-order entry.
        if (this.fragment.bookData.getBookItem().mType == 10 || this.fragment.bookData.getBookItem().mType == 24) {
            this.fragment.readMenu.VISIBLEPackOrder();
        }
        
        // When the menu is disabled, the cache entry is hidden after the menu has been shown.
        if (!this.fragment.isMenuEnabled()) {
             this.fragment.readMenu.setCacheGone();
        }
		}
		
}
