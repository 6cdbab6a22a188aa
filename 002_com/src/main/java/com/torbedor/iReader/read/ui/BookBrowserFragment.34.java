/*
 * Handles the reading screen's lock-page actions, ad-free bottom entry, periodic ad checks and
 * theme changes. Lock-page commands such as "unlocked_coin@@x" are split on "@@" and sent to
 * video, coin, VIP, skip or gift unlock flows. Order data for those flows is looked up in the
 * presenter's shared orderCache under the book id plus chapter position. A page-turn counter
 * triggers an ad/VIP check on every tenth turn. Theme changes go first to the layout core and page
 * views, and night-mode work runs only when the stored flag differs from the global config.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.controler.PageTurnView;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import org.json.JSONObject;

/**
 * Reader fragment that also serves as the native layout engine's event callback and token loader,
 * so engine events and UI actions meet in the same instance state.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    public BookView bookView;
    ReadMenu_Bar readMenuBar;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    public MainView mainView;
    HighLighter highLighter;

    public AbsBook book;

    /**
     * Last night-mode value applied to the views; applyThemeChange compares it with the global
     * config so night-only work runs once per switch.
     */
    boolean nightMode;
    /**
     * Joined with a chapter position to build orderCache keys, e.g. "123" and 4 give "1234".
     */
    String bookId2;
    private String bookFilePath;
    private boolean chapterEndShown;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;

    private com.torbedor.iReader.read.ui.bookEnd.BookEndView bookEndView;
    private ChapterEndRecommendBookView chapterEndRecommendView;
    private FrameLayout readEndAdContainer;

    /**
     * Checked before the VIP-expired dialog is shown so a second one is not stacked on a visible
     * one.
     */
    private AlertDialog alertDialog;

    private ColdBook coldBook;

    private View.OnKeyListener keyListener;

    /**
     * Counts page turns since the last ad check; checkAdOnPageTurn resets it to 0 on reaching 10.
     */
    private int pageTurnCount = 0;

    boolean firstLoad = true;

    /**
     * Inflated ad-free tips bar; once it has a parent, showExemptBottomTips returns early, so the
     * bar is built at most once while attached.
     */
    private NightShadowRelativeLayout bgLayout;
    private FrameLayout bottomBarContainer;
    private FrameLayout adBannerLayout;
    private View dialogView;
    private TextView countText;
    private PointOutFloatLayout pointOutLayout;

    private JNINavigationCallback navigationCallback;

    /**
     * Installs listeners that always return false, so touch and key events are not consumed here
     * and fall through to the default handling. Nothing happens when bookView is null, and the key
     * listener is only stored in the field by this method.
     */
    private void setupEmptyListeners() {
        if (bookView != null) {
            bookView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            };
        }
    }

    /**
     * Walks two levels, MainView children that are PageTurnView and then their PageView children,
     * and empties each PageView. The PageViews themselves stay in place. A null view is ignored.
     */
    private void removePageViews(MainView mainView) {
        if (mainView == null) {
            return;
        }
        for (int i = 0; i < mainView.getChildCount(); i++) {
            if (mainView.getChildAt(i) instanceof PageTurnView) {
                PageTurnView pageTurnView = (PageTurnView) mainView.getChildAt(i);
                for (int j = 0; j < pageTurnView.getChildCount(); j++) {
                    if (pageTurnView.getChildAt(j) instanceof PageView) {
                        PageView pageView = (PageView) pageTurnView.getChildAt(j);
                        pageView.removeAllViews();
                    }
                }
            }
        }
    }

    // 处理章节锁定页底栏的操作指令，未识别的指令返回 false
    private boolean handleChapterAction(String chapterAction, int chapPos) {
        // An expired order takes priority: handleExpiredOrder may consume the tap before the
        // command arguments are read.
        if (chapterAction.startsWith("unlocked_video")) {
            if (handleExpiredOrder(chapPos, "观看广告解锁")) {
                return true;
            }
            // Commands use "@@" as separator, so "unlocked_video@@a@@b" splits into
            // ["unlocked_video", "a", "b"]; a missing or empty second part consumes the tap
            // silently.
            String[] infos = chapterAction.split("@@");
            if (infos.length <= 1 || TextUtils.isEmpty(infos[1]))
                return true;

            int lockState = UnlockMoreManager.getInstance().getChapterLockState(chapPos);
            // Lock state 1 is recorded as a used lock in UnlockMoreManager before the unlock
            // starts; other states are only reported.
            if (lockState == 1) {
                UnlockMoreManager.getInstance().recordLockUsed();
            }
            SensorsTrackHelper.trackReadClick("观看广告解锁", getBookIdText(), chapPos, lockState, "");
            requestVideoUnlock(chapPos, infos[1], infos[2], 0, lockState);
        } else if (chapterAction.startsWith("unlocked_coin")) {
            if (handleExpiredOrder(chapPos, "金币解锁")) {
                return true;
            }
            String[] infos = chapterAction.split("@@");
            int lockState = UnlockMoreManager.getInstance().getChapterLockState(chapPos);
            // A missing or empty second segment is read as not enough coins, so the user gets a
            // toast instead of the unlock dialog.
            if (infos.length <= 1 || TextUtils.isEmpty(infos[1])) {
                SensorsTrackHelper.trackReadClick("金币解锁余额不足", getBookIdText(), chapPos, lockState, "");
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            } else {
                if (lockState == 1) {
                    UnlockMoreManager.getInstance().recordLockUsed();
                }
                // Uses the same dialog fetch as the gift unlock branch, but passes 20 where that
                // branch passes 30.
                fetchUnlockDialog(chapPos, infos[1], 20);
                SensorsTrackHelper.trackReadClick("金币解锁", getBookIdText(), chapPos, lockState, "");
            }
        } else if (chapterAction.startsWith("unlocked_open_vip")) {
            SensorsTrackHelper.trackReadClick("购买会员解锁", getBookIdText(), chapPos, UnlockMoreManager.getInstance().getChapterLockState(chapPos), "");
            chapterAction.split("@@");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_page_source", "book_content_unlock");
            bundle.putString("event_source_detail", "lock_ad");
            AppVipHelper.getInstance().openVipPage(0, false, -1, bundle);
        } else if (chapterAction.startsWith("unlocked_skip")) {
            String[] infos = chapterAction.split("@@");
            if (infos.length <= 1 || TextUtils.isEmpty(infos[1])) {
                return true;
            }
            SensorsTrackHelper.trackReadClick("跳过", getBookIdText(), chapPos, UnlockMoreManager.getInstance().getChapterLockState(chapPos), "");
            // Integer.parseInt is not guarded, so the second segment must be a decimal integer.
            // Example: chapPos 10 and "3" give skipPos 12, i.e. chapPos + 3 - 1.
            int skipNum = Integer.parseInt(infos[1]);
            int skipPos = chapPos + skipNum - 1;
            layoutCore.onGotoChap(skipPos);
        } else if (chapterAction.startsWith("unlocked_continue_read")) {
            String[] infos = chapterAction.split("@@");
            if (infos.length <= 1 || TextUtils.isEmpty(infos[1]))
                return true;

            SensorsTrackHelper.trackReadClick("赠送解锁", bookId2, chapPos, UnlockMoreManager.getInstance().getChapterLockState(chapPos), "");
            fetchUnlockDialog(chapPos, infos[1], 30);
        } else if (chapterAction.startsWith("unlocked_shorpath_open_vip")) {
            // Without a network the VIP purchase is not attempted and only the error toast is
            // shown.
            if (NetUtil.isNetInvalid()) {
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                return true;
            }
            String key = bookId2 + chapPos;
            ReadOrder readOrderInfo = BookBrowserPresenter.orderCache.get(key);
            // Requires cached, valid lock info with at least one VIP order; the first order is
            // used, and if no recharge type is selected the tap is consumed with no action.
            if (null != readOrderInfo && null != readOrderInfo.lockInfo && readOrderInfo.lockInfo.isValid()
                    && !Util.isEmpty(readOrderInfo.lockInfo.mVipOrderList)) {
                final VipOrderExt vipOrder = readOrderInfo.lockInfo.mVipOrderList.get(0);
                final VipOrderRechargeBean selectedwRechargeType = readOrderInfo.lockInfo.getCurSelectedRechargeType();
                if (selectedwRechargeType == null) {
                    return true;
                }
                SensorsTrackHelper.trackReadClick("内容解锁小会员", bookId2, chapPos, UnlockMoreManager.getInstance().getChapterLockState(chapPos), "");
                // Logged-in users go straight to reporting and opening the order; otherwise the
                // same two calls are wrapped in a Runnable passed to the login flow.
                if (PluginRely.isLoginSuccess()) {
                    reportVipPurchase(vipOrder, selectedwRechargeType.type);
                    openBookPosition(vipOrder.cmdUrl, selectedwRechargeType.type, vipOrder.isContinue());
                } else {
                    AccountHelper.loginForRequest(APP.getCurrActivity(), new Runnable() {

                        @Override
                        public void run() {
                            reportVipPurchase(vipOrder, selectedwRechargeType.type);
                            openBookPosition(vipOrder.cmdUrl, selectedwRechargeType.type, vipOrder.isContinue());
                        }
                    }, 500);
                }
            }
        } else if (chapterAction.startsWith("unlocked_recharge_type_left")) {
            // Selects the first recharge type. A tap on the type that is already selected is
            // consumed without redrawing. Otherwise all types are cleared, this one is marked, and
            // the chapter's fee HTML is rebuilt.
            String key = bookId2 + chapPos;
            ReadOrder readOrderInfo = BookBrowserPresenter.orderCache.get(key);
            if (null != readOrderInfo && null != readOrderInfo.lockInfo && null != readOrderInfo.lockInfo.mRechargeTypeList) {
                VipOrderRechargeBean bean = readOrderInfo.lockInfo.mRechargeTypeList.get(0);
                if (bean.isSelected()) {
                    return true;
                }
                readOrderInfo.lockInfo.resetRechargeTypeSelectedStatus();
                bean.setSelectedStatus(1);
                refreshFeeHtml(chapPos);
            }
        } else if (chapterAction.startsWith("unlocked_recharge_type_right")) {
            String key = bookId2 + chapPos;
            ReadOrder readOrderInfo = BookBrowserPresenter.orderCache.get(key);
            // Same as the left option but for index 1, guarded by a list size of at least 2.
            if (null != readOrderInfo && null != readOrderInfo.lockInfo && null != readOrderInfo.lockInfo.mRechargeTypeList
                    && 2 <= readOrderInfo.lockInfo.mRechargeTypeList.size()) {
                VipOrderRechargeBean bean = readOrderInfo.lockInfo.mRechargeTypeList.get(1);
                if (bean.isSelected()) {
                    return true;
                }
                readOrderInfo.lockInfo.resetRechargeTypeSelectedStatus();
                bean.setSelectedStatus(1);
                refreshFeeHtml(chapPos);
            }
        } else {
            // Only unknown commands return false, so the caller can handle them; every known
            // branch returns true even when it exits early.
            return false;
        }

        return true;
    }

    /**
     * Null or empty input gives null. Each element is trimmed and parsed, and unparsable entries
     * become -1, so {" 5", "x"} gives {5, -1}.
     */
    private static int[] parseIntArray(String[] args) {
        if (args == null || args.length == 0)
            return null;
        int values[] = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            try {
                values[i] = Integer.parseInt(args[i].trim());
            } catch (NumberFormatException ignored) {
                values[i] = -1;
            }
        }
        return values;
    }

    /**
     * Reports a click on the retention popup; all properties are fixed except the button name, and
     * any JSON or tracking exception is swallowed so reporting never breaks the UI.
     */
    private void reportWindowClick(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_Page", "阅读页");
            jsonObject.put("page_type", "阅读页挽留弹窗");
            jsonObject.put("block", "window");
            jsonObject.put("position", "组件挽留弹窗");
            jsonObject.put("button", button);
            SensorsTrackHelper.track2("click_window", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Comment event report tagged with the current chapter number and book id; failures are
     * swallowed as in reportWindowClick.
     */
    private void reportCommentEvent(String resouce, String event) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$is_first_time", true);
            jsonObject.put("comment_resouce", resouce);
            jsonObject.put("chapters_id", getChapterNumber());
            jsonObject.put("item_type", "book");
            jsonObject.put("item_id", getBookIdentifier());
            SensorsTrackHelper.track2(event, jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Calls one to nine only increment; the tenth resets the counter and checks. The dialog
     * appears only when the read ad is not allowed and the ad page is skipped.
     */
    private void checkAdOnPageTurn() {
        pageTurnCount++;
        if (pageTurnCount >= 10) {
            pageTurnCount = 0;
            boolean canShowAd = shouldShowReadAd(false);
            if (!canShowAd && shouldSkipAdPage()) {
                // Auto-scroll pauses before the dialog check, so it stops even when the dialog is
                // already on screen.
                pauseAutoScroll();
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }
                showVipExpiredDialog();
            }
        }
    }

    /**
     * True only for a non-null view that currently has a parent.
     */
    private boolean isViewAttached2(View view) {
        return (view != null && view.getParent() != null);
    }

    /**
     * Exits unless the ad container exists, the tips bar is not yet attached, and param carries
     * non-empty entry text.
     */
    private void showExemptBottomTips(Bundle param) {
        if (readEndAdContainer == null) {
            return;
        }
        if (bgLayout != null && bgLayout.getParent() != null) {
            return;
        }
        if (param == null) {
            return;
        }
        final String bottomEntryText = param.getString("params_bottom_entry_text");
        if (TextUtils.isEmpty(bottomEntryText)) {
            return;
        }
        bgLayout = (NightShadowRelativeLayout) View.inflate(getActivity(), R.layout.read_exempt_bottom_tips_layout, null);
        countText = bgLayout.findViewById(R.id.no_ad_time_tips_tv);
        dialogView = new FrameLayout(getActivity());
        dialogView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // adBannerLayout must be non-null and have MarginLayoutParams here, because this cast runs
        // before any null check.
        ViewGroup.MarginLayoutParams adBannerLayoutLayoutParams = (ViewGroup.MarginLayoutParams) adBannerLayout.getLayoutParams();
        if (bottomBarContainer != null) {
            ViewGroup.MarginLayoutParams bottomBarContainerLayoutParams =
                    (ViewGroup.MarginLayoutParams) bottomBarContainer.getLayoutParams();
            int dimension = (int) this.getResources().getDimension(R.dimen.read_end_ad_height);
            int dimension1 = (int) this.getResources().getDimension(R.dimen.no_ad_tips_height);
            // Second page type: the bottom bar's margin grows by the tips height, and the banner
            // sits above the read-end ad. Otherwise the banner margin is 0 and the bottom bar
            // margin is set to exactly the tips height. With tips 40px and an existing margin of
            // 10, that gives 50 and 40 respectively.
            if (isSecondPageType()) {
                bottomBarContainerLayoutParams.bottomMargin += dimension1;
                ViewGroup.MarginLayoutParams readEndAdContainerLayoutParams = (ViewGroup.MarginLayoutParams) readEndAdContainer.getLayoutParams();
                if (readEndAdContainerLayoutParams != null) {
                    adBannerLayoutLayoutParams.bottomMargin = dimension;
                }
            } else {
                adBannerLayoutLayoutParams.bottomMargin = 0;
                bottomBarContainerLayoutParams.bottomMargin = dimension1;
            }
            adBannerLayout.setLayoutParams(adBannerLayoutLayoutParams);
            // Clearing first keeps repeated calls from stacking old banner content under the new
            // tips bar.
            adBannerLayout.removeAllViews();
            // -1 is MATCH_PARENT width; height is the tips dimension.
            adBannerLayout.addView(bgLayout, new ViewGroup.MarginLayoutParams(-1, dimension1));
            adBannerLayout.addView(dialogView);
            adBannerLayout.setVisibility(View.VISIBLE);
            countText.setText(bottomEntryText);
            if (configChanger != null && configChanger.getRenderConfig() != null) {
                updateBackgroundColor(configChanger.getRenderConfig());
            }
            // Sends the final bottom-bar margin to the read task callback so the page layout
            // leaves room for the tips bar.
            getReadTaskCallback().setBottomMargin(bottomBarContainerLayoutParams.bottomMargin);
            AdSensorsTracker.trackReadContentEntry();

            ADEvent.adEvent2VideoEntrance("VIDEO_NO_AD_READING");
        }
        // The listener is set even when bottomBarContainer is null; in that case the inflated bar
        // is never added to the banner, so it cannot be tapped.
        bgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AdSensorsTracker.trackReadContentClick(bottomEntryText);
                //点击入口，用户点击再请求对应广告
                RewardVideoHelper.showVideoSimple("VIDEOFREE", "VIDEO_NO_AD_READING",
                        getBookId(), new Callback() {
                            @Override
                            public void onReply(Bundle param, Object... msg) {
                                // The reward callback only logs; the continue dialog is decided on
                                // dismiss, and only when reward_video_result is true.
                                if (RewardVideoHelper.isRewardCallback(param)) {
                                    //激励视频有效回调
                                    LOG.APM_D("[EXEMPT_AD_TIME]", " 看激励视频获得奖励？" + param.getBoolean("reward_video_result", false));
                                } else if (RewardVideoHelper.isCallbackType(param, "param_video_callback_dismiss")) {
                                    boolean resultOfReward = param.getBoolean("reward_video_result"); //获取激励结果
                                    if (resultOfReward) {
                                        //弹出去广告弹窗
                                        LOG.APM_D("[EXEMPT_AD_TIME]", " 展示领取奖励【弹窗】 ");
                                        showContinueExemptAdDialog();
                                    } else {
                                        //未领取奖励，不弹窗
                                        LOG.APM_D("[EXEMPT_AD_TIME]", " 奖励领取失败 本次不展示继续提示弹窗");
                                    }

                                }
                            }
                        });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Config goes into layoutCore before applyConfigChange and the page refresh, so redrawn pages
     * use the new settings; the views that follow then take the same theme.
     */
    private void applyThemeChange() {
        applyReadConfig(layoutCore);
        layoutCore.applyConfigChange();
        getReadTaskCallback().refreshPageViews();
        getFragmentHelper().refreshState();
        if (bookEndView != null) {
            bookEndView.applyTheme();
        }
        if (chapterEndRecommendView != null) {
            chapterEndRecommendView.onThemeChanged();
        }
        updateStatusBarTint();
        // Night-specific work runs only when the global flag differs from the stored value, and
        // the field is updated first so a repeat call does nothing.
        if (nightMode != ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            if (highLighter != null) {
                highLighter.setNightMode(nightMode);
            }
            // book must be non-null here; whether it is a fine book affects how night mode is
            // enabled.
            configChanger.enableNightMode(nightMode, book.isFineBook());
            if (readMenuBar != null) {
                readMenuBar.refreshWhenNightChanged();
            }
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                // The navigation bar color is set only when the system bar is hidden in reading.
                SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
            }
            // Passes -2 instead of a chapter position to refreshFeeHtml.
            refreshFeeHtml(-2);
            setBackgroundStyle(configChanger.getRenderConfig().getBgColor(),
                    configChanger.getRenderConfig().isUseBgImgPath2(),
                    configChanger.getRenderConfig().getBgImgPath());
            // Patch content is refreshed and the layout core's chapter patch item reloaded so
            // patched areas redraw in the new mode.
            applyPatchUpdate();
            if (layoutCore != null) {
                layoutCore.reloadChapterPatchItem(false);
            }
            if (pointOutLayout != null) {
                pointOutLayout.notifyDayNightThemeChange();
            }
            updateStatusBarLightMode();
        }

    }
}
