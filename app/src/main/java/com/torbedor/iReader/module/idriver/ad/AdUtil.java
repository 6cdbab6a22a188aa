/*
 * Wraps each exchange with the ad module in a small static method. Each method builds a Bundle
 * whose "transact_command" names the request, adds its arguments under fixed keys, and sends it
 * either to the module's AdProxy (from ProxyFactory unless the caller passes one) or to one ad
 * slot's IAdView. Questions go through ask, which turns a missing proxy, slot or reply into an
 * empty Bundle, so each getter falls back to its own default; notifications go through tell and
 * drop the reply. Answers that come later, such as the ad wall's, arrive through a Callback. The
 * time-format and day-counter helpers at the end need no module and keep per-day values in
 * SPHelperTemp as "yyyyMMdd,value".
 */
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.read.ui.bean.AdExtraData;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Core.RenderConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The host's helpers around the ad module: each ad question goes to the module as a
 * "transact_command" Bundle through AdProxy or the slot's IAdView, and an empty reply (no module,
 * no ad view) reads as "no ad". Day counters and day events are the host's own, kept per day.
 */
public class AdUtil {

    /**
     * The key that every command bundle carries to name its request.
     */
    public static final String TRANSACT_COMMAND = "transact_command";

    public interface GlobalDialogAdJudgeListener {
        /**
         * canShow is false whenever ad is null.
         */
        void judgeCanShow(boolean canShow, IAdView ad);
    }

    public interface GlobalDialogAdListener {
        void onDismiss(IAdView adView);

        void onShow(IAdView adView);
    }

    // ---------------------------------------------------------------- module questions

    private static Bundle command(String command) {
        // Every command starts from a fresh Bundle, so no arguments carry over between calls.
        Bundle bundle = new Bundle();
        bundle.putString(TRANSACT_COMMAND, command);
        return bundle;
    }

    private static Bundle ask(AdProxy proxy, Bundle bundle, Callback callback) {
        // No proxy and a null reply both become an empty Bundle, so every getBoolean, getInt or
        // getString below returns the default passed to it, for example false for "is_show_ad".
        Bundle reply = proxy == null ? null : proxy.transact(bundle, callback);
        return reply == null ? new Bundle() : reply;
    }

    private static Bundle ask(Bundle bundle) {
        // Uses the proxy from ProxyFactory with no callback, for the synchronous questions that
        // need only the returned Bundle.
        return ask(ProxyFactory.createProxy(AdProxy.class), bundle, null);
    }

    private static Bundle ask(IAdView adView, Bundle bundle) {
        // The same empty-Bundle fallback as for the proxy, for questions put to a single ad slot.
        Bundle reply = adView == null ? null : adView.transact(bundle, null);
        return reply == null ? new Bundle() : reply;
    }

    /**
     * For notifications only: any reply is ignored, and a null slot makes the call do nothing.
     */
    private static void tell(IAdView adView, Bundle bundle) {
        if (adView != null) {
            adView.transact(bundle, null);
        }
    }

    /** The server's switch for one ad SDK (a platform key such as "CSJ"); on unless switched off. */
    public static boolean canInitAdSdk(String platform) {
        Bundle bundle = command("can_init_ad_sdk");
        bundle.putString("platform", platform);
        // Defaults to true, so with no module or no answer the SDK still initialises; only an
        // explicit false from the module turns it off.
        return ask(bundle).getBoolean("can_init_ad_sdk", true);
    }

    /** The app id the server gives for a platform, or the given default. */
    public static String getSDKAppId(String platform, String defaultAppId) {
        Bundle bundle = command("get_sdk_app_id");
        bundle.putString("platform", platform);
        String appId = ask(bundle).getString("sdk_app_id");
        // A missing id and an empty id both fall back, so a reply without "sdk_app_id" returns
        // defaultAppId unchanged.
        return appId == null || appId.length() == 0 ? defaultAppId : appId;
    }

    public static void initCYSDK(AdProxy proxy) {
        ask(proxy, command("init_cy_sdk"), null);
    }

