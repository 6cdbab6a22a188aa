/*
 * Builds the reader page's gold-coin overlays and pushes the saved reading settings into the
 * native layout core. applyReadConfig reloads the read config from ConfigMgr and derives a
 * RenderConfig from it. It then configures the LayoutCore: touch threshold, colours, spacing,
 * fonts, padding adjusted for notched screens, infobar heights, the tap areas for the back icon
 * and the idea button, and ad and title options. Each call builds a new ConfigChanger around the
 * core, whose theme listener refreshes the views that are open. State shared across calls includes
 * contentRect, margins, pageWidth/pageHeight, isVertical, highLighter and showNewReadEndStyle.
 * contentRect must exist before applyReadConfig runs, and adContainer before showSpeedCoin.
 */
package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.bookEnd.BookEndView;
import com.torbedor.iReader.read.ui.chap.ChapController;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReaderViewCallback {

    /**
     * Log tag used when reporting whether the read-end ad style is active.
     */
    public static String AD_READ_END_VIEW_MAIN="ad_read_end_view_main";
    private ViewGroup goldProgressContainer;
    private LottieAnimationView coinAnimationView;
    private FrameLayout adContainer;
    /**
     * Both page sizes stay -1 until set; applyReadConfig treats any value of 0 or less as unknown
     * and uses the display size instead.
     */
    private int pageHeight = -1;
    private int pageWidth = -1;
    boolean firstPage = true;
    private String extraTag;
    private boolean isVertical;
    private boolean showNewReadEndStyle;
    /**
     * Not a screen rectangle: applyReadConfig writes the four final padding amounts into its left,
     * top, right and bottom slots. It is never null-checked there.
     */
    private Rect contentRect;
    private FrameLayout goldContainer;
    private LinearLayout goldLayout;
    private NewUserTwoRMBView newUserView;
    private BaseAnimProgressInterface animProgress;
    private boolean adShowing2 = false;
    /**
     * Added to the bottom infobar height only on notched vivo phones in portrait without a
     * navigation bar.
     */
    private int infobarBottomPadding = Util.dipToPixel2(6);
    HighLighter highLighter;
    /**
     * Only index 0 is read here, scaled by 1.2 to give a minimum left padding in landscape on
     * notched screens.
     */
    private int[] margins = new int[]{0, 0, 0, 0};
    private com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView chapterEndRecommendView;
    private BookEndView bookEndView;
    public BookModel book;
    private ChapController chapController;
    private BrowserHelper browserHelper;
    /**
     * Replaced on every applyReadConfig call, so a ConfigChanger kept from an earlier call stays
     * bound to whatever core it was built with.
     */
    public ConfigChanger configChanger;
    private boolean stateFlag;
    /**
     * Only runs in the speed package. It adds a 100dp Lottie coin at the right of adContainer and
     * starts its animation.
     */
    public void showSpeedCoin() {
        if (!MultiPackageUtil.isSpeed()) {
            return;
        }
        LottieAnimationView speedCoin = new LottieAnimationView(getActivity());
        speedCoin.setId(R.id.loading_progressBar);
        speedCoin.setAnimation(R.raw.speed_coin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(100), Util.dipToPixel2(100));
        params.gravity = Gravity.RIGHT;
        adContainer.addView(speedCoin, params);
        // The coin is added hidden; the listener below only ever hides it further.
        speedCoin.setVisibility(View.GONE);
        // The listener reads the coinAnimationView field when it fires, not the local speedCoin.
        // If a newer coin has replaced the field by then, the newer coin is the one hidden.
        speedCoin.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (coinAnimationView != null) {
                    coinAnimationView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (coinAnimationView != null) {
                    coinAnimationView.setVisibility(View.GONE);
                }
            }
        });
        speedCoin.playAnimation();
        // Assigned after playAnimation, so any callback fired synchronously during play would see
        // the previous coin or null.
        coinAnimationView = speedCoin;
    }

    /**
     * Chooses the gold entry style from the A/B group for "readGoldStyle". Every group except
     * "bt1", including a null key, goes to initGoldEntrance; "bt1" gets a ReadGoldProgressLayout
     * inside goldLayout.
     */
    public void initGoldEntry() {
        goldLayout = new LinearLayout(getActivity());
        goldContainer = new FrameLayout(getActivity());
        goldLayout.setOrientation(LinearLayout.HORIZONTAL);
        goldLayout.setGravity(Gravity.CENTER_VERTICAL);
        String dateString = ABTestUtil.getUserGroupEventKey("readGoldStyle");
        if (!"bt1".equals(dateString)) {
            initGoldEntrance();
        } else {
            goldProgressContainer = new ReadGoldProgressLayout(getActivity());
            // The cast relies on ReadGoldProgressLayout implementing BaseAnimProgressInterface;
            // otherwise it throws ClassCastException.
            animProgress = (BaseAnimProgressInterface) goldProgressContainer;
            animProgress.updateLoginStatus(true);
            // Clicks are handled on goldContainer, not on the progress view itself.
            goldContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Page-wall and mid-draw ads are torn down before the jump to the gold page.
                    tryDestroyPageAdWall();
                    tryDestroyMidDrawAd();
                    SensorsTrackHelper.trackReadingItemOperation(getBookIdText(),
                            "book", "阅读页面操作", "金币按钮");
                    reportReadButtonClick("2");
                    //跳转到金币H5
                    GoldHelper.getInstance().pushTask(null);
                    GoldHelper.getInstance().pullCfgAndSave();
                    MineRely.jumpGoldH5(getActivity());
                    // Errors while building or sending the analytics event are swallowed, so a
                    // tracking failure never blocks the click.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("block",
                                "item");
                        jsonObject.put("position",
                                "阅读器右上角金币触点主动");
                        jsonObject.put("content",
                                "阅读器右上角金币触点");
                        jsonObject.put("item_id",
                                getBookIdentifier());
                        SensorsTrackHelper.track2("click_Item",
                                jsonObject);
                    } catch (Exception e1) {
                    }
                    // The auto-track hook runs last, after navigation has been started.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

            });
            // The progress view is a fixed 46dp by 20dp slot.
            LinearLayout.LayoutParams goldContainerParams = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
            goldLayout.addView((View) goldProgressContainer, goldContainerParams);
            // Starts hidden; something else must make it visible.
            goldProgressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null core returns at once, leaving contentRect, isVertical and configChanger as they were.
     */
    public void applyReadConfig(LayoutCore core) {
        if (core == null) {
            return;
        }
        // Reloads before reading, so the core gets the latest saved settings rather than a copy
        // held in memory.
        ConfigMgr.getInstance().load();
        Config_Read config_read = ConfigMgr.getInstance().getReadConfig();
        RenderConfig config = config_read.buildRenderConfig();
        try {
            // The minimum move distance is 1.5 times the system touch slop; for example, a slop of
            // 16px gives 24. When detached from an activity, the app context is used.
            int t = (int) (2.0f * 0.75f * (getActivity() != null ? ViewConfiguration.get(getActivity()).getScaledTouchSlop()
                    : ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop()));
            core.setTouchMinMoveDistance(t);
        } catch (Exception e) {
            LOG.e(e);
        }
        core.setConfigEffectMode(config_read.mBookEffectMode);
        core.setConfigEnableFlag(config_read.getEnableFlag());
        core.dejian_3dturnpage(true);
        core.dejian_mistaketouch(true);
        boolean use_bg_img_path = true;
        int mScreenDirection = ConfigMgr.getInstance().getReadConfig().mScreenDirection;
        // In a non-zero screen direction, the horizontal background image is used, unless the page
        // is still loading.
        if (mScreenDirection != 0 && !isPageLoading()) {
            use_bg_img_path = false;
        }
        core.setConfigBg(config.getBgColor(), use_bg_img_path ? config.getBgImgPath() : config.getHoriBgImgPath(),
                config.isUseBgImgPath());
        core.setConfigFontColor(config.getFontColor());
        // Spacing inside a paragraph is half the line spacing; for example, 1.2 gives 0.6.
        core.setConfigLineSpaceInnerPer((float) 0.5 * config_read.mRead_Style.lineSpacing);
        core.setConfigLineSpacePer(config_read.mRead_Style.lineSpacing);

        core.setConfigSectSpaceInnerPer(config_read.mRead_Style.sectionSpacing);
        core.setConfigSectSpacePer(config_read.mRead_Style.sectionSpacing);
        core.setConfigScrollMode(config_read.mAutoScrollMode);
        core.setConfigScrollSpeed(config_read.mAutoScrollSpeed);
        core.setConfigFontFamily(config_read.mFontFamily);
        // When the English font is set to follow the Chinese one, the Chinese family is passed for
        // both.
        core.setConfigFontEnFamily("跟随中文".equals(config_read.mFontEnFamily)
                ? config_read.mFontFamily : config_read.mFontEnFamily);
        core.setConfigDefFontSize(config.getDefFontSize());
        core.setConfigFontSize(config.getFontSize());

        core.setConfigInfobarFontSize(config.getInfobarFontSize());
        core.setConfigActiveImageBorder(3);
        core.setConfigMargin(config.getMarginLeft(), config.getMarginTop(), config.getMarginRight(),
                config.getMarginBottom());
        core.setEnableAdInTTSMode(true);
        core.setEnableDrawAnotherTriggerRect(true);

        //用于设置边距
        boolean hasNav = false;
        // If the host is not an ActivityBase, no navigation bar and portrait are assumed.
        boolean isPort = true;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ActivityBase) {
            hasNav = ((ActivityBase) activity).phoneHasNav();
            isPort = APP.isScreenPortrait;
        }
        int leftMargin = config.getPaddingLeft();
        int topMargin = config.getPaddingTop();
        int rightMargin = config.getPaddingRight();
        int bottomMargin = config.getPaddingBottom();
        // On notched screens, the top padding is replaced by the default notch padding only when
        // both the top infobar and system bar are hidden and the page is not loading. The layout
        // must also be portrait, or a multi-window pane that is not the bottom one.
        boolean paddingTop = DiffShapeScreenUtil.mIsDiffScreen && !config_read.mEnableShowTopInfobar
                && !config_read.mEnableShowSysBar && !isPageLoading() && (isPort || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom));
        boolean paddingBottom = DiffShapeScreenUtil.mIsDiffScreen && !config_read.mEnableShowBottomInfobar && !hasNav && !isPageLoading() && isPort;
        boolean paddingRight = DiffShapeScreenUtil.mIsDiffScreen && !hasNav && !isPort;
        boolean paddingLeft = DiffShapeScreenUtil.mIsDiffScreen && !isPort;
        if (paddingLeft) {
            double leftMul = 1.2;
            // Only ever widens the padding. For example, with margins[0]=20 and a padding of 10,
            // the result is max(10, 24.0) = 24.
            leftMargin = (int) Math.max(leftMargin, margins[0] * leftMul);
        }
        if (paddingTop) {
            topMargin = DiffShapeScreenUtil.mDefaultPadding;
        }
        if (paddingRight) {
            // The right padding is at least two thirds of the default notch padding; for example,
            // a default of 60 gives a floor of 40.
            rightMargin = Math.max(DiffShapeScreenUtil.mDefaultPadding * 2 / 3, rightMargin);
        }
        if (paddingBottom) {
            bottomMargin = DiffShapeScreenUtil.mDefaultPadding;
        }
        // 14dp is always added to the bottom padding, after any notch adjustment.
        bottomMargin += Util.dipToPixel2(14);
        contentRect.set(leftMargin, topMargin, rightMargin, bottomMargin);
        core.setConfigPadding(leftMargin, topMargin, rightMargin, bottomMargin);
        core.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), config_read.mMiddleRidgeWidth));
        core.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        // 设置 infobar 高度
        int infobarTopHeight = config.getTopInfoBarHeight();
        // The top infobar grows by the status bar height when the notch area would otherwise sit
        // above it, under the same portrait or top-pane condition as the top padding.
        if ((DiffShapeScreenUtil.mIsDiffScreen && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar
                && (APP.isScreenPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom)))) {
            infobarTopHeight += Util.getHWStatusBarHeight();
        }
        if (DiffShapeScreenUtil.mIsDiffScreen && Util.isVivoPhone() && isPort && !hasNav) {
            core.setConfigInfobarH(infobarTopHeight, config.getBottomInfoBarHeight() + infobarBottomPadding);
        } else {
            core.setConfigInfobarH(infobarTopHeight, config.getBottomInfoBarHeight());
        }
        updateTopInfoBarLayout();
        // An opened book's own layout flag overrides the saved mIsVLayout preference.
        if (book != null && book.isOpened()) {
            isVertical = book.isHorizontalLayout();
        } else {
            isVertical = config_read.mIsVLayout;
        }
        core.setConfigIsVerticalLayout(isVertical);
        if (highLighter != null) {
            highLighter.setIsVertical(isVertical);
            // pageWidth and pageHeight may still be -1 here if the page has not been measured.
            highLighter.setCurrentWidth(pageWidth, pageHeight);
        }
        core.setEnableHighlight(!hasChapterDownload());
        // The theme is applied once directly below; the listener attached to this new changer
        // handles later theme switches.
        configChanger = new ConfigChanger(core);

        applyThemeChange(config_read.mRead_Theme.themeName);
        setBackgroundStyle(config.getBgColor(), config.isUseBgImgPath2(), config.getBgImgPath());
        configChanger.setOnThemeChangeListener(new ConfigChanger.ThemeChangeListener() {
            @Override
            public void onThemeChange(String theme) {
                applyThemeChange(theme);
                getReadTaskCallback().refreshPopup();
                getFragmentHelper().refreshFragment();
                if (bookEndView != null) {
                    bookEndView.onThemeChanged();
                }
                if (newUserView != null) {
                    newUserView.refreshDayAndNight();
                }
                if (chapterEndRecommendView != null) {
                    chapterEndRecommendView.onThemeChanged();
                }
                updateStatusBarTint();
            }
        });
        {
            // Back-icon tap area. Its left edge starts at the left padding, adds the left margin
            // in real-book mode, and is at least the infobar side padding on notched screens. It
            // spans the icon width plus 1dp.
            float launchGoldIconLeftPaddingPx = leftMargin;
            if (ConfigMgr.getInstance().getReadConfig().mEnableRealBook) {
                launchGoldIconLeftPaddingPx += config.getMarginLeft();
            }
            if (DiffShapeScreenUtil.mIsDiffScreen) {
                launchGoldIconLeftPaddingPx = Math.max(DiffShapeScreenUtil.mInforBarLRPadding, launchGoldIconLeftPaddingPx);
            }
            // The top comes from JNIPaintInfobar, using the infobar height computed above, so it
            // follows any status-bar growth.
            float rectTopPx = JNIPaintInfobar.getBackIconRectTop(infobarTopHeight, APP.getResources().getDimensionPixelSize(R.dimen.read_page_top_info_text_size));
            float right = launchGoldIconLeftPaddingPx + APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_width) + Util.dipToPixel4(1);
            float bottom = rectTopPx + APP.getResources().getDimensionPixelSize(R.dimen.read_page_back_icon_height);
            RectF backRectF = new RectF(launchGoldIconLeftPaddingPx, rectTopPx, right, bottom);
            core.setInformationReturnRectParam(backRectF);
        }
        // Idea button area at the bottom. With a known width it is centred, for example pageWidth
        // 1080 and an idea width 200 give left 440 and right 640. With an unknown width, the left
        // edge is half the display width.
        float left = (pageWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity())
                : pageWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
        float right = left + APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
        // The bottom is the page height, or else the display height minus the status bar when the
        // system bar is shown. The top sits one bottom-infobar height above it.
        float bottom = pageHeight <= 0 ?
                (DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getHWStatusBarHeight() : 0))
                : pageHeight;
        float top = bottom - config.getBottomInfoBarHeight();
        RectF ideaRectF = new RectF(left, top, right, bottom);
        core.setInformationIdeaRectParam(ideaRectF);

        // 用于设置是否显示 序列化时是否显示满整本进度
        core.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);

        core.setEnableAdMode(true);

        core.setConfigLanguage(config_read.mLanguage ? 1 : 0);
        core.setEnableSendPageTurnMsg(true);

        core.setUseNewHighLighterStyle(true);

        // 控制滑动翻页时的边缘控制
        core.setEnablePageTurnScrollAction(true);

        // 设置翻页样式的相关参数
        core.setConfigPageTurnCoverShadowParams(0x12000000, 0, 0.035f);
        core.setConfigPageTurn3DShadowParams(0x1a000000, 0, 15, 0.15f);

        // Title alignment and margins are set only when the page is not loading.
        if (!isPageLoading()) {
            // 设置标题相关参数
            core.setTitleHAlign(0);
            core.setTitleTopMargin(2, 0);
            core.setTitleBottomMargin(2, 1);
        }

        // With no read-end bundle, ad bar control is left unchanged and showNewReadEndStyle keeps
        // its previous value.
        Bundle readEndBundle = AdUtil.getReadEndParam();
        AdUtil.printParam(readEndBundle);
        if (readEndBundle != null) {
            showNewReadEndStyle = readEndBundle.getBoolean("param_read_end_show_new_style");
            // Logs whether the bottom banner ad and the interstitial ad are treated as mutually
            // exclusive.
            LOG.I(AD_READ_END_VIEW_MAIN,"底通广告与插页广告是否互斥："+showNewReadEndStyle);
            core.enableAdBarControl(showNewReadEndStyle);
        }

        //版权声明
        core.setEnableRemoveCopyRightPage(true);
    }

}
