/*
 * Connects a reading page to the native layout core, its ad and chapter-footer views, and the
 * payment and tracking services. Changing the page-turn effect passes through a chain of guards,
 * then updates the config changer and the layout core. Removing patch pages and reloading both
 * call the layout core directly and set shared flags such as adShowing and isReloadPage. A
 * charging request fetches a payment command over HTTP and sends it to an Alipay or WeChat fee
 * handler or to the fee web page. A theme change restyles every ad, footer and order view on the
 * handler, then tells other listeners through MineRely and a local broadcast.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import androidx.collection.ArrayMap;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dj.qinxian.R;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeBase;
import com.torbedor.iReader.core.fee.FeeWeixin;
import com.torbedor.iReader.core.fee.FeeZhiFuBao3;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.ChapFooter.AuthorAcknowledgementsJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIADItem;
import com.torbedor.iReader.read.Book.ChapFooter.WithdrawReminderJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterPageView;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.ui.bean.NameValueBean;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.thirdAuthor.PayWebHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import java.lang.ref.WeakReference;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Set to true by reloadPage just before the layout core reloads; because it is static, one
     * value is shared by every instance of the fragment rather than kept per page.
     */
    public static boolean isReloadPage = false;

    /**
     * Kept as a pair with epubSwitchLiveData; releaseObservers detaches and clears them only when
     * both are non-null.
     */
    private Observer<MsgLiveData.Message<NameValueBean>> epubSwitchObserver;
    private ReadSessionHelper readSessionHelper;
    private MsgLiveData<NameValueBean> epubSwitchLiveData;

    Activity_BookBrowser_TXT ac;
    public ConfigChanger configChanger;
    public LayoutCore mLayoutCore;
    public AbsBook mBook;
    private JNIDividePageCallback dividePageCallback;

    private boolean stateFlag;

    private Runnable hideTipRunnable;
    private BookOrderAdapter bookOrderAdapter;
    private String goUrl;
    GiftRewardsManager mGiftRewardsManager;
    private int currentChapterIndex2; //保存当前阅读的章节索引
    /**
     * Overwritten on every successful charging response before the type is checked, so it holds
     * the latest charging type even when that type is neither alipay nor weixin.
     */
    private String pendingBookId;

    private TtsPanelWindow adPresenter2;
    private WindowCustomBackgroundTheme customBackgroundThemeWindow;
    /**
     * Works with isPageAdFlagged as a two-stage flag that clearRefreshFlags takes down one step
     * per call.
     */
    private boolean isLannoRiaShown;
    private boolean isPageAdFlagged;
    /**
     * Set to true by both patch-removal paths before the layout core drops the patch page.
     */
    private boolean adShowing;
    /**
     * Receives the caller's count only when a non-pay-page charge has started a fee, so it
     * reflects the last charge that actually ran.
     */
    private int actionCount;
    /**
     * Holds weak references keyed by chapter index so cached order views can still be collected;
     * every lookup must check both the reference and what it points to for null.
     */
    private SparseArray<WeakReference<OrderView>> orderViewCache;
    TTSDoubleClickTipsView ttsDoubleClickTips;

    private TTSReturnToTTSView ttsReturnView;
    private IAdView lannoRiaView, authorAdView, adView2, floatAdView, readEndAdView, bannerAdView, adView3;

    private AuthorAcknowledgementsJNIAdItem authorAcknowledgementsItem;
    private WithdrawReminderJNIAdItem withdrawReminderAdItem;
    private ImproveActiveUsrJNIADItem improveActiveAdItem;

    private com.torbedor.iReader.read.Book.ChapFooter.WelfareFooter chapFooterHelper;
    private com.torbedor.iReader.read.Book.ChapFooter.ChapFooterState chapFooter;
    private ChapFooterController chapFooterController;
    private ReadView commentChapter;

    private ChapFooterPageView thirtyTaskView;

    private ChapterController chapterController;

    /**
     * Nulls each field after releasing it, so a second call does nothing; if only one of the live
     * data and the observer is set, neither is cleared.
     */
    private void releaseObservers() {
        if (readSessionHelper != null) {
            readSessionHelper.destroy();
            readSessionHelper = null;
        }
        if (epubSwitchLiveData != null && epubSwitchObserver != null) {
            epubSwitchLiveData.removeObserver(epubSwitchObserver);
            epubSwitchLiveData = null;
            epubSwitchObserver = null;
        }
    }

    /**
     * Starts from the default ad bundle and adds the ad item id and the layout id under their
     * parameter keys, so AdUtil receives both the shared defaults and the values for this slot.
     */
    private void showReadPageAd(IAdView adView, int adId, int layoutId) {
        Bundle bundle = buildDefaultAdBundle();
        bundle.putInt("param_jni_ad_item_id", adId);
        bundle.putInt("param_jni_ad_item_show_view_id", layoutId);
        AdUtil.showReadPageAd(adView, bundle);
    }

    /**
     * The ad list is read before the patch page is removed, so the check reflects the page as it
     * stood; if any item has adId 1008, a native ad item is inserted again after the refresh.
     */
    private void removePatchAndRefresh(boolean isFilterFlow) {
        if (mLayoutCore == null) {
            return;
        }
        boolean isDJAd = false;
        if (isFilterFlow) {
            JNIAdItem[] adList = mLayoutCore.getCurtPageAdList();
            if (!Util.isEmpty(adList)) {
                // The loop does not break: with ids {5, 1008, 7} the flag becomes true at 1008,
                // and later items cannot unset it.
                for (JNIAdItem jniAdItem : adList) {
                    if (jniAdItem.adId == 1008) {
                        isDJAd = true;
                    }
                }
            }
        }
        adShowing = true;

        mLayoutCore.removeCurtPatchPage();
        mLayoutCore.onRefreshPage(true);
        if (isDJAd) {
            insertNativeAdItem();
        }
    }

    /**
     * The filtered variant, so a removed page that held ad 1008 gets its native ad item back.
     */
    private void refreshAdsPage() {
        removePatchAndRefresh(true);
    }

    /**
     * The guards run in order: a supported effect, a change from the current mode, the landscape
     * two-page limit, then the limits on scroll mode; a failed guard returns before any config
     * change.
     */
    private void setPageTurnEffect(int effect) {
        if (!isPageTurnEffectSupported(effect)) {
            LOG.APM_I(LOG.DJ_APM_TAG, "setPageTurnEffect:" + effect + ",参数异常");
            return;
        }
        int currentEffect = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        if (effect == currentEffect) {
            LOG.APM_I(LOG.DJ_APM_TAG, "setPageTurnEffect:" + effect + ",相同");
            return;
        }
        // Tracked before the landscape and scroll checks, so a change those checks later refuse is
        // still recorded here.
        SensorsTrackHelper.trackReadingItemOperation(getBookIdText(), "book",
                "阅读设置", getPageTurnEffectName(effect));
        boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration configuration = getResources().getConfiguration();
        boolean isRotate = configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;// 横屏

        // In landscape with two-page enabled, only effect 1 is accepted; for example, effect 3
        // there shows the toast and leaves the config unchanged.
        if (effect != 1 && isRotate && enableTwoPage) {
            APP.showToast(APP.getString(R.string.hs_two_page_not_scroll_page));
            return;
        }
        // Effect 3 maps to scroll mode, which is refused for horizontal layouts, the current HTML
        // fee page and fine books.
        if (effect == 3) {
            if (mBook.isHorizontalLayout()) {
                APP.showToast(APP.getString(R.string.vertical_layout_not_import_Flipreading));
                return;
            }

            if (mLayoutCore.isHtmlFeePageCur()) {
                APP.showToast(APP.getString(R.string.book_pre_read_scroll_page));
                return;
            }
            if (mBook.isFineBook()) {
                APP.showToast(APP.getString(R.string.book_not_scroll_page));
                return;
            }
        }

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(effect));
        BEvent.event("mu050804", map);

        // The patch page is removed before switching to scroll, and the unfiltered removal means
        // no native ad item is inserted again.
        if (effect == 3 && mLayoutCore != null && mLayoutCore.isPatchPageCur()) {
            removePatchAndRefresh(false);
        }

        // The effect is applied before the read mode; effect 3 selects Scroll and every other
        // accepted effect selects Read.
        configChanger.turnBookEffectTo(effect, mBook.isFineBook());
        if (effect == 3) {
            configChanger.readModeTo(Config_Read.ReadMode.Scroll);
        } else {
            configChanger.readModeTo(Config_Read.ReadMode.Read);
        }

        LOG.APM_I(LOG.DJ_APM_TAG, "setPageTurnEffect:" + effect + ",成功设置");
        onReadVisibleHook(false);
        SensorsTrackHelper.profileSetSingle("turning_page", String.valueOf(effect));
    }

    /**
     * With both flags true, the first call clears only isPageAdFlagged and the second clears
     * isLannoRiaShown; when isLannoRiaShown is false, nothing changes.
     */
    private void clearRefreshFlags() {
        if (isLannoRiaShown) {
            if (isPageAdFlagged) {
                isPageAdFlagged = false;
            } else {
                isLannoRiaShown = false;
            }
        }
    }

    final void reportReadMenuClick(String fromAction) {
        // Any exception from building the JSON or from tracking is swallowed, so a failed report
        // never breaks the menu flow.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", getBookIdentifier());
            jsonObject.put("chapters_id", getChapterNumber());
            jsonObject.put("position", "阅读页");
            jsonObject.put("content", "弹出阅读页菜单");
            jsonObject.put("from_action", fromAction);
            SensorsTrackHelper.track2("get_Item", jsonObject);
        } catch (Exception ignored) {
        }

    }

    /**
     * Shows a progress dialog, then requests shortUrl with the recharge key and common parameters
     * added; the listener treats event 0 as a network failure and event 5 as the response text,
     * and both hide the dialog.
     */
    private void requestCharging(final String shortUrl, final String shortUrlKey, final boolean isPayPage, int count) {
        APP.showProgressDialog("");
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object obj) {
                switch (event) {
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.online_net_error_tip));
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        try {
                            String content = (String) obj;
                            JSONObject object = new JSONObject(content);
                            int code = object.optInt("code");
                            // Only code 0 with a body returns early; code 0 without a body, or any
                            // other code, falls through to a toast that uses the server msg or the
                            // generic network error.
                            if (code == 0) {
                                JSONObject bodyObject = object.optJSONObject("body");
                                if (bodyObject != null) {
                                    String tempGoUrl = bodyObject.optString("goUrl");
                                    // goUrl is kept only for non-pay-page requests; the pay-page
                                    // path uses tempGoUrl right away instead.
                                    if (!isPayPage) {
                                        goUrl = tempGoUrl;
                                    }
                                    // command is a JSON string nested inside the body and must be
                                    // parsed again; a missing Action, Data or ChargingType key, or
                                    // a command that is not an object, throws and ends in the
                                    // generic error toast.
                                    JSONTokener parser = new JSONTokener(bodyObject.optString("command"));
                                    JSONObject order = (JSONObject) parser.nextValue();
                                    String action = order.getString("Action");
                                    JSONObject jsonData = order.getJSONObject("Data");
                                    String type = jsonData.getString("ChargingType");
                                    pendingBookId = type; //在这里临时保存充值类型

                                    // Types other than alipay and weixin fall through to the
                                    // return without a toast, having only saved the type.
                                    if (type.equalsIgnoreCase("alipay") || type.equalsIgnoreCase("weixin")) {
                                        JSONObject json = jsonData.getJSONObject("Charging");
                                        FeeBase fee = null;
                                        if (type.equalsIgnoreCase("alipay")) {
                                            fee = new FeeZhiFuBao3();
                                        } else if (type.equalsIgnoreCase("weixin")) {
                                            fee = new FeeWeixin();
                                        }

                                        // On the pay page, a weixin appToPay command goes to
                                        // PayWebHelper and opens the fee page without running a
                                        // FeeBase.
                                        if ("appToPay".equalsIgnoreCase(action) && isPayPage && type.equalsIgnoreCase("weixin")) {
                                            PayWebHelper.payWeixin(jsonData);
                                            APP.hideProgressDialog();
                                            ActivityFee.openFee(getActivity(), tempGoUrl);
                                            return;
                                        }

                                        // If initFormJson rejects the Charging object, nothing
                                        // further happens and no toast appears.
                                        if (fee != null && fee.initFormJson(json)) {
                                            fee.mFeePurpose = 2;
                                            fee.showSMSProgressDialog(APP.getString(R.string.dealing_tip));
                                            fee.exec();
                                            if (isPayPage) {
                                                ActivityFee.openFee(getActivity(), tempGoUrl);
                                            } else {
                                                actionCount = count;
                                            }
                                        }
                                    }
                                    return;
                                }
                            }
                            String msg = object.optString("msg");
                            if (TextUtils.isEmpty(msg)) msg = APP.getString(R.string.online_net_error_tip);
                            APP.showToast(msg);
                        } catch (Exception e) {
                            APP.showToast(APP.getString(R.string.online_net_error_tip));
                        }
                        break;
                }
            }
        });

        // The key is appended with "&", so shortUrl is expected to already carry a query part.
        String url = shortUrl + "&rechargeKey=" + shortUrlKey;
        url = URL.appendURLParam(url);
        ch.getUrlString(url);
    }
    /**
     * With no layout core, the static flag is left unchanged and nothing reloads.
     */
    private void reloadPage() {
        if (mLayoutCore == null) {
            return;
        }
        isReloadPage = true;
        mLayoutCore.reloadPage();
    }

    /**
     * Removes the patch page at the given index rather than the current one, then marks adShowing
     * and refreshes the same way removePatchAndRefresh does.
     */
    private void removePatchPage(int postion) {
        adShowing = true;

        mLayoutCore.removePatchPage(postion);
        mLayoutCore.onRefreshPage(true);
    }

    /**
     * The work is posted to the UI thread because views can only be detached there; the pending
     * hide runnable is cancelled first so it cannot act on a tips view that is already removed.
     */
    private void removeTtsViews() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hideTipRunnable != null && getHandler() != null) {
                    getHandler().removeCallbacks(hideTipRunnable);
                }
                // The tips view is detached only when it has a parent, so repeated calls are
                // harmless.
                if (ttsDoubleClickTips != null && ttsDoubleClickTips.getParent() != null) {
                    ViewGroup parent = (ViewGroup) ttsDoubleClickTips.getParent();
                    parent.removeView(ttsDoubleClickTips);
                }
            }
        });
    }

    /**
     * A null configChanger stops everything; if there is no handler, the restyling block is
     * skipped but MineRely and the broadcast still run, and even with a handler they run before
     * the posted block.
     */
    private void applyThemeChange(String skinPackagePath) {
        if (configChanger == null) {
            return;
        }
        if (getHandler() != null) {
            getHandler().post(() -> {
                AdUtil.onThemeChangeAd(bannerAdView, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);
                AdUtil.onThemeChangeAd(adView3, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);
                AdUtil.onThemeChangeAd(authorAdView, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);
                AdUtil.onThemeChangeAd(floatAdView, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);
                AdUtil.onThemeChangeAd(lannoRiaView, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);
                AdUtil.onThemeChangeAd(readEndAdView, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);
                AdUtil.onThemeChangeAd(adView2, skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);

                // When ads are disabled, the activity rebuilds its ad layout instead of restyling
                // adPresenter2.
                if (ac.isAdDisabled()) {
                    ac.refreshAdLayout();
                } else {
                    if (adPresenter2 != null) {
                        adPresenter2.updateTheme(getBackgroundTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
                    }
                }

                if (adPresenter2 != null)
                    adPresenter2.updateTheme(getBackgroundTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));

                // The night flag is read from the general config when the block runs, not when it
                // is posted, so a later toggle before it runs is picked up.
                if (withdrawReminderAdItem != null) {
                    withdrawReminderAdItem.setColorByNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }

                if (commentChapter != null) {
                    commentChapter.onThemeChanged();
                }
                if (chapFooter != null) {
                    chapFooter.setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (chapFooterController != null) {
                    chapFooterController.setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (thirtyTaskView != null) {
                    thirtyTaskView.setNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }

                if(improveActiveAdItem != null){
                    improveActiveAdItem.setColorByNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }

                if (chapFooterHelper != null) {
                    chapFooterHelper.applyNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                }
                if (authorAcknowledgementsItem != null) {
                    authorAcknowledgementsItem.onThemeChange();
                }

                // Only the order view for the current chapter is restyled, and a weak reference
                // that has been cleared is skipped.
                if (orderViewCache != null) {
                    WeakReference<OrderView> reference = orderViewCache.get(currentChapterIndex2);
                    if (reference != null) {

                        OrderView order = reference.get();
                        if (order != null) {
                            order.updateTheme(getBackgroundTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
                        }
                    }
                }
            });
        }

        MineRely.onReadPageThemeChange(skinPackagePath, configChanger.getRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName);

        // Other components learn of the change through a local broadcast carrying the bundle from
        // MineRely, which is sent after MineRely has been notified.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("dj.action.read.page.theme.change");
        broadcastIntent.putExtras(MineRely.getReadPageThemeBundle());
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * An empty URL from the manager makes this do nothing; otherwise the book id, book name,
     * chapter number and chapter name are added, followed by the common URL parameters, before the
     * page opens.
     */
    final void openGiftRewards() {
        String url = mGiftRewardsManager.getGirtRewardsUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String giftRewardsPath = GiftRewardsUtils.Companion.appendGiftRewardsUrl(url,
                getBookIdText(), getBookName(), String.valueOf(getChapterNumber()),
                getCurChapterName());
        url = URL.appendURLParam(giftRewardsPath);
        GiftRewardsUtils.Companion.openGiftRewardsPage(getActivity(), url);
    }

    private void removeReturnToTtsView(){
          // dismiss is called only while the view is attached, so calling this again after it
          // closes does nothing.
          if(ttsReturnView !=null && ttsReturnView.getParent()!=null){
            ttsReturnView.dismiss();
          }
    }

}