    public static boolean isShowAd(AdProxy proxy, String adKey) {
        Bundle bundle = command("is_show_ad");
        bundle.putString("ad_key", adKey);
        // Unlike canInitAdSdk this defaults to false, so with no module no ad shows.
        return ask(proxy, bundle, null).getBoolean("is_show_ad", false);
    }

    public static String getAdTactic(AdProxy proxy, String adKey) {
        Bundle bundle = command("get_ad_tactic");
        bundle.putString("ad_key", adKey);
        // Null when the module gives no tactic.
        return ask(proxy, bundle, null).getString("ad_tactic");
    }

    public static boolean isShowPageAd(AdProxy proxy, String adKey, int viewType, long todayReadDuration) {
        Bundle bundle = command("is_show_page_ad");
        bundle.putString("ad_key", adKey);
        bundle.putInt("view_type", viewType);
        // The day's reading time goes under "read_time" for the module's page-ad decision.
        bundle.putLong("read_time", todayReadDuration);
        return ask(proxy, bundle, null).getBoolean("is_show_ad", false);
    }

    public static boolean isShowAdByNewBookProtect(AdProxy proxy, String adKey, int bookId, long reportedDuration,
                                                   long bookTodayReadDuration) {
        Bundle bundle = command("is_show_ad_new_book_protect");
        bundle.putString("ad_key", adKey);
        bundle.putInt("book_id", bookId);
        bundle.putLong("reported_duration", reportedDuration);
        bundle.putLong("book_read_time", bookTodayReadDuration);
        return ask(proxy, bundle, null).getBoolean("is_show_ad", false);
    }

    public static boolean isShowAdPageByFinalPage(AdProxy proxy) {
        return ask(proxy, command("is_show_ad_by_final_page"), null).getBoolean("is_show_ad", false);
    }

    public static void setNoLoadAdReason(AdProxy proxy, String adKey, int reason) {
        Bundle bundle = command("set_no_load_ad_reason");
        bundle.putString("ad_key", adKey);
        bundle.putInt("reason", reason);
        ask(proxy, bundle, null);
    }

    public static void setNoAdTime(AdProxy proxy, long time, String from) {
        Bundle bundle = command("set_no_ad_time");
        bundle.putLong("no_ad_time", time);
        bundle.putString("from", from);
        ask(proxy, bundle, null);
    }

    public static void onDestroyActivityBookBrowser(AdProxy proxy, int activityHash) {
        Bundle bundle = command("on_destroy_book_browser");
        bundle.putInt("activity_hash", activityHash);
        ask(proxy, bundle, null);
    }

    /**
     * Answers false, meaning ads are not prevented, when the module is absent.
     */
    public static boolean isPreventAd() {
        return ask(command("is_prevent_ad")).getBoolean("is_prevent_ad", false);
    }

    public static boolean isCSJEcommerce() {
        return ask(command("is_csj_ecommerce")).getBoolean("is_csj_ecommerce", false);
    }

    public static boolean needForbiddenAdInSevenDays() {
        return ask(command("need_forbidden_ad_in_seven_days")).getBoolean("need_forbidden", false);
    }

    public static boolean isInNoAdTime() {
        // Only the all-ads time counts here; page-only ad-free time, under
        // "param_no_ad_time_page", does not. A missing module gives 0, so the answer is false.
        return getNoAdTimeInfo().getLong("param_no_ad_time_all", 0) > 0;
    }

    /** Ad-free time left: "param_no_ad_time_all" (all ads) and "param_no_ad_time_page" (page ads), ms. */
    public static Bundle getNoAdTimeInfo() {
        return ask(command("get_no_ad_time_info"));
    }

    public static Bundle getExemptAdTimeInfo() {
        return ask(command("get_exempt_ad_time_info"));
    }

    public static Bundle getContinueWatchVideoForAdTimeInfo() {
        return ask(command("get_continue_watch_video_info"));
    }

    public static Bundle getVideoPageTactic() {
        return ask(command("get_video_page_tactic"));
    }

    public static Bundle getReadEndParam() {
        return ask(command("get_read_end_param"));
    }

    public static Bundle getMallRedDotTractic() {
        return ask(command("get_mall_red_dot_tactic"));
    }

