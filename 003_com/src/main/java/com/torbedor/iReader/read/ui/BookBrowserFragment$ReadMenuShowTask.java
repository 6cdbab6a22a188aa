/*
 * Builds and shows the reading menu bar each time it runs, acting as a toggle. It dismisses the
 * menu when it can be closed, and otherwise constructs a fresh menu whose state it fills from the
 * fragment and the read config. Its listeners, all holding this task to reach the fragment, are
 * attached before the control layer shows it. Progress values are carried over from the previous
 * menu instance, and the fragment's restricted-page mode flag is consumed and cleared on every
 * show.
 */
package com.torbedor.iReader.read.ui;

import com.dj.guaman.floatwindow.FloatWindowHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import org.json.JSONException;
import org.json.JSONObject;

class BookBrowserFragment$ReadMenuShowTask implements Runnable {
    final BookBrowserFragment fragment;
    final boolean mIsHorizontal;
    final String mSource;

    BookBrowserFragment$ReadMenuShowTask(BookBrowserFragment fragment, boolean isHorizontal, String source) {
        this.fragment = fragment;
        mIsHorizontal = isHorizontal;
        mSource = source;
    }

    @Override
    public void run() {

        // If the menu can close, it is dismissed and the task ends. If it can open, building
        // continues. Otherwise building continues only if window 900000004 is showing, and that
        // window is dismissed first.
        if (((BaseFragment) fragment).mControl.canCloseMenu()) {
            ((BaseFragment) fragment).mControl.dissmiss(900000000);
            return;
        } else if (((BaseFragment) fragment).mControl.canOpenMenu()) {

        } else {
            if (((BaseFragment) fragment).mControl.isShowing(900000004)) {
                ((BaseFragment) fragment).mControl.dissmiss(900000004);
            } else {
                return;
            }
        }

        SystemBarUtil.openNavigationBar(fragment.getActivity());
        fragment.prepareReadMenu();
        // Progress is read from the previous menu before it is replaced below, and stays 0/0/0
        // when there was none.
        int maxDur = 0, minDur = 0, curDur = 0;
        if (fragment.mReadMenu != null) {
            maxDur = fragment.mReadMenu.mMaxValue;
            minDur = fragment.mReadMenu.mMinValue;
            curDur = fragment.mReadMenu.mCurProgress;
        }
        // In restricted-page mode the download flag is forced on and the task flag off, without
        // querying the book.
        boolean hasNeedDownChap = fragment.mIsDurMode ? true : fragment.hasNeedDownloadChapter();
        boolean hasTask = fragment.mIsDurMode ? false : Util.hasTask(fragment.mBook);

        // Writing ideas is offered only when the current page supports it and is not restricted.
        fragment.mReadMenu = new ReadMenu_Bar(fragment.getActivity(), fragment.mBook.getBookItem().mBookID, fragment.mCore.isCurtPageSupportWriteIdea() && !fragment.isCurrentPageRestricted(), false);
        fragment.mReadMenu.setHasTask(hasTask);
        fragment.mReadMenu.setHasNeedDownChap(hasNeedDownChap);
        fragment.mReadMenu.setIsShowListen(CoverDownloadSwitch.isShowListen(fragment.mBook));
        fragment.mReadMenu.setIsShowFloatWindow(FloatWindowHelper.isShowFloatWindow());
        fragment.mReadMenu.setProgress(maxDur, minDur, curDur);
        boolean isAssets = fragment.hasVipOrAssets(false);
        fragment.mReadMenu.setHasVipOrAssets(isAssets);
        boolean isDurMode = fragment.mIsDurMode;
        fragment.mReadMenu.isImmersive = mIsHorizontal;
        fragment.mReadMenu.setAddBkVisible(!fragment.isBookmarkAdded() && !fragment.isBookmarkDisabled());
        fragment.mReadMenu.setHasAddBkStatus(fragment.isBookmarkAdded());
        fragment.mReadMenu.setShowWriteChapterComment(!fragment.isChapterCommentDisabled());

        // Page flings from the menu are wired only in restricted-page mode on a restricted page.
        if (isDurMode) {
            if (fragment.isCurrentPageRestricted()) {
                fragment.mReadMenu.setFlyListener(new BookBrowserFragment$ReadMenuShowTask$FlyingPageListener(this));
            }
        }
        // A theme counts as the night theme when its name starts with this prefix.
        fragment.mIsNightTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        fragment.mReadMenu.setNightCheck(fragment.mIsNightTheme);
        boolean isAutoBright;
        float bright;
        // Night and day keep separate brightness and auto flags, so the menu shows the pair for
        // the active mode.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            bright = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            bright = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        // Stored brightness is a fraction and the menu uses percent. The cast truncates, so 0.456
        // shows as 45.
        int Pro = (int) (bright * 100);
        fragment.mReadMenu.initBright(Pro, isAutoBright);
        fragment.mReadMenu.setListenerBright(new BookBrowserFragment$ReadMenuShowTask$BrightListener(this));
        fragment.mReadMenu.setMenuOpenCloseListener(new BookBrowserFragment$ReadMenuShowTask$MenuOpenCloseAdapter(this));
        // 菜单控制
        fragment.setupMenuControl(fragment.mReadMenu);
        LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        // When reading normally hides the system bars, they are brought back while the menu is
        // open. In multi-window mode on HarmonyOS they are disabled instead of enabled.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            if (APP.isInMultiWindowMode && DeviceInfor.isHarmonyOs()) {
                SystemBarUtil.setSystemBarEnabled(fragment.mActivity, false);
            } else {
                SystemBarUtil.setSystemBarEnabled(fragment.mActivity, true);
            }
            SystemBarUtil.setNavigationBarColor(fragment.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            fragment.mReadHost.showSystemStatusBar();
            if (!APP.isInMultiWindowMode) {
                // Outside multi-window the bar padding is the menu head height, or 28dp when that
                // height is not positive. Inside multi-window the status-bar height is used.
                int height = IMenu.MENU_HEAD_HEI > 0 ? IMenu.MENU_HEAD_HEI : Util.dipToPixel2(28);
                if (fragment.mReadMenu != null) {
                    fragment.mReadMenu.setBarPadding(height);
                }
            } else {
                if (fragment.mReadMenu != null) {
                    fragment.mReadMenu.setBarPadding(Util.getHWStatusBarHeight());
                }
            }
        }
        fragment.mReadMenu.setMenus(IMenu.initReadMenu());
        fragment.mCore.getPageContent();
        fragment.mReadMenu.setListenerWindowStatus(new BookBrowserFragment$ReadMenuShowTask$MenuWindowStatusListener(this));
        fragment.mReadMenu.setListenerMenuBar(new BookBrowserFragment$ReadMenuShowTask$ReaderMenuBarListener(this));
        fragment.mReadMenu.setIWindowMenu(new BookBrowserFragment$ReadMenuShowTask$ReaderMenuItemListener(this));
        fragment.mReadMenu.setIRedPointListener(new BookBrowserFragment$ReadMenuShowTask$MenuRedPointListener(this));

        // The tracking event is best effort, and a JSON failure only skips it.
        try {
            JSONObject jsonObject = new JSONObject();
            fragment.fillTrackProperties(jsonObject);
            jsonObject.put("position", "负一屏");
            MineRely.sensorsTrack("v3_get_Item", jsonObject);
        } catch (JSONException e) {
        }

        // 触发控制
        ((BaseFragment) fragment).mControl.show(900000000, fragment.mReadMenu);
        // The mode flag is cleared after showing, so the next show queries the download and task
        // state normally.
        fragment.mIsDurMode = false;

        // Book types 10 and 24 get the pack-order entry.
        if (fragment.mBook.getBookItem().mType == 10 || fragment.mBook.getBookItem().mType == 24) {
            fragment.mReadMenu.VISIBLEPackOrder();
        }

        // When caching is disabled, the cache entry is hidden.
        if (!fragment.isCacheEnabled()) {
            fragment.mReadMenu.setCacheGone();

        }
    }

}
