/*
 * Manages the overlay views on the reading screen: a TTS double-click hint that turns into a
 * return-to-TTS button, a gold-coin bubble above a target view, an ad-free-time entry, a bottom
 * book-recommendation bar, a dictionary install prompt and the menu bar padding. Each overlay is
 * built lazily on first use and kept in a field. It is added to its parent only while it has no
 * parent, so repeated calls reuse the same view. The TTS views attach to bookView and use
 * layoutCore for reading positions. Timed removal is posted to a Handler or View: the hint goes
 * after 5 s and the bubble after 3 s.
 */
package com.torbedor.iReader.read.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.view.ExemptAdTimeEnterView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.ExemptAdTimeManager;
import com.torbedor.iReader.task.read.NewUserReadUtil;
import com.torbedor.iReader.task.read.ReadTaskProgressManagerOld;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.EMUIUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * 阅读文件核心类
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadFragmentCallback {
    /**
     * TtsUtils.isTtsBook checks this book to choose between showing the double-click hint first or
     * going straight to the return button.
     */
    public AbsBook book;
    ReadMenu_Bar readMenuBar;
    /**
     * The return button's click handler reads the current page start from this and makes it jump
     * to a saved position; that handler also accepts a null value for the B-group branch.
     */
    public LayoutCore layoutCore;
    SystemBarTintManager systemBarTintManager;
    String htmlFeeOrderKey;
    // 底部 padding
    private int adPageIndex;
    private String bookTitle;
    private boolean adDialogFlag;
    public BookView bookView;
    private ChapterController chapterListView;
    private FrameLayout adBannerLayout;
    // 金币气泡浮层
    private LinearLayout goldPopLayout;
    // 金币气泡是否已显示过
    private boolean bookmarkShown;
    // 免广告时长入口容器
    private FrameLayout adTimeEnterContainer;
    private ExemptAdTimeEnterView exemptAdEnterView;
    // TTS双击提示和返回阅读位置
    TTSDoubleClickTipsView ttsDoubleClickTips;
    /**
     * Holds the most recently posted delayed task that removes the TTS hint and shows the return
     * button; each call to showDoubleClickTips replaces it with a new task.
     */
    private Runnable hideTipRunnable;
    /**
     * Set only when the return button is first created, from the "readTopStyle" A/B group, and not
     * updated on later calls.
     */
    private String popupSource;
    private TTSReturnToTTSView ttsReturnView;
    private BottomRecommendView bottomRecommendView;
    private FrameLayout bottomRecommendContainer;
    private boolean catalogLoaded;
    /**
     * The close handler of the bottom recommendation bar calls finishTask on this, and skips the
     * call when it is null.
     */
    private ReadEndBottomRecommendManager readEndRecommendManager;

    /**
     * If a download task already exists for the "plugin_dict2" full path, the dictionary plugin is
     * started at once without a prompt; otherwise the user gets a custom install dialog.
     */
    private void showDictInstallDialog() {
        String key = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
        boolean dictTaskDownloading = FileDownloadManager.getInstance().getTask(key) != null;
        if (dictTaskDownloading) {
            Plugin.startPluginDICT(getActivity());
        } else {
            APP.showDialog_custom(getString(R.string.dict_dlg_restmind_title),
                                  getString(R.string.dict_dlg_notinstall_message),
                                  R.array.alert_btn_tip_install_dict, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int buttonId, Object data) {
                            // Button id 1 returns with no action, id 11 records the "instal_dict"
                            // event and starts the plugin, and any other id does nothing.
                            if (buttonId == 1) {
                                return;
                            }
                            boolean yesBtn = buttonId == 11;
                            if (yesBtn) {
                                BEvent.event("instal_dict");
                                Plugin.startPluginDICT
                                        (BookBrowserFragment.this.getActivity());
                            }
                        }
                    }, true, null);
        }
    }

    /**
     * Shows the double-click hint for TTS books and schedules its swap for the return button; for
     * other books it goes straight to showReturnToTtsView, which itself returns early unless the
     * TTS player is on this same book.
     */
    final void showDoubleClickTips() {
        if (bookView == null) {
            return;
        }

        // 返回播放按钮已经显示时不再显示双击提示
        if (isViewAttached2(ttsReturnView) && ttsReturnView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (TtsUtils.isTtsBook(book)) {
            // 初始化 TTSDoubleClickTipsView
            if (ttsDoubleClickTips == null) {
                // Created once and cached; tapping the hint records a tracking event, removes the
                // TTS views and shows the return button, the same result the 5-second timeout
                // gives.
                ttsDoubleClickTips = new TTSDoubleClickTipsView(getContext());
                if (ttsDoubleClickTips.tipsLayout != null) {
                    ttsDoubleClickTips.tipsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackTtsBusiness("click_Ball", "关闭双击提示");
                            removeTtsViews();
                            showReturnToTtsView();
                        }
                    });
                }
            }

            // 如果 ttsDoubleClickTips 没有父视图，添加到布局中
            if (ttsDoubleClickTips.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        -2, -2);// LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                // Wrap-content hint placed 80 dp above the bottom edge, centered horizontally.
                params.bottomMargin = Util.dipToPixel2(80);

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                bookView.addView(ttsDoubleClickTips, params);

                trackTtsBusiness("popup_Ball", "双击提示");
            }

            // 5秒后移除双击提示并显示返回播放按钮
            if (getHandler() != null) {
                hideTipRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 移除双击提示
                        removeTtsViews();
                        // 显示返回播放按钮
                        showReturnToTtsView();
                    }
                };
                // 5000 ms after this call the hint is removed and the return button appears.
                getHandler().postDelayed(hideTipRunnable, 5000);
            }
        } else {
            // 不是 TTS 书籍，直接显示返回播放按钮
            showReturnToTtsView();
        }
    }

    /**
     * 应用底部 padding
     */
    private void applyBottomPadding(View view) {
        // Left, top and right padding are forced to 0, which replaces any padding the view had
        // before.
        int bottomPadding;
        bottomPadding = adPageIndex;
        view.setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * 显示返回播放按钮
     */
    private void showReturnToTtsView() {
        // Only shown when the TTS player's current book matches this fragment's book path and id.
        if (!TtsPlayerHelper.isTtsSameBook(getBookPath(), getBookId())) {
            return;
        }

        if (bookView == null) {
            return;
        }

        // 初始化 TTSReturnToTTSView
        if (ttsReturnView == null) {
            // Group "bt1" gets the label 从本页开始听 and every other group gets 回到阅读位置.
            popupSource =
                    "bt1".equals(ABTestUtil.getUserGroupEventKey("readTopStyle"))
                            ? "从本页开始听" : "回到阅读位置";

            ttsReturnView = new TTSReturnToTTSView(getContext());
            ttsReturnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The A/B group is read again on every click instead of reusing popupSource.
                    if ("bt1".equals(ABTestUtil.getUserGroupEventKey("readTopStyle"))) {
                        // B组：从当前页位置开始听
                        String currentPosition = layoutCore == null ? null : layoutCore.getPageMinPosition();
                        if (TextUtils.isEmpty(currentPosition)) {
                            return;
                        }
                        trackTtsBusiness("click_Ball", "从本页开始听");
                        TtsPlayerHelper.savePosition(layoutCore.getPageMinPosition());
                        updateReturnToTtsView(true);
                    } else {
                        // A组：回到保存的阅读位置
                        String savedPosition = TtsPlayerHelper.getSavedPosition();
                        if (TextUtils.isEmpty(savedPosition)) {
                            return;
                        }
                        trackTtsBusiness("click_Ball", "回到阅读位置");
                        layoutCore.onGotoPosition(savedPosition);
                        updateReturnToTtsView(true);
                    }
                }
            });
        }
        if (ttsReturnView.getParent() == null) {
            // Fixed height of 28 dp with wrap-content width, 6 dp above the bottom, centered.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    -2, Util.dipToPixel2(28));
            params.bottomMargin = Util.dipToPixel2(6);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bookView.addView(ttsReturnView, params);
            // updateTtsTipInfobar(true) runs only when the button is first attached, but the
            // refresh below runs on every call.
            updateTtsTipInfobar(true);
        }
        // Non-click refreshes pass false, while both click branches pass true after acting.
        updateReturnToTtsView(false);
    }

    /**
     * 广告栏未显示时展示免广告底部提示
     */
    private void showVideoAd() {
        // A visible ad banner suppresses the ad-free tips; a null or hidden banner lets
        // ExemptAdTimeManager decide.
        if (adBannerLayout != null && adBannerLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (ExemptAdTimeManager.getInstance().canShowBottomTips()) {
            showExemptBottomTips(AdUtil.getVideoPageTactic());
        }
    }

    /**
     * 设置 View 的底部 margin
     */
    private void setViewBottomMargin(View view, int marginBottom) {
        // Only FrameLayout params are edited, and other kinds are left as they are. The params
        // object is changed in place and no layout is requested here, so the new margin shows
        // after the next layout pass.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            layoutParams.bottomMargin = marginBottom;
        }
    }

    /**
     * 显示金币弹窗
     */
    private void showGoldPop(View targetView, String countType, String timeType, int shownCount,
                             String popText) {
        // countType and timeType are preference keys and shownCount is the count stored so far; an
        // empty countType marks the new-user welfare bubble instead of a timed one.
        if (PluginRely.isDebuggable()) {
            LOG.D("addGoldPop", "addGoldPop");
        }
        if (targetView == null || getView() == null) {
            LOG.D("addGoldPop", "targetView == null || getView() == null");
            return;
        }

        try {
            // Posting defers the work until targetView has been laid out, so its width and screen
            // location read below are valid.
            targetView.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment view may have been destroyed between posting and running, so it
                    // is checked again here.
                    if (getView() == null) {
                        LOG.D("addGoldPop", "getView() == null");
                        return;
                    }
                    int popUp = R.drawable.icon_pop_up;
                    int colorId = R.color.color_FFFFFFFF;
                    int background = R.color.read_info_pop_color;
                    // Night mode swaps the arrow drawable, the background and the text color
                    // together.
                    if (PluginRely.getEnableNight()) {
                        popUp = R.drawable.icon_pop_up_night;
                        background = R.color.color_626262;
                        colorId = R.color.color_55FFFFFF;
                    }

                    // Any earlier bubble is dismissed before a new layout is built, so no two
                    // bubbles show at once.
                    dismissGoldPop();
                    goldPopLayout = new LinearLayout(requireContext());
                    goldPopLayout.setOrientation(LinearLayout.VERTICAL);
                    goldPopLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = Util.dipToPixel2(40);
                    goldPopLayout.setLayoutParams(params);

                    ImageView popUpIcon = new ImageView(requireContext());
                    popUpIcon.setImageResource(popUp);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                            Util.dipToPixel2(10), Util.dipToPixel2(5));
                    popUpIcon.setLayoutParams(iconParams);
                    goldPopLayout.addView(popUpIcon);

                    TextView textView = new TextView(requireContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    textView.setTextColor(getResources().getColor(colorId));
                    SpannableString spannableString = new SpannableString(popText);
                    
                    // 高亮数字
                    Pattern numPattern = Pattern.compile("\\d+\\.?\\d*万?");
                    Matcher numMatcher = numPattern.matcher(popText);
                    while (numMatcher.find()) {
                        spannableString.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.color_gold)),
                                numMatcher.start(),
                                numMatcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    // 高亮金币
                    if (!popText.contains("最高赚")) {
                        Pattern goldPattern = Pattern.compile("金币");
                        Matcher goldMatcher = goldPattern.matcher(popText);
                        while (goldMatcher.find()) {
                            spannableString.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.color_gold)),
                                    goldMatcher.start(),
                                    goldMatcher.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                        }
                    }
                    textView.setText(spannableString);

                    textView.setIncludeFontPadding(false);
                    textView.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(13), getResources().getColor(background)));
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(textParams);
                    textView.setPadding(Util.dipToPixel2(12), Util.dipToPixel2(5), Util.dipToPixel2(12), Util.dipToPixel2(5));
                    goldPopLayout.addView(textView);

                    int popupWidth = 0;
                    int popupHeight = 0;
                    // UNSPECIFIED specs let the bubble measure at its natural size, and that
                    // measured width is needed to center it over the target.
                    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.UNSPECIFIED);
                    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.UNSPECIFIED);
                    goldPopLayout.measure(widthMeasureSpec, heightMeasureSpec);

                    // 获取目标View在屏幕中的位置
                    int[] location = new int[2];
                    targetView.getLocationOnScreen(location);
                    int buttonX = location[0];
                    int buttonY = location[1];

                    // 计算弹窗位置
                    int offsetX = (targetView.getWidth() - goldPopLayout.getMeasuredWidth()) / 2;
                    int offsetY = -Util.dipToPixel2(6);

                    // 设置弹出框的位置
                    goldPopLayout.setX(buttonX + offsetX);
                    goldPopLayout.setY(buttonY + offsetY);

                    // 获取最顶层的 ViewGroup
                    ViewGroup rootView = (ViewGroup)getView().getRootView();
                    if (rootView == null || rootView.indexOfChild(goldPopLayout) > -1) {
                        return;
                    }

                    // 金币气泡已显示过则不再显示
                    if (bookmarkShown) {
                        return;
                    }

                    // 菜单显示时不显示
                    if (mControl != null && mControl.hasShowMenu()) {
                        return;
                    }

                    // 标记已经显示过了
                    bookmarkShown = true;
                    // 添加弹出框到 rootView
                    rootView.addView(goldPopLayout);

                    // 更新次数和时间
                    if (!TextUtils.isEmpty(countType)) {
                        SPHelper.getInstance().setInt(countType,
                                shownCount + 1);
                        SPHelper.getInstance()
                                .setLong(timeType,
                                        PluginRely.getServerTimeOrPhoneTime());
                        SensorsTrackHelper.trackTimerBubble(popText);//埋点
                    } else {
                        NewUserReadUtil.showNewUserReadWelfare();
                        ReadTaskProgressManagerOld.isNeedShowNewUserTip = false;
                    }

                    // The 3-second dismissal is queued on targetView, so it runs only while that
                    // view can still process posted work.
                    targetView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissGoldPop();
                        }
                    }, 3000);  // 3秒后消失
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示免广时长入口View
     */
    private void showExemptAdEnter() {
        // Does nothing until the container exists. The entry view and its click handler are
        // created once, and the button text is refreshed on every call.
        if (adTimeEnterContainer == null) {
            return;
        }

        // 初始化
        if (exemptAdEnterView == null) {
            exemptAdEnterView = new ExemptAdTimeEnterView(getContext());
            exemptAdEnterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so the dialog is not opened twice.
                    if (PluginRely.inQuickClick()) {
                        return;
                    }

                    // The dialog's tip text depends on whether no-ad time is active right now.
                    String tipType = AdUtil.isInNoAdTime() ? "无广告阅读中"
                            : "领取无广告阅读时长";
                    AdUtil.showNoAdTimeDialog(adDialogFlag,
                            "DIALOG_TYPE_EXEMPT_AD_CLICK_ENTER_VIEW",
                                              getBookIdString(), tipType);

                    // The click is reported as a "click_Item" event through MineRely.sensorsTrack;
                    // a failure while building the JSON is only printed and never blocks the
                    // dialog.
                    try {
                        JSONObject js = new JSONObject();
                        js.put("page", "阅读页");
                        js.put("block",
                                "Page");
                        js.put("item_id", getBookIdString());
                        js.put("position", "阅读页免广告按钮");
                        js.put("content", "阅读页免广告按钮");
                        js.put("button", AdUtil.getExemptAdTimeEnterText());
                        MineRely.sensorsTrack(
                                "click_Item", js);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // 添加到容器
        if (exemptAdEnterView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    -2, Util.dipToPixel2(19));
            params.bottomMargin = Util.dipToPixel2(6);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            adTimeEnterContainer.addView(exemptAdEnterView, params);
        }

        exemptAdEnterView.setButtonText(AdUtil.getExemptAdTimeEnterText());
        showExemptAdEntry(View.GONE);
    }

    /**
     * 展示底部推荐换书View
     */
    private void showBottomRecommend() {
        // Built at most once: after bottomRecommendView is set, later calls return early even if
        // the view was hidden.
        if (bottomRecommendContainer == null) {
            return;
        }
        
        // 如果已经存在 View，不要重复添加
        if (bottomRecommendView != null) {
            LOG.D("ReadEndBottomRecommendManager", "已经添加底部推荐View");
            return;
        }
        
        // 初始化 View
        bottomRecommendView = new BottomRecommendView(bottomRecommendContainer.getContext());
        
        // 设置点击事件
        bottomRecommendView.setRootClickListener(v -> {
            // Quick-click guard; the list dialog also needs a live activity, so a detached
            // fragment does nothing.
            if (Util.inQuickClick()) {
                return;
            }
            LOG.D("ReadEndBottomRecommendManager", "显示推荐列表");
            if (getActivity() == null) {
                return;
            }
            // 埋点统计
            trackChangeBookButton("换书");
            // The dialog gets the book id string, and bookTitle is passed to setExchangeUrl.
            ReadEndRecommendListDialog readEndRecommendListDialog = new ReadEndRecommendListDialog(getActivity());
            readEndRecommendListDialog.setBookId(getBookIdString());
            readEndRecommendListDialog.setExchangeUrl(bookTitle);
            readEndRecommendListDialog.show();
        });
        
        // 设置关闭按钮点击事件
        bottomRecommendView.setCloseListener(v -> {
            if (Util.inQuickClick()) {
                return;
            }
            LOG.D("ReadEndBottomRecommendManager", "用户点击关闭按钮：隐藏底部推荐View");
            // 完成任务
            if (readEndRecommendManager != null) {
                readEndRecommendManager.finishTask();
            }
            // 隐藏View
            setBottomRecommendVisibility(View.GONE);
            // 埋点统计
            trackChangeBookButton("关闭");
        });
        
        // 添加到容器
        if (bottomRecommendView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    -2, -2);// WRAP_CONTENT
            params.bottomMargin = Util.dipToPixel2(6);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bottomRecommendContainer.addView(bottomRecommendView, params);
            // 埋点统计
            bottomRecommendView.post(() -> {
                trackGetReadingContent();
            });
        }
    }

    /**
     * 调整菜单栏的Padding
     */
    private void adjustMenuBarPadding(ReadMenu_Bar readMenuBarInner) {
        // On EMUI 10 and above, the system bar tint is disabled and the bar padding is 0; on other
        // systems the status bar height is used. The padding is applied to the argument, but only
        // while the readMenuBar field is non-null.
        if (readMenuBarInner == null) {
            return;
        }

        if (EMUIUtil.isAboveEmui10()) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
            if(readMenuBar != null){
                readMenuBarInner.setBarPadding(0);
            }
        } else {
            if(readMenuBar != null){
                readMenuBarInner.setBarPadding(Util.getHWStatusBarHeight());
            }
        }
    }

}