    public static Bundle getShowActiveIncentiveAdVideoDialogConfig(int type, String position, String name) {
        Bundle bundle = command("get_active_incentive_video_dialog_config");
        bundle.putInt("type", type);
        bundle.putString("position", position);
        bundle.putString("name", name);
        return ask(bundle);
    }

    public static HashMap<String, String> getOperateFloatMapParams() {
        Bundle reply = ask(command("get_operate_float_params"));
        // Copies each non-null reply value as its String.valueOf text, whatever its Bundle type;
        // for example, an int 3 becomes "3".
        HashMap<String, String> params = new HashMap<>();
        for (String key : reply.keySet()) {
            Object value = reply.get(key);
            if (value != null) {
                params.put(key, String.valueOf(value));
            }
        }
        // An empty reply gives null, not an empty map, so callers must check for null.
        return params.isEmpty() ? null : params;
    }

    public static int getVideoTotalRemainCount() {
        return ask(command("get_video_total_remain_count")).getInt("remain_count", 0);
    }

    public static String getExemptAdTimeEnterText() {
        // An empty string, not null, when the module gives no text.
        return ask(command("get_exempt_ad_time_enter_text")).getString("enter_text", "");
    }

    /**
     * Both overloads of updateNoAdTime send the same command and differ only in their keys: this
     * one sends a tick, the other sends the two remaining times.
     */
    public static void updateNoAdTime(long tickTime) {
        Bundle bundle = command("update_no_ad_time");
        bundle.putLong("tick_time", tickTime);
        ask(bundle);
    }

    public static void updateNoAdTimeNew(long tickTime) {
        Bundle bundle = command("update_no_ad_time_new");
        bundle.putLong("tick_time", tickTime);
        ask(bundle);
    }

    public static void updateNoAdTime(boolean consumeByRead, long allAdFreeTime, long pageAdFreeTime) {
        Bundle bundle = command("update_no_ad_time");
        bundle.putBoolean("consume_by_read", consumeByRead);
        bundle.putLong("param_no_ad_time", allAdFreeTime);
        bundle.putLong("param_no_ad_time_page", pageAdFreeTime);
        ask(bundle);
    }

    public static void updateNoAdTimeDialogTitle(String from) {
        Bundle bundle = command("update_no_ad_time_dialog_title");
        bundle.putString("from", from);
        ask(bundle);
    }

    /**
     * The module's ad-free dialog. adDialogFlag is the reader's own flag, which it hands on where
     * it is off too (its entry, shown only then, asks for the dialog with it), so no gate.
     */
    public static void showNoAdTimeDialog(boolean adDialogFlag, String dialogType, String bookId, String title) {
        Bundle bundle = command("show_no_ad_time_dialog");
        bundle.putString("dialog_type", dialogType);
        bundle.putString("book_id", bookId);
        bundle.putString("title", title);
        ask(bundle);
    }

    public static void showNoAdTimeDialogNew(String bookId) {
        Bundle bundle = command("show_no_ad_time_dialog_new");
        bundle.putString("book_id", bookId);
        ask(bundle);
    }

    public static void updateOrShowContinueWatchVideoDialog(String bookId, Bundle data) {
        Bundle bundle = command("update_or_show_continue_watch_video_dialog");
        bundle.putString("book_id", bookId);
        bundle.putBundle("data", data);
        ask(bundle);
    }

    public static void dismissCurDialog() {
        // Sent through the proxy; any reply is unused.
        ask(command("dismiss_cur_dialog"));
    }

    public static void sendNoPopTipWindowMsg() {
        ask(command("no_pop_tip_window"));
    }

    public static void recordMisTouchGiftTimePopInfo() {
        ask(command("record_mis_touch_gift_time_pop"));
    }

    /** Asks the module whether the ad wall may open for this entrance; the answer comes in the callback. */
    public static void judgeShowAdWall(String entrance, Callback callback) {
        Bundle bundle = command("judge_show_ad_wall");
        bundle.putString("entrance", entrance);
        // The returned Bundle is dropped, so the answer reaches the caller only through callback.
        ask(ProxyFactory.createProxy(AdProxy.class), bundle, callback);
    }

