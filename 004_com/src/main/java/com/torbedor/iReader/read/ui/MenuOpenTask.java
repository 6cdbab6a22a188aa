/*
 * Toggles the reading menu of a BookBrowserFragment. If the menu can close, it is dismissed.
 * Otherwise a new ReadMenu_Bar is built and configured from the fragment's book, core and read
 * config, its listeners are wired, and it is shown under id 900000000, the same id used for
 * dismissing. The task writes to the owner's mReadMenuBar, mIsNightTheme and mIsFirstOpenMenu. On
 * the first open it skips the download and task queries and uses fixed defaults instead.
 */
package com.torbedor.iReader.read.ui;

import com.dj.muxiang.floatwindow.FloatWindowHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.utils.TimeFormatter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

class MenuOpenTask implements Runnable {
    final BookBrowserFragment owner;
    final boolean isImmersive;
    final String position;

    MenuOpenTask(BookBrowserFragment owner, boolean isImmersive, String position) {
        this.owner = owner;
        this.isImmersive = isImmersive;
        this.position = position;
    }

    @Override
    public void run() {
        // An open menu is closed by dismissing the bar's id, so running the task again toggles the
        // menu.
        if (this.owner.mControl.canCloseMenu()) {
            this.owner.mControl.dissmiss(900000000);
            return;
        }
        // When the menu cannot open, the task goes on only if window 900000004 is showing. That
        // window is dismissed first and then the menu opens in its place.
        if (!this.owner.mControl.canOpenMenu()) {
            if (!this.owner.mControl.isShowing(900000004)) {
                return;
            }
            this.owner.mControl.dissmiss(900000004);
        }
        SystemBarUtil.openNavigationBar(this.owner.getActivity());
        this.owner.prepareMenuOpen();
        // keep the progress of the previous menu bar, if any
        int mMaxValue;
        int mMinValue;
        int mCurProgress;
        if (this.owner.mReadMenuBar != null) {
            mMaxValue = this.owner.mReadMenuBar.mMaxValue;
            mMinValue = this.owner.mReadMenuBar.mMinValue;
            mCurProgress = this.owner.mReadMenuBar.mCurProgress;
        } else {
            mMaxValue = 0;
            mMinValue = 0;
            mCurProgress = 0;
        }
        // On the first open there is no query: downloadable chapters are assumed to exist and
        // pending tasks are assumed absent. Later opens ask the owner and Util.
        boolean hasNeedDownChap = this.owner.mIsFirstOpenMenu ? true : this.owner.hasChapterToDownload();
        boolean hasTask = this.owner.mIsFirstOpenMenu ? false : Util.hasTask(this.owner.mBook);
        // The write-idea flag is true only when the core supports it for the current page and the
        // page is not a fly page.
        this.owner.mReadMenuBar = new ReadMenu_Bar(this.owner.getActivity(), this.owner.mBook.getBookItem().mBookID, this.owner.mCore.isCurtPageSupportWriteIdea() && !this.owner.isFlyPage(), false);
        this.owner.mReadMenuBar.setHasTask(hasTask);
        this.owner.mReadMenuBar.setHasNeedDownChap(hasNeedDownChap);
        this.owner.mReadMenuBar.setIsShowListen(TimeFormatter.isListenSupported(this.owner.mBook));
        this.owner.mReadMenuBar.setIsShowFloatWindow(FloatWindowHelper.canShowFloatWindow());
        this.owner.mReadMenuBar.setProgress(mMaxValue, mMinValue, mCurProgress);
        this.owner.mReadMenuBar.setHasVipOrAssets(this.owner.hasVipOrAssets(false));
        this.owner.mReadMenuBar.isImmersive = this.isImmersive;
        this.owner.mReadMenuBar.setAddBkVisible(!this.owner.isBookAdded() && !this.owner.shouldHideAddBook());
        this.owner.mReadMenuBar.setHasAddBkStatus(this.owner.isBookAdded());
        this.owner.mReadMenuBar.setShowWriteChapterComment(!this.owner.isChapterCommentDisabled());
        // The fly listener is attached only on the first open of a fly page. Because
        // mIsFirstOpenMenu is cleared after the bar is shown, later bars never get it.
        if (this.owner.mIsFirstOpenMenu && this.owner.isFlyPage()) {
            this.owner.mReadMenuBar.setFlyListener(new FlyingPageListener(this));
        }
        // Night mode is taken from the theme name prefix, not from isNightMode(). The brightness
        // settings below use isNightMode() instead.
        this.owner.mIsNightTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        this.owner.mReadMenuBar.setNightCheck(this.owner.mIsNightTheme);
        boolean readBright;
        float brightness;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            readBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            readBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // The stored brightness is scaled to a 0–100 style value and truncated by the cast. For
        // example, 0.455 becomes 45.
        this.owner.mReadMenuBar.initBright((int) (((float) 100) * brightness), readBright);
        this.owner.mReadMenuBar.setListenerBright(new BrightnessListener(this));
        this.owner.mReadMenuBar.setMenuOpenCloseListener(new MenuOpenCloseListener(this));
        this.owner.onMenuBarCreated(this.owner.mReadMenuBar);
        LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // The system bar is turned on in every case except multi-window on HarmonyOS, where it
            // is turned off.
            if (!APP.isInMultiWindowMode || !DeviceInfor.isHarmonyOs()) {
                SystemBarUtil.setSystemBarEnabled(this.owner.mActivity, true);
            } else {
                SystemBarUtil.setSystemBarEnabled(this.owner.mActivity, false);
            }
            SystemBarUtil.setNavigationBarColor(this.owner.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            this.owner.mReadView.showSystemStatusBar();
            // Outside multi-window the padding is the menu head height, or 28dp converted to
            // pixels when that height is not positive. In multi-window the device status bar
            // height is used instead.
            if (!APP.isInMultiWindowMode) {
                int barHeight = IMenu.MENU_HEAD_HEI;
                if (barHeight <= 0) {
                    barHeight = Util.dipToPixel2(28);
                }
                if (this.owner.mReadMenuBar != null) {
                    this.owner.mReadMenuBar.setBarPadding(barHeight);
                }
            } else if (this.owner.mReadMenuBar != null) {
                this.owner.mReadMenuBar.setBarPadding(Util.getHWStatusBarHeight());
            }
        }
        this.owner.mReadMenuBar.setMenus(IMenu.initReadMenu());
        this.owner.mCore.getPageContent();
        // Each listener is built with this task rather than with the fragment.
        this.owner.mReadMenuBar.setListenerWindowStatus(new WindowStatusListener(this));
        this.owner.mReadMenuBar.setListenerMenuBar(new BookBrowserTopMenuListener(this));
        this.owner.mReadMenuBar.setIWindowMenu(new MenuItemClickListener(this));
        this.owner.mReadMenuBar.setIRedPointListener(new RedPointListener(this));
        // Tracking runs before the bar is shown. A JSONException is swallowed so that a failure to
        // build the event never stops the menu from opening.
        try {
            JSONObject obj = new JSONObject();
            this.owner.fillTrackParams(obj);
            obj.put("position", "负一屏");
            MineRely.sensorsTrack("v3_get_Item", obj);
        } catch (JSONException e) {
        }
        this.owner.mControl.show(900000000, this.owner.mReadMenuBar);
        // The flag is cleared only after the first bar has been shown, so the first-open defaults
        // above apply exactly once.
        this.owner.mIsFirstOpenMenu = false;
        // Book types 10 and 24 show the pack-order entry. Both this and the cache adjustment below
        // change the bar after it is already shown.
        if (this.owner.mBook.getBookItem().mType == 10 || this.owner.mBook.getBookItem().mType == 24) {
            this.owner.mReadMenuBar.VISIBLEPackOrder();
        }
        if (!this.owner.canCache()) {
            this.owner.mReadMenuBar.setCacheGone();
        }
    }
}
