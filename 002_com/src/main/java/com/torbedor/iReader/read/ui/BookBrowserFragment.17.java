/*
 * Builds the reading-settings menu window, wires every listener on it, and then shows it through
 * mControl under the id 900000001. Each listener turns a user choice into calls on configChanger,
 * ConfigMgr's read and general config, and layoutCore, and also sends tracking events. window2
 * points to the open menu from creation until its onClosed callback clears it. fromSwitch is a
 * one-shot flag that onClosed reads and resets. A small separate method hides the free-ad
 * notification and opens the no-ad-time dialog.
 */
package com.torbedor.iReader.read.ui;

import android.content.res.Configuration;
import android.view.View;

import androidx.collection.ArrayMap;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.ScreenSize;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.util.ReadTrackUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ConfigItemFilter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadMenuSetting;

import java.util.Map;

/**
 * 阅读页面
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    private PointOutFloatLayout pointOutLayout;
    private FreeAdNotificationLayout freeAdNotification;
    private BottomRecommendView bottomRecommendView;
    private GuideHelper guideManager;
    public AbsBook book;
    /**
     * Holds the menu window from showReadMenu until the window's onClosed callback sets it back to
     * null.
     */
    private WindowBase window2;
    private ChapterController chapterController;
    private BookBrowserHelper bookBrowserHelper;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;

    /**
     * When true, the next close of the menu sends one brightness-change click event and resets the
     * flag to false.
     */
    boolean fromSwitch = false;

    boolean firstPage = true;

    boolean settingChanged = false;

    /**
     * Passed to ScreenSize.trackScrollMode when the user picks page effect 3 (scroll).
     */
    String htmlFeeOrderKey;

    public BookView bookView;
    /**
     * Sent as "book_type" in the close event; it stays an empty string unless assigned elsewhere.
     */
    public String bookType2 = "";

    /* 阅读 设置菜单*/
    final void showReadMenu() {
        // If the layouts, themes or styles list is empty, no window is created and window2 keeps
        // its old value; the themes list is also handed to initThemeInfo below.
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0
                || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        WindowReadMenuSetting window = new WindowReadMenuSetting(getActivity(), book);
        window.isImmersive = isImmersiveMode();

        window2 = window;
        // The second argument is true in portrait, because it negates isLandscape().
        window.setParams(isReadEndFlagSet(), !isLandscape());

        // Night state is taken from the theme name prefix and copied into the general config; in
        // day mode the current theme is also recorded as the read-style choice.
        boolean isNight = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNight);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(
                    ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }

        String fontName = configChanger.getRenderConfig().getFontFamilyShowName();
        // A null or empty font display name is replaced by the default label before it is shown.
        if (fontName == null || fontName.equals("")) {
            fontName = "系统默认";
        }
        window.initFontInfo(configChanger.getRenderConfig().getFontSize(), fontName, new ListenerFont() {

            @Override
            public void onChangeFont(String font) {
            }

            @Override
            public void tryLoadFont() {
                // Uses the same id as mControl.show at the end of showReadMenu, so this closes the
                // menu first; the font plugin starts 300 ms later on the fragment's handler.
                mControl.dissmiss(900000001);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Plugin.startFont(getActivity(), null, 18, isReadEndFlagSet());
                    }
                }, 300L);
            }

            @Override
            public boolean changeLanguage(boolean isSimpleChinese) {
                // Accepts any language change without acting on it.
                return true;
            }

            @Override
            public void onChangeFontSize(int val) {
                // The size is applied first and then logged as a string, e.g. val 20 gives
                // {"val":"20"}.
                configChanger.sizeTo(val);
                ArrayMap<String, String> m = new ArrayMap<>();
                m.put("val", String.valueOf(val));
                BEvent.event("bkmu0501", m);
            }

            @Override
            public boolean changeHVLayout(boolean isHorizontal) {
                // Accepts any layout change without acting on it.
                return true;
            }

            @Override
            public void gotoSettings() {
            }
        });
        window.initThemeInfo(ConfigMgr.getInstance().getReadConfig().mUseTheme, ConfigMgr.getInstance().getThemes());
        window.setListenerStyleItem(new ConfigItemFilter() {

            @Override
            public boolean onStyleItemSelected(final OrderedItem item, int from) {
                // 快速点击屏蔽
                if (Util.inQuickClick())
                    return false;

                if (item == null)
                    return false;

                // Captured before themeTo runs, so the day branch passes the night state from
                // before this change to enableNightMode.
                boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();

                // Only from == 1 is handled; any other value does nothing and still returns true.
                switch (from) {
                    case 1:
                        showBitmapTransition(new Runnable() {
                            @Override
                            public void run() {
                                // 自定义皮肤
                                if (item.thumbPath.equalsIgnoreCase("theme_user")){
                                    showCustomBackgroundTheme();
                                } else {
                                    // 大数据埋点
                                    if (!item.thumbPath.equals(ConfigMgr.getInstance().getReadConfig().mUseTheme))
                                        SensorsTrackHelper.trackEvent("reading_color_selected", ConfigMgr.getThemeEventValue(item.thumbPath));
                                    SensorsTrackHelper.trackClick(getBookIdString(), "book", "阅读设置", ConfigMgr.getThemeEventValue(item.thumbPath));
                                    configChanger.themeTo(item.thumbPath, isPageLoading());

                                    // For a night theme the read config is switched first, so the
                                    // third argument of enableNightMode reads the state after
                                    // changeReadNight.
                                    if (item.thumbPath.startsWith("theme_bg_yejian")) {
                                        ConfigMgr.getInstance().getReadConfig().changeReadNight(item.thumbPath);
                                        if (configChanger != null) {
                                            configChanger.enableNightMode(true, book.isFineBook(), !ConfigMgr.getInstance().getReadConfig().isNightMode());
                                        }
                                    } else {
                                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                        if (configChanger != null) {
                                            configChanger.enableNightMode(false, book.isFineBook(), nightMode);
                                        }
                                    }

                                    ReadTrackUtil.trackSetting(getBookIdString(), "background_color", item.thumbPath);
                                    if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
                                        SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                                    updateStatusBarLightMode();
                                }
                                // Runs for both branches, so the custom theme also repaints the
                                // background from the render config.
                                setBackgroundStyle(configChanger.getRenderConfig().getBgColor(),
                                        configChanger.getRenderConfig().isUseBgImgPath2(),
                                        configChanger.getRenderConfig().getBgImgPath());

                                // The remaining steps refresh views that draw with theme colors;
                                // each is skipped when its object is null.
                                if (layoutCore != null) {
                                    layoutCore.reloadChapterPatchItem(false);
                                }

                                if (pointOutLayout != null) {
                                    pointOutLayout.notifyDayNightThemeChange();
                                }

                                removeReturnToTtsView();

                                //推荐视图切换主题
                                if (bottomRecommendView != null) {
                                    bottomRecommendView.onRenderingTheme();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });

        window.initPageEffectInfo(ConfigMgr.getInstance().getReadConfig().mBookEffectMode, new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The view tag must hold an Integer or the cast throws; value 3 is the scroll
                // effect, as shown by the readModeTo choice below.
                int pageEffect = (int) v.getTag();
                if (pageEffect == 3) {
                    ReadTrackUtil.trackSettingWithAd(getBookIdString(), "turn_page",
                            String.valueOf(pageEffect), shouldShowReadAd(false));
                } else {
                    ReadTrackUtil.trackSetting(getBookIdString(), "turn_page",
                            String.valueOf(pageEffect));
                }
                SensorsTrackHelper.trackClick(getBookIdString(), "book", "阅读设置", getPageTurnEffectName(pageEffect));
                boolean mIsEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = getResources().getConfiguration();
                boolean b = configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

                // Example: in landscape with two-page on, effect 3 shows a toast and returns with
                // nothing changed, while effect 1 passes this check.
                if (pageEffect != 1 && b && mIsEnableTwoPage) {
                    APP.showToast(APP.getString(com.dj.qinxian.R.string.hs_two_page_not_scroll_page));
                    // Every exit path calls trackViewOnClick, so each early return repeats it
                    // before returning.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Scroll-mode checks run in order, and each failure returns before
                // setPageItemSelector, so the old selection stays highlighted.
                if (pageEffect == 3) {
                    ScreenSize.trackScrollMode(book.getBookItem().mName, htmlFeeOrderKey, shouldShowReadAd(false), v.isSelected());
                    // If tryCloseMenu refuses, the menu is closed without animation and the effect
                    // is not applied.
                    if (!tryCloseMenu(-1, "book_menu_slide")) {
                        window.closeWithoutAnimation();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (book.isHorizontalLayout()) {
                        APP.showToast(APP.getString(com.dj.qinxian.R.string.vertical_layout_not_import_Flipreading));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (layoutCore.isHtmlFeePageCur()) {
                        APP.showToast(APP.getString(com.dj.qinxian.R.string.book_pre_read_scroll_page));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (book.isFineBook()) {
                        APP.showToast(APP.getString(com.dj.qinxian.R.string.book_not_scroll_page));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }
                window.setPageItemSelector(v);
                ArrayMap<String, String> m = new ArrayMap<String, String>();
                m.put("set", String.valueOf(pageEffect));
                BEvent.event("mu050804", m);
                if (pageEffect == 3) {
                    // A patch page on screen is removed before the switch to scroll mode.
                    if (layoutCore != null && layoutCore.isPatchPageCur()) {
                        removePatchAndRefresh(false);
                    }
                }

                // The effect is applied first, then the read mode: 3 gives Scroll and every other
                // value gives Read.
                configChanger.turnBookEffectTo(pageEffect, book.isFineBook());

                if (pageEffect == 3) {
                    configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                } else {
                    configChanger.readModeTo(Config_Read.ReadMode.Read);
                }
                onReadVisibleHook(false);
                SensorsTrackHelper.trackEvent("turning_page",String.valueOf(pageEffect));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
        window.setButtomClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // The tag is cast to String; an unknown tag only reaches the click tracking at the
                // end.
                String tag = (String) v.getTag();
                if ("AUTO_PAGE".equals(tag)) {
                    SensorsTrackHelper.trackClick(getBookIdString(), "book", "阅读设置", "自动翻页");
                    ReadTrackUtil.trackFeatureClick(getBookIdString(), "autoflip", shouldShowReadAd(false));
                    if (!tryCloseMenu(-1, "book_menu_auto")) {
                        window.closeWithoutAnimation();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // The feature task, patch removal, tip and auto-scroll start all run before
                    // the fee-page check, so they happen even when that check returns.
                    TaskMgr.getInstance().addFeatureTask(11);
                    removePatchAndRefresh(false);
                    showAutoScrollTip();
                    layoutCore.onTryStartAutoScroll();
                    if (layoutCore.isHtmlFeePageCur()) {
                        // On a fee page the method returns without closing the menu.
                        APP.showToast(com.dj.qinxian.R.string.book_pre_read_auto_scroll);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    //双页阅读下
                    window.closeWithoutAnimation();
                    // The menu is already closed here; these toasts appear after
                    // onTryStartAutoScroll has been called.
                    if (layoutCore.isTwoPage())
                        APP.showToast(APP.getString(com.dj.qinxian.R.string.double_flip_not_import_autoreading));
                    else if (book.isHorizontalLayout())// 横排
                        APP.showToast(APP.getString(com.dj.qinxian.R.string.vertical_layout_not_import_autoreading));
                } else if ("ADJUST_SCREEN".equals(tag)) {
                    window.closeWithoutAnimation();
                    toggleScreenDirection();
                } else if ("PROTECT_EYES".equals(tag)) {
                    // The logged value is the new state: if protection is on now, "eyeshield_off"
                    // is sent, and then the setting is flipped.
                    ReadTrackUtil.trackSwitch(getBookIdString(),
                            ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "eyeshield_off" : "eyeshield_on");
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    window.updateEyeStatus();
                } else if ("MORE_SETTING".equals(tag)) {
                    // Unlike the other buttons this uses close() rather than closeWithoutAnimation
                    // before opening the full settings.
                    window.close();
                    openReadSettings();
                } else if ("ADJUST_STYLE".equals(tag)) {
                    showStyleWindow();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int position) {
                // Logs a reading-toolbar exposure each time the menu opens.
                ReadTrackUtil.showReadingBlock("19-202-300-400-501-e",
                        getBookIdString(), "reading_toolbar");
            }

            @Override
            public void onClosed(int position) {
                // Consumes the one-shot flag, so the brightness event is sent at most once per
                // time it is set.
                if (fromSwitch) {
                    fromSwitch = false;
                    Map<String, String> m = new ArrayMap<String, String>();
                    m.put("bar", "mutil");
                    m.put("page_type", "reading");
                    m.put("cli_res_type", "change_brightness");
                    m.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    m.put("book_type", bookType2);
                    BEvent.clickEvent(m, true, null);
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                // A guide with id 19 still on screen is dismissed along with the menu.
                if (guideManager != null && guideManager.getGuideId() == 19) {
                    guideManager.dismissGuide();
                }
                window2 = null;
            }
        });

        // The id 900000001 is the same one tryLoadFont uses to dismiss this window.
        mControl.show(900000001, window);
    }

    /**
     * The notification is marked not showing before the dialog opens, and the tap is tracked with
     * the label "续时长".
     */
    private void showNoAdTimeDialog() {
        if (freeAdNotification != null)
            freeAdNotification.setShowing(false);
        trackReadContent("续时长");
        AdUtil.showNoAdTimeDialogNew(getBookIdString());
    }

}