    public static void startAdWall(String entrance, Bundle params, Callback callback) {
        Bundle bundle = command("start_ad_wall");
        bundle.putString("entrance", entrance);
        // Params are nested under their own key instead of merged, so they cannot clash with the
        // command's keys.
        if (params != null) {
            bundle.putBundle("params", params);
        }
        ask(ProxyFactory.createProxy(AdProxy.class), bundle, callback);
    }

    /** Minutes the ad wall rewards, from its reply. */
    public static int getAdWallRewardCount(Bundle reply) {
        // A null reply and a missing key both give 0 minutes.
        return reply == null ? 0 : reply.getInt("ad_wall_reward_count", 0);
    }

    public static String getAdWallText(String entrance, Bundle reply) {
        String text = reply == null ? null : reply.getString("ad_wall_text");
        // Never null: missing text becomes "".
        return text == null ? "" : text;
    }

    /** Asks for the global dialog ad; with no module there is none to show. */
    public static void isCanShowGlobalDialogAd(Activity activity, GlobalDialogAdJudgeListener listener) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        // No proxy means no slot; "GLOBAL_DIALOG" is the slot key asked for.
        IAdView ad = proxy == null ? null : proxy.getAdView(activity, "GLOBAL_DIALOG");
        // The module is asked only when a slot exists, because the && skips the transact
        // otherwise.
        boolean canShow = ad != null && ask(ad, command("is_can_show_global_dialog_ad")).getBoolean("can_show", false);
        // The listener hears the answer even when it is false for lack of a module or slot, and it
        // is called before this method returns.
        if (listener != null) {
            listener.judgeCanShow(canShow, ad);
        }
    }

    /**
     * Shows the global dialog ad; the module's replies tell the listener of its show ("shown" true)
     * and of its dismiss. With no ad view nothing shows, and the listener hears the dismiss.
     */
    public static void showGlobalAdDialogAd(IAdView ad, Activity activity, int goldNum, String from,
                                            GlobalDialogAdListener listener) {
        // The bundle is built first but sent only when an ad view exists.
        Bundle bundle = command("show_global_dialog_ad");
        bundle.putInt("gold_num", goldNum);
        bundle.putString("from", from);
        // With no ad view the listener gets onDismiss(null) at once, so a caller waiting for the
        // dismiss still hears it.
        if (ad == null) {
            if (listener != null) {
                listener.onDismiss(null);
            }
            return;
        }
        // Without a listener no callback is passed, which is why the callback can use listener
        // without a null check.
        ad.transact(bundle, listener == null ? null : new Callback() {
            @Override
            public void onReply(Bundle reply, Object... objects) {
                // A null reply, or "shown" false or missing, counts as a dismiss; only an explicit
                // true reports the show.
                if (reply != null && reply.getBoolean("shown", false)) {
                    listener.onShow(ad);
                } else {
                    listener.onDismiss(ad);
                }
            }
        });
    }

    // ---------------------------------------------------------------- ad slot views

    public static void setLifecycle(IAdView adView, String lifecycle) {
        // Same as the three-argument form with no extras.
        setLifecycle(adView, null, lifecycle);
    }

    public static void setLifecycle(IAdView adView, Bundle extras, String lifecycle) {
        Bundle bundle = command("set_lifecycle");
        if (extras != null) {
            // Extras go in first, so the "lifecycle" written after them wins over an extras key of
            // the same name.
            bundle.putAll(extras);
        }
        bundle.putString("lifecycle", lifecycle);
        tell(adView, bundle);
    }

    /** Tells the slot the reading theme changed: the skin, the page's colours and the theme's name. */
    public static void onThemeChangeAd(IAdView adView, String skinPath, RenderConfig renderConfig, String themeName) {
        Bundle bundle = command("on_theme_change");
        bundle.putString("skin_path", skinPath);
        bundle.putString("theme_name", themeName);
        if (renderConfig != null) {
            // Without a render config the slot gets no "bg_color" key at all, rather than a
            // default colour.
            bundle.putInt("bg_color", renderConfig.getBgColor());
        }
        tell(adView, bundle);
    }

    public static void setPageResume(IAdView adView, boolean resume) {
        Bundle bundle = command("set_page_resume");
        bundle.putBoolean("resume", resume);
        tell(adView, bundle);
    }

    public static void addChildAdView(IAdView adView, String childKey) {
        Bundle bundle = command("add_child_ad_view");
        bundle.putString("ad_key", childKey);
        tell(adView, bundle);
    }

    public static void setVideoCallback(IAdView adView, Callback callback) {
        if (adView != null) {
            // The slot receives the callback for its video events, so transact is called directly
            // instead of through tell; a null slot registers nothing.
            adView.transact(command("set_video_callback"), callback);
        }
    }

    public static void showReadPageAd(IAdView adView, Bundle params) {
        Bundle bundle = command("show_read_page_ad");
        if (params != null) {
            bundle.putAll(params);
        }
        tell(adView, bundle);
    }

    public static void hideReadPageAd(IAdView adView, Bundle params) {
        Bundle bundle = command("hide_read_page_ad");
        if (params != null) {
            bundle.putAll(params);
        }
        tell(adView, bundle);
    }

    public static boolean isShowReadPageAd(IAdView adView, Bundle params) {
        // Works in two steps: readPageAdReply fetches the slot's reply, then the Bundle overload
        // reads "is_show_ad" from it, false when absent.
        return isShowReadPageAd(readPageAdReply(adView, params));
    }

    /** The slot's answer for the page: whether it shows an ad and the engine items it wants. */
    public static Bundle readPageAdReply(IAdView adView, Bundle params) {
        Bundle bundle = command("is_show_read_page_ad");
        if (params != null) {
            // params, such as a bundle from getReadPageAdBundle, are merged flat into the command
            // bundle.
            bundle.putAll(params);
        }
        return ask(adView, bundle);
    }

    public static boolean isShowReadPageAd(Bundle reply) {
        return reply != null && reply.getBoolean("is_show_ad", false);
    }

    /** The page turned: the slot hears from where to where, and the items the engine holds. */
    public static void noticeAdPageChanged(IAdView adView, boolean forward, int fromChapter, int fromPage, int toChapter,
                                           int toPage, int screenStyle, Boolean htmlPage, String chapterName, Bundle extras,
                                           Object[] adItems) {
        Bundle bundle = command("notice_page_changed");
        if (extras != null) {
            // Extras go in before the page fields, so each explicit field replaces an extras entry
            // of the same name.
            bundle.putAll(extras);
        }
        bundle.putBoolean("is_forward", forward);
        bundle.putInt("from_chapter", fromChapter);
        bundle.putInt("from_page", fromPage);
        bundle.putInt("to_chapter", toChapter);
        bundle.putInt("to_page", toPage);
        bundle.putInt("screen_style", screenStyle);
        // A null Boolean counts as not an HTML page.
        bundle.putBoolean("is_html_page", htmlPage != null && htmlPage);
        bundle.putString("chapter_name", chapterName);
        // Only the number of engine items is sent, 0 for null; the items themselves stay in the
        // host.
        bundle.putInt("ad_item_count", adItems == null ? 0 : adItems.length);
        tell(adView, bundle);
    }

    /** The page ad shows only where the module said so and no ad-free time runs. */
    public static boolean isShowReadPageAd(boolean moduleSaysShow) {
        // The && makes the module round trip only when the module has already said show; running
        // ad-free time then vetoes the ad.
        return moduleSaysShow && !isInNoAdTime();
    }

    public static boolean isLoadReadPageAd(IAdView adView, Bundle params) {
        Bundle bundle = command("is_load_read_page_ad");
        if (params != null) {
            bundle.putAll(params);
        }
        return ask(adView, bundle).getBoolean("is_load_ad", false);
    }

    public static void loadReadPageAd(IAdView adView) {
        if (adView != null) {
            // Loading is a direct method on the slot, not a command bundle; a null slot loads
            // nothing.
            adView.loadAd();
        }
    }

    public static boolean isShowing(IAdView adView) {
        return ask(adView, command("is_showing")).getBoolean("is_showing", false);
    }

    public static boolean checkAdIsShow(IAdView adView) {
        return isShowing(adView);
    }

    public static boolean isLockPage(IAdView adView, Bundle params) {
        Bundle bundle = command("is_lock_page");
        if (params != null) {
            bundle.putAll(params);
        }
        // False, meaning the page is not locked, when there is no slot or no answer.
        return ask(adView, bundle).getBoolean("is_lock_page", false);
    }

    public static int getAdHeight(IAdView adView, int defaultValue) {
        // The int and float overloads read the same key with typed getters; Bundle returns the
        // given default when the key is missing or holds the other type.
        return ask(adView, command("get_ad_height")).getInt("ad_height", defaultValue);
    }

    public static float getAdHeight(IAdView adView, float defaultValue) {
        return ask(adView, command("get_ad_height")).getFloat("ad_height", defaultValue);
    }

    public static void onPageHide(IAdView adView, Bundle params) {
        Bundle bundle = command("on_page_hide");
        if (params != null) {
            bundle.putAll(params);
        }
        tell(adView, bundle);
    }

    public static void resetChangePageCount(IAdView adView, String adKey) {
        Bundle bundle = command("reset_change_page_count");
        bundle.putString("ad_key", adKey);
        tell(adView, bundle);
    }

    public static void readEndShowStatusChange(IAdView adView, int adState, int show) {
        Bundle bundle = command("read_end_show_status_change");
        bundle.putInt("ad_state", adState);
        bundle.putInt("show", show);
        tell(adView, bundle);
    }

    public static void registerAdViewForInteraction(IAdView adView, Bundle params) {
        Bundle bundle = command("register_ad_view_for_interaction");
        if (params != null) {
            bundle.putAll(params);
        }
        tell(adView, bundle);
    }

    public static void setBDRequestParam(IAdView adView, String param) {
        Bundle bundle = command("set_bd_request_param");
        bundle.putString("bd_request_param", param);
        tell(adView, bundle);
    }

    /** The reader's details for the ad request (the shelf's books, the author, whether the book goes on). */
    public static void setBDRequestParam(IAdView adView, AdExtraData param) {
        // Sends the data as fastjson JSON text through the String overload; null data sends a null
        // param.
        setBDRequestParam(adView, param == null ? null : JSON.toJSONString(param));
    }

    public static void OnShowVipExpiredDialog(IAdView adView, String adKey) {
        Bundle bundle = command("show_vip_expired_dialog");
        bundle.putString("ad_key", adKey);
        tell(adView, bundle);
    }

    public static void transactLoginResult(IAdView adView, boolean success) {
        Bundle bundle = command("login_result");
        bundle.putBoolean("success", success);
        tell(adView, bundle);
    }

    public static boolean onBookAddedShelf(IAdView adView, int bookId, boolean success) {
        Bundle bundle = command("on_book_added_shelf");
        bundle.putInt("book_id", bookId);
        bundle.putBoolean("success", success);
        // "handled" defaults to false, which also covers the case of no slot.
        return ask(adView, bundle).getBoolean("handled", false);
    }

    public static boolean isChapterRecBook(IAdView adView, int bookId) {
        Bundle bundle = command("is_chapter_rec_book");
        bundle.putInt("book_id", bookId);
        return ask(adView, bundle).getBoolean("is_chapter_rec_book", false);
    }

    public static boolean isVideoAd(IAdView adView, int adId, int adDataSourceType) {
        Bundle bundle = command("is_video_ad");
        bundle.putInt("ad_id", adId);
        bundle.putInt("ad_data_source_type", adDataSourceType);
        return ask(adView, bundle).getBoolean("is_video_ad", false);
    }

    /** Draws the video ad's current frame; false while there is none. */
    public static boolean drawVideoBitmap(Canvas canvas, IAdView adView, int adId, int adDataSourceType) {
        // Makes two round trips in order: the slot is first asked whether this ad id and source is
        // a video ad, and only then told to draw. A null slot or a non-video ad returns false
        // without sending the draw command.
        return adView != null && isVideoAd(adView, adId, adDataSourceType)
                && ask(adView, command("draw_video_bitmap")).getBoolean("drawn", false);
    }

    public static int[] getJNIAdItemIdArray(Bundle bundle) {
        int[] ids = bundle == null ? null : bundle.getIntArray("jni_ad_item_ids");
        // An empty array instead of null, so callers can loop over the result without a check.
        return ids == null ? new int[0] : ids;
    }

    public static int[] getJNIAdItemAdViewIdArray(Bundle bundle) {
        int[] ids = bundle == null ? null : bundle.getIntArray("jni_ad_item_ad_view_ids");
        return ids == null ? new int[0] : ids;
    }

    public static void jNIAdItemDestroy(IAdView adView, Bundle params) {
        Bundle bundle = command("jni_ad_item_destroy");
        if (params != null) {
            bundle.putAll(params);
        }
        tell(adView, bundle);
    }

    /** The reading state the read-page ads are decided on, as the ad module reads it. */
    public static Bundle getReadPageAdBundle(boolean isInPageLoading, boolean isInLatestPage, boolean isInFailPage,
                                             String bookPath, String bookName, int curChapter, int curPercent,
                                             int curOffset, int pageFlag, int pageNumber, boolean isScrollReading,
                                             boolean isSoundButtonShow, boolean isGuideShow, long bookTodayReadTime,
                                             long curTodayReadTime, boolean isAdLimit, boolean chapterChanged,
                                             boolean isFreeWithStoreInfo, Long bookTotalTime, float readProgress,
                                             float chapterProgress, boolean isAdOpen) {
        // Carries no command key: callers merge this argument set into commands such as
        // is_show_read_page_ad.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_page_loading", isInPageLoading);
        bundle.putBoolean("is_latest_page", isInLatestPage);
        bundle.putBoolean("is_fail_page", isInFailPage);
        bundle.putString("book_path", bookPath);
        bundle.putString("book_name", bookName);
        bundle.putInt("chapter", curChapter);
        bundle.putInt("percent", curPercent);
        bundle.putInt("offset", curOffset);
        bundle.putInt("page_flag", pageFlag);
        bundle.putInt("page_number", pageNumber);
        bundle.putBoolean("is_scroll_reading", isScrollReading);
        bundle.putBoolean("is_sound_button_show", isSoundButtonShow);
        bundle.putBoolean("is_guide_show", isGuideShow);
        bundle.putLong("book_today_read_time", bookTodayReadTime);
        bundle.putLong("today_read_time", curTodayReadTime);
        bundle.putBoolean("is_ad_limit", isAdLimit);
        bundle.putBoolean("chapter_changed", chapterChanged);
        bundle.putBoolean("is_free_with_store_info", isFreeWithStoreInfo);
        // A null total time is sent as 0.
        bundle.putLong("book_total_time", bookTotalTime == null ? 0 : bookTotalTime);
        bundle.putFloat("read_progress", readProgress);
        bundle.putFloat("chapter_progress", chapterProgress);
        bundle.putBoolean("is_ad_open", isAdOpen);
        return bundle;
    }

    public static void setChapterEndRecBookConfig(IAdView adView, String adKey, String feeInfo) {
        Bundle bundle = command("set_chapter_end_rec_book_config");
        bundle.putString("ad_key", adKey);
        bundle.putString("fee_info", feeInfo);
        tell(adView, bundle);
    }

    public static void transactPayResult(IAdView adView, String orderId, boolean success, String type, int actionCount) {
        Bundle bundle = command("pay_result");
        bundle.putString("order_id", orderId);
        bundle.putBoolean("success", success);
        bundle.putString("type", type);
        bundle.putInt("action_count", actionCount);
        tell(adView, bundle);
    }

    public static void setChapterEndAddChapterRecBook(boolean isPageUp) {
        Bundle bundle = command("set_chapter_end_add_chapter_rec_book");
        bundle.putBoolean("is_page_up", isPageUp);
        ask(bundle);
    }

    public static void printParam(Bundle bundle) {
        // Logs only in a debuggable build, one line per key.
        if (bundle != null && isDebug()) {
            for (String key : bundle.keySet()) {
                android.util.Log.i("AdUtil", key + "=" + bundle.get(key));
            }
        }
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean isDebug() {
        Context context = IreaderApplication.getInstance();
        // Reads FLAG_DEBUGGABLE from the running app's own info; with no application instance the
        // answer is false.
        return context != null && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getJavaStackTrace() {
        StringBuilder sb = new StringBuilder();
        // The trace starts from the current thread's frames, so getStackTrace and this method come
        // first.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            sb.append(element.toString()).append('\n');
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- time texts

    /** "HH:mm:ss" of a duration in ms. */
    public static String getTimeFormat(long millis) {
        // Drops the sub-second part and clamps negative durations to 0. For example, 3725000 ms is
        // 3725 s, which gives 01:02:05.
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "mm:ss" of a duration in ms, minutes counting past the hour. */
    public static String getTimeFormat2(long millis) {
        long seconds = Math.max(0, millis / 1000);
        // Minutes do not wrap at 60, so 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A duration in ms as words, leaving out zero parts: "1小时5分钟", "30分钟", "20秒". */
    public static String getTimeFormatNoZero(long millis) {
        // Each of hours, minutes and seconds gets its unit only when nonzero. For example, 3605000
        // ms gives hours 1, minutes 0 and seconds 5, so the minutes part is left out.
        long seconds = Math.max(0, millis / 1000);
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        if (m > 0) {
            sb.append(m).append("分钟");
        }
        // A zero duration would otherwise give "", so the seconds part is written even when it is
        // 0.
        if (s > 0 || sb.length() == 0) {
            sb.append(s).append("秒");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- day counters and events

    /** The calendar day of a time, "yyyyMMdd". */
    public static String getDate(long time) {
        // A new formatter is made on each call, so none is shared between threads. It uses the
        // default time zone, and Locale.US keeps the digits ASCII, so stored day keys compare as
        // equal strings.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    private static String today() {
        // Today in the device's current time, the day part of every stored value.
        return getDate(System.currentTimeMillis());
    }

    /** Today's count from a stored "day,count" value; 0 when it was stored on another day. */
    public static int getCountByTodayCount(String stored) {
        // A null value counts as no count today.
        if (stored == null) {
            return 0;
        }
        int comma = stored.indexOf(',');
        // A value with no comma, or one stored on another day, counts as 0; this is what resets
        // each counter when a new day starts.
        if (comma < 0 || !today().equals(stored.substring(0, comma))) {
            return 0;
        }
        try {
            // The part after the comma must parse as an int; anything else, such as an empty
            // string, gives 0 instead of throwing.
            return Integer.parseInt(stored.substring(comma + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getTodayCount(String key) {
        // An unset key reads as "", which has no comma and so gives 0.
        return getCountByTodayCount(SPHelperTemp.getInstance().getString(key, ""));
    }

    /** Counts one more today. */
    public static void setTodayCount(String key) {
        // Reads then writes. A value from an earlier day reads as 0, so the first count of a day
        // is 1.
        setTodayCount(key, getTodayCount(key) + 1);
    }

    public static void setTodayCount(String key, int count) {
        // Stored as "yyyyMMdd,count", the form that getCountByTodayCount parses.
        SPHelperTemp.getInstance().setString(key, today() + "," + count);
    }

    /** The value stored today under key, or "" when it was stored on another day. */
    public static String getTodayEvent(String key) {
        String stored = SPHelperTemp.getInstance().getString(key, "");
        // Splits at the first comma only, so a value that itself holds commas comes back whole.
        int comma = stored.indexOf(',');
        if (comma < 0 || !today().equals(stored.substring(0, comma))) {
            return "";
        }
        return stored.substring(comma + 1);
    }

    public static void setTodayEvent(String key, String value) {
        // A null value is stored as "", so getTodayEvent returns "" for it, the same as for no
        // event.
        SPHelperTemp.getInstance().setString(key, today() + "," + (value == null ? "" : value));
    }
}
