/*
 * Opens the reading menu, or closes it when it is already closable. On open, it builds a fresh
 * ReadMenu_Bar, carrying over the progress values from the previous bar. It then configures the
 * bar from fragment state and the read config, including bookmark, download, listen, night,
 * brightness and system-bar padding. Next it attaches the listener objects, logs an analytics
 * event and shows the bar as dialog 900000000. The hasBookmark flag is consumed by this open and
 * reset afterwards.
 */
package com.torbedor.iReader.read.ui;

import com.dj.qinxian.floatwindow.FloatWindowManager;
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

class ReadMenuOpenTask implements Runnable {
    final BookBrowserFragment fragment;
    final boolean immersive;
    final String position;

    ReadMenuOpenTask(BookBrowserFragment bookBrowserFragment, boolean immersive, String position) {
        this.fragment = bookBrowserFragment;
        this.immersive = immersive;
        this.position = position;
    }

    @Override
    public void run() {
        BookBrowserFragment host = this.fragment;
        int maxValue;
        int minValue = 0;
        int curProgress;
        boolean hasNeedDownChap;
        boolean hasTask = false;
        boolean autoBrightness;
        float brightness;
        // 900000000 is the read menu dialog, 900000004 a panel that is closed before the menu opens
        if (((BaseFragment) host).mControl.canCloseMenu()) {
            ((BaseFragment) host).mControl.dissmiss(900000000);
            // When the menu can be closed, this call acts as a toggle: it dismisses the menu and
            // builds nothing.
            return;
        }
        // Opening is blocked unless the only obstacle is panel 900000004, which is dismissed so
        // the menu can open.
        if (!((BaseFragment) host).mControl.canOpenMenu()) {
            if (!((BaseFragment) host).mControl.isShowing(900000004)) {
                return;
            } else {
                ((BaseFragment) host).mControl.dissmiss(900000004);
            }
        }
        SystemBarUtil.openNavigationBar(this.fragment.getActivity());
        this.fragment.updateStatusBarLightMode();
        // The slider progress comes from the previous bar before it is replaced. With no previous
        // bar, max, min and current are all 0.
        if (this.fragment.readMenuBar != null) {
            maxValue = this.fragment.readMenuBar.mMaxValue;
            minValue = this.fragment.readMenuBar.mMinValue;
            curProgress = this.fragment.readMenuBar.mCurProgress;
        } else {
            curProgress = 0;
            maxValue = 0;
        }
        // In bookmark mode, the download-chapter flag is forced true and hasTask stays false, so
        // Util.hasTask is not called.
        if (this.fragment.hasBookmark) {
            hasNeedDownChap = true;
        } else {
            hasNeedDownChap = this.fragment.hasNeedDownChapter();
        }
        if (!this.fragment.hasBookmark) {
            hasTask = Util.hasTask(this.fragment.book);
        }
        // A new bar is created on every open. The write-idea option needs page support and must
        // not be loading.
        this.fragment.readMenuBar = new ReadMenu_Bar(this.fragment.getActivity(), this.fragment.book.getBookItem().mBookID, this.fragment.layoutCore.isCurtPageSupportWriteIdea() && !this.fragment.isLoading(), false);
        this.fragment.readMenuBar.setHasTask(hasTask);
        this.fragment.readMenuBar.setHasNeedDownChap(hasNeedDownChap);
        this.fragment.readMenuBar.setIsShowListen(TtsUtils.isAllowedBook(this.fragment.book));
        this.fragment.readMenuBar.setIsShowFloatWindow(FloatWindowManager.isFloatWindowShown());
        this.fragment.readMenuBar.setProgress(maxValue, minValue, curProgress);
        this.fragment.readMenuBar.setHasVipOrAssets(this.fragment.shouldShowReadAd(false));
        this.fragment.readMenuBar.isImmersive = this.immersive;
        // The add-to-shelf button shows only when the book is not on the shelf and the screen is
        // not landscape. The add status still reflects shelf membership.
        this.fragment.readMenuBar.setAddBkVisible((this.fragment.isAddedToShelf() || this.fragment.isLandscape()) ? false : true);
        this.fragment.readMenuBar.setHasAddBkStatus(this.fragment.isAddedToShelf());
        this.fragment.readMenuBar.setShowWriteChapterComment(!this.fragment.isPageLoading());
        // The flying-page listener is attached only when in bookmark mode and still loading.
        if (this.fragment.hasBookmark && this.fragment.isLoading()) {
            this.fragment.readMenuBar.setFlyListener(new FlyingPageListener(this));
        }
        // The night checkbox follows the theme name prefix. The brightness source below is chosen
        // by isNightMode instead.
        this.fragment.nightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        this.fragment.readMenuBar.setNightCheck(this.fragment.nightMode);
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Brightness is stored as a fraction and converted to a truncated percentage, for example
        // 0.456 becomes 45.
        this.fragment.readMenuBar.initBright((int) (brightness * 100.0f), autoBrightness);
        this.fragment.readMenuBar.setListenerBright(new BrightnessListener(this));
        this.fragment.readMenuBar.setMenuOpenCloseListener(new ReadMenuOpenCloseListener(this));
        this.fragment.initReadMenuBar(this.fragment.readMenuBar);
        LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // In multi-window mode on HarmonyOS, the tint manager's system bar is disabled;
            // everywhere else it is enabled.
            if (APP.isInMultiWindowMode && DeviceInfor.isHarmonyOs()) {
                SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarTintManager, false);
            } else {
                SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarTintManager, true);
            }
            SystemBarUtil.setNavigationBarColor(this.fragment.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            this.fragment.activity.showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                // Uses MENU_HEAD_HEI when positive, otherwise 28 dp converted to pixels.
                // Multi-window mode uses the HW status bar height instead.
                int headHeight = IMenu.MENU_HEAD_HEI;
                int barPadding = headHeight <= 0 ? Util.dipToPixel2(28) : headHeight;
                ReadMenu_Bar menuBar = this.fragment.readMenuBar;
                if (menuBar != null) {
                    menuBar.setBarPadding(barPadding);
                }
            } else {
                ReadMenu_Bar menuBar = this.fragment.readMenuBar;
                if (menuBar != null) {
                    menuBar.setBarPadding(Util.getHWStatusBarHeight());
                }
            }
        }
        this.fragment.readMenuBar.setMenus(IMenu.initReadMenu());
        this.fragment.layoutCore.getPageContent();
        this.fragment.readMenuBar.setListenerWindowStatus(new WindowStatusListener(this));
        this.fragment.readMenuBar.setListenerMenuBar(new BookBrowserMenuBarListener(this));
        this.fragment.readMenuBar.setIWindowMenu(new MenuClickListener(this));
        this.fragment.readMenuBar.setIRedPointListener(new RedPointListener(this));
        // A JSONException is swallowed, so a tracking failure never stops the menu from showing.
        try {
            JSONObject json = new JSONObject();
            this.fragment.fillReadStats(json);
            json.put("position", "\u8d1f\u4e00\u5c4f");
            MineRely.sensorsTrack("v3_get_Item", json);
        } catch (JSONException e) {
        }
        ((BaseFragment) this.fragment).mControl.show(900000000, this.fragment.readMenuBar);
        // Cleared after the menu is shown, so the next open computes the download and task flags
        // normally.
        this.fragment.hasBookmark = false;
        // Only book types 10 and 24 get the pack-order entry.
        if (this.fragment.book.getBookItem().mType == 10 || this.fragment.book.getBookItem().mType == 24) {
            this.fragment.readMenuBar.VISIBLEPackOrder();
        }
        // The cache entry is hidden when the fragment has no pending chapter.
        if (!this.fragment.hasPendingChapter()) {
            this.fragment.readMenuBar.setCacheGone();
        }
    }
}
