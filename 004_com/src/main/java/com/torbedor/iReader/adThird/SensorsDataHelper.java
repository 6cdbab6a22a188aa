/*
 * Builds analytics events and sends them through the SensorsDataAPI singleton. It also keeps the
 * page context those events carry. A static Bundle, sharedBundle, holds the current page and
 * page_type plus the from_page and from_page_type the current page was reached from.
 * updateReferrerBundle and updatePageInfo shift the current pair into the from pair when a new
 * page arrives, and trackEvent2 fills those four fields into events before sending. initSensors
 * sets up the SDK, a session id, the stored login and the common properties. Launch-stage events
 * tracked while no account user name is known are also copied into pendingEvents until
 * uploadCachedEvents replays them.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.analytics.listener.SAEventListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.P7Util;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.NotificationSetUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataHelper {

    /**
     * The public constants are property keys, event names and fixed Chinese labels that callers
     * put into event JSON. Several share one value, for example clickWindow and clickWindowSecond,
     * or getBookshelfContent and getBookshelfContent2, so either name yields the same string.
     */
    public static final String openAppDirectEntry = "打开app直接进入";
    public static final String sceneType = "scene_type";
    public static final String mainStatus = "main_status";
    public static final String accumulateReadTimeTask = "累计阅读时长任务";
    public static final String callerId = "caller_id";
    public static final String bookshelfCloud = "书架-云书架";
    public static final String pageType = "page_type";
    public static final String page = "page";
    public static final String clickPreferenceSelectContent = "click_preferenceselect_content";
    public static final String remainingTime = "remaining_time";
    public static final String currentLocation = "current_location";
    public static final String isRecommend = "is_recommend";
    public static final String result = "result";
    public static final String newUserWelfareQuit = "新人阅读福利-退出";
    public static final String getModPendant = "get_mod_pendant";
    public static final String clickBookmallContent = "click_bookmall_content";
    public static final String getBookmallContent = "get_bookmall_content";
    public static final String clickBookshelfContent = "click_bookshelf_content";
    public static final String taskWarmBooking = "task_warmbooking";
    public static final String clickModPendant = "click_mod_pendant";
    public static final String expGroup = "exp_group";
    public static final String taskTransSkyReading = "task_transskyreading";
    public static final String windowName = "window_name";
    public static final String clickUnloadFeedbackContent = "click_unloadfeedback_content";
    public static final String enterUnloadFeedbackPage = "enter_unloadfeedback_page";
    public static final String enterAgeSelectPage = "enter_ageselect_page";
    public static final String clickAgeSelectContent = "click_ageselect_content";
    public static final String taskSuccessToWelfare = "task_success_to_welfare";
    public static final String bookstoreRecOnceInstall = "bookstore_rec_once_install";
    public static final String windowType = "window_type";
    public static final String bookshelfLoginReminderWidget = "书架-登录提醒组件";
    public static final String alipaySmallRedPacket = "支付宝小额红包";
    public static final String joinBookshelfTask = "加入书架任务";
    public static final String elementType = "elemant_type";
    public static final String chapterEndCashRedPacket = "章尾现金红包";
    public static final String authorRedPacket = "作者红包";
    public static final String detailCashRedPacket = "详情页现金红包";
    public static final String chapterEndRedPacket = "章尾红包";
    public static final String fontSize = "font_size";
    public static final String bookName = "book_name";
    public static final String isNightRead = "is_night_read";
    public static final String isProtectEyes = "is_protect_eyes";
    public static final String isSystemRecommendation = "is_system_recommendation";
    public static final String standbyOne = "standby1";
    public static final String mainProgress = "main_progress";
    public static final String mainUserDepth = "main_user_deepth";
    public static final String rewardAmount = "reward_amount1";
    public static final String pushContent = "push_content";
    public static final String errMsg = "err_msg";
    public static final String pushTitle = "push_title";
    public static final String positionId = "position_id";
    public static final String rewardButton = "reward_button";
    public static final String rewardType = "reward_type1";
    public static final String chapterNumber = "chapter_number";
    public static final String standbyTwo = "standby2";
    public static final String positionNumber = "position_number";
    public static final String contentId = "content_id";
    public static final String contentNumber = "content_number";
    public static final String button = "button";
    public static final String ttsEnd = "tts_end";
    public static final String secondPosition = "position2";
    public static final String content = "content";
    public static final String screenType = "screen_type";
    public static final String pageNumber = "page_number";
    public static final String position = "position";
    public static final String block = "block";
    public static final String shortDramaId = "duanju_id";
    public static final String enterFollowPage = "enter_follow_page";
    public static final String shareLocation = "share_location";
    public static final String shortDramaName = "duanju_name";
    public static final String stayTime = "stay_time";
    public static final String leavePage = "leave_Page";
    public static final String topTab = "top_tab";
    public static final String topTabId = "top_tab_id";
    public static final String barTab = "bar_tab";
    public static final String presentPage = "present_page";
    public static final String enterPage = "enter_Page";
    public static final String presentPageType = "present_page_type";
    public static final String taskAdShow = "task_ad_show";
    public static final String fromPageType = "from_page_type";
    public static final String taskAdClick = "task_ad_click";
    public static final String connsumUseTime = "connsum_usetime";
    public static final String adType = "ad_type";
    public static final String adName = "ad_name";
    public static final String fromPage = "from_page";
    public static final String bookCurPosition = "book_cur_position";
    public static final String fromTab = "from_tab";
    public static final String openBookSource = "open_book_source";
    public static final String isBusinessPutBook = "is_business_put_book";
    public static final String getAudioBookTtsContent = "get_audiobookstts_content";
    public static final String clickAudioBookTtsContent = "click_audiobookstts_content";
    public static final String successOrNot = "success_or_not";
    public static final String bookSource = "book_source";
    public static final String resumeFromBackground = "$resume_from_background";
    public static final String shareMethod = "share_method";
    public static final String buttonName = "button_name";
    public static final String switchStatus = "switch_status";
    public static final String buttonNumber = "button_number";
    public static final String operationType = "operation_type";
    public static final String pageDisplayProgress = "page_display_progress";
    public static final String chaptersId = "chapters_id";
    public static final String clickItemId = "click_item_id";
    public static final String action = "action";
    public static final String pageAddUp = "page_add_up";
    public static final String isFirstTime = "$is_first_time";
    public static final String addedToBookstore = "added_to_bookstore";
    public static final String clickItemName = "click_item_name";
    public static final String readChapters = "read_chapters";
    public static final String isLastChapter = "is_last_chapter";
    public static final String readTime = "read_time";
    public static final String forwardBillboard = "forward_billboard";
    public static final String readSentences = "read_sentences";
    public static final String isRealRead = "is_real_read";
    public static final String readSource = "read_source";
    public static final String isHideThink = "is_hide_think";
    public static final String readProgress = "read_progress";
    public static final String showLocation = "show_location";
    public static final String isUserAdd = "is_user_add";
    public static final String clickLocation = "click_location";
    public static final String commentResource = "comment_resouce";
    public static final String commentType = "comment_type";
    public static final String bookshelfRecommend = "书架_推荐";
    public static final String readRecordBookshelf = "阅读记录_书架";
    public static final String readRecordBookstore = "阅读记录_书城";
    public static final String bookshelfToolArea = "书架工具区";
    public static final String readRecordMine = "阅读记录_我的";
    public static final String bookshelfSecondLevel = "书架二级";
    public static final String bookshelf = "书架";
    public static final String cloudBookshelf = "云书架";
    public static final String readPageExitPopup = "阅读页退出弹窗";
    public static final String containerType = "container_type";
    public static final String pushId = "push_id";
    public static final String startStepType = "start_step_type";
    public static final String startType = "start_type";
    public static final String userType = "user_type";
    public static final String activeLaunch = "主动启动";
    public static final String appScreen = "app_screen";
    public static final String pushLaunch = "push启动";
    public static final String pushTitleLaunch = "push_title";
    public static final String pushChannel = "push_channel";
    public static final String clientPush = "客户端推送";
    public static final String startSource = "start_source";
    public static final String appStart = "app_start";
    public static final String bookDetailCatalog = "书籍详情页_目录";
    public static final String ttsPlayPage = "TTS播放页";
    private static final String TAG = "SensorsDataHelp";
    public static final String getItem = "get_item";
    public static final String readPage = "阅读页";
    public static final String readPageMenu = "阅读页菜单";
    public static final String readPageCatalog = "阅读页目录";
    public static final String cloudBookshelfTab = "云书架";
    public static final String bookshelfTopBanner = "书架顶部banner";
    public static final String browsingHistory = "浏览历史";
    public static final String bookDetailPage = "书籍详情页";
    public static final String push = "push";
    public static final String publishThoughtSuccessBubble = "发布想法成功气泡";
    public static final String myPageMessage = "我的页面消息";
    public static final String popupBall = "popup_Ball";
    public static final String bookReview = "书评";
    public static final String thought = "想法";
    public static final String getWindowContent = "get_window_content";
    public static final String clickReadContent = "click_read_content";
    public static final String getBookshelfContent = "get_bookshelf_content";
    public static final String clickAboutUsContent = "click_aboutus_content";
    public static final String getReadContent = "get_read_content";
    public static final String getBall = "get_Ball";
    public static final String clickBall = "click_Ball";
    public static final String popupWindow = "popup_window";
    public static final String popPush = "pop_push";
    public static final String clickPush = "click_push";
    public static final String popWindow = "pop_window";
    public static final String clickWindow = "click_window";
    public static final String clickPage = "click_Page";
    public static final String popupToast = "popup_Toast";
    public static final String clickWindowSecond = "click_window";
    public static final String v3GetItem = "v3_get_Item";
    public static final String v3ClickItem = "v3_click_Item";
    public static final String v3FinishReading = "v3_finish_reading";
    public static final String bookshelfClick = "bookshelf_click";
    public static final String getModGuidebar = "get_mod_guidebar";
    public static final String clickModGuidebar = "click_mod_guidebar";
    public static final String getItemEvent = "get_Item";
    public static final String clickItem = "click_Item";
    public static final String closeWindow = "close_Window";
    public static final String clickShareResult = "click_share_result";
    public static final String clickShare = "click_share";
    public static final String pushPopUp = "push_pop_up";
    public static final String pushClick = "push_click";
    public static final String pushNotificationDelivery = "push_notification_delivery";
    public static final String readingPageMobaoClick = "reading_page_mobao_click";
    public static final String readingExposureClick = "reading_exposure_click";
    public static final String readingPageMobaoShow = "reading_page_mobao_show";
    public static final String readingExposureBookShow = "reading_exposure_bookshow";
    public static final String readingExposureShow = "reading_exposure_show";
    public static final String itemShow = "item_show";
    public static final String joinBookshelf = "join_bookshelf";
    public static final String viewThink = "view_think";
    public static final String v3ReadNovel = "v3_read_novel";
    public static final String v3StartReading = "v3_start_reading";
    public static final String startReadNovel = "start_read_novel";
    public static final String readNovel = "read_novel";
    public static final String v3QuitReading = "v3_quit_reading";
    public static final String isNightMode = "is_night_mode";
    public static final String closingTime = "closing_time";
    public static final String bookstoreDisplayType = "bookstore_display_type";
    public static final String restReminder = "rest_reminder";
    public static final String isFullscreenTurning = "is_fullscreen_turning";
    public static final String pageDisplayForm = "page_display_form";
    public static final String progressDisplayRange = "progress_display_range";
    public static final String autoSubscribe = "auto_subscribe";
    public static final String isHorizontalScreen = "is_horizontal_screen";
    /**
     * Path appended to the base log URL in sensorsLogUrl to form the server address that
     * initSensors passes to SAConfigOptions.
     */
    private static final String sensorLogPath = "/log-agent/sensorlog";
    public static final String getBookshelfContent2 = "get_bookshelf_content";
    /**
     * Set on the first initSensors call so that later calls return at once; nothing in this class
     * resets it.
     */
    private static boolean sensorsInitialized = false;
    public static final String enterPreferenceSelectPage = "enter_preferenceselect_page";
    public static final String preloseUserCoinQuit = "预流失用户金币-退出";
    public static final String readBackgroundColor = "read_background_color";
    public static final String mainItemId = "main_item_id";
    public static final String mainChapterRemain = "main_chapter_remain";
    public static final String mainChapter = "main_chapter";
    public static final String cid = "cid";
    public static final String launchToAd = "launch_to_ad";
    public static final String status = "status";
    public static final String adToMain = "ad_to_main";
    public static final String launchToMain = "launch_to_main";
    public static final String videoId = "video_id";
    public static final String contentStyle = "content_style";
    public static final String bookId = "book_id";
    public static final String firstPosition = "position1";
    public static final String pageHashCode = "page_hash_code";
    public static final String top2Tab = "top2_tab";
    public static final String shortDramaEdit = "短剧编辑";
    public static final String launchTime = "launch_time";
    public static final String bookshelfGroup = "书架分组";
    public static final String reminderEntrance = "reminder_entrance";
    public static final String sentenceId = "sentence_id";
    public static final String clickPageEvent = "click_page";
    public static final String pageDisplayFormSecond = "page_display_form";
    public static final String itemName = "item_name";
    public static final String itemType = "item_type";
    public static final String buttonLabel = "button";
    public static final String itemId = "item_id";
    public static final String book = "book";
    public static final String bookshelfNewCategoryPopup = "书架新建分类弹窗";
    public static final String bookshelfMenu = "书架菜单";
    public static final String readPageMenuEvent = "阅读页菜单";
    public static final String pushType = "push_type";
    public static final String preferenceSelected = "preference_selected";
    public static final String bookshelfLabel = "书架";
    public static final String chapterReview = "章评";
    public static final String clickItemLower = "click_item";
    public static final String quitReading = "quit_reading";
    public static final String popupWindowCap = "popup_Window";
    public static final String operationWhileReading = "operation_while_reading";
    public static final String itemClick = "item_click";
    public static final String clickChapterCommentAction = "click_chaptercomment_action";
    public static final String awakenBook = "awaken_book";
    public static final String clickThinkAction = "click_think_action";
    public static final String bookstoreTotalQuantity = "bookstore_total_quantity";
    public static final String bookstoreUncompleteQuantity = "bookstore_uncomplete_quantity";
    public static final String clickBookCommentAction = "click_bookcomment_action";
    public static final String bookstoreReadingOverQuantity = "bookstore_reading_over_quantity";
    public static final String bookstoreCompleteQuantity = "bookstore_complete_quantity";
    public static final String turningPage = "turning_page";
    public static final String pushTypeCode = "push_type";
    public static final String bookshelfTitle = "书架";
    public static final String readingColorSelected = "reading_color_selected";
    /**
     * Built once at class load from the base URL and sensorLogPath; initSensors hands it to
     * SAConfigOptions as the server URL.
     */
    private static String sensorsLogUrl = URL.URL_BASE_ZY_SENSORS_LOG + sensorLogPath;
    /**
     * Page context read by the tracking methods. Keys page_type and page hold the current page,
     * and from_page_type and from_page hold the page before it. updateReferrerBundle replaces the
     * whole object, while setCurrentPage edits it in place. Readers fall back to "none" for
     * missing keys.
     */
    public static Bundle sharedBundle = new Bundle();
    /**
     * Monitor for the second check in getSessionId, so two threads that both see an empty id do
     * not each generate one.
     */
    private static final Object lock = new Object();
    /**
     * Copies of launch events tracked while the account user name was empty, each with an extra
     * eventName key; uploadCachedEvents sends and clears them. Vector methods lock the vector
     * itself, which uploadCachedEvents also locks while replaying.
     */
    public static final Vector<JSONObject> pendingEvents = new Vector<>();
    public static String codeSy = "SY";
    public static String codeDy = "DY";
    public static String codeY = "Y";
    public static String codeN = "N";

    /**
     * Pauses the SDK timer kept under this event name; resumeTimer continues it and endTimer
     * closes it with the final properties.
     */
    public static void pauseTimer(String event) {
        SensorsDataAPI.sharedInstance().trackTimerPause(event);
    }

    /**
     * Reports task_widget_state for the continue-reading widget. A failure while building the JSON
     * is swallowed, and nothing is sent.
     */
    public static void trackTaskWidgetState(String widgetState, String content, String bookDetailType) {
        try {
            JSONObject superProp = new JSONObject();
            superProp.put("widget_type", "续读组件");
            superProp.put("widget_state", widgetState);
            superProp.put("content", content);
            superProp.put("book_detail_type", bookDetailType);
            trackEvent2("task_widget_state", superProp);
        } catch (Exception e) {
        }
    }

    public static void resumeTimer(String event) {
        SensorsDataAPI.sharedInstance().trackTimerResume(event);
    }

    // 当前的来源页即为传入页面时，以传入页面作为page上报，当前页面作为from_page
    public static void trackWithFromPage(String realEventName, JSONObject eventJson, String fromPageType, String fromPage) {
        // Swaps in the given source page only when that page is the one the current page was
        // reached from, but is not the current page itself. Example: sharedBundle holds page_type
        // "read" and from_page_type "shelf", and the call passes fromPageType "shelf". The event
        // then gets page_type "shelf", page fromPage, from_page_type "read" and from_page as the
        // current page. Every other case, including empty arguments, goes through trackEvent2 and
        // gets the usual fill.
        try {
            if (!TextUtils.isEmpty(fromPageType) && !TextUtils.isEmpty(fromPage) && !TextUtils.equals(getCurrentPageType(), fromPageType) && TextUtils.equals(getFromPageType(), fromPageType)) {
                eventJson.put("isNotReplacePage___", true);
                eventJson.put("__custom_from_page", true);
                eventJson.put("page", fromPage);
                eventJson.put("page_type", fromPageType);
                eventJson.put("from_page", getPage());
                eventJson.put("from_page_type", getCurrentPageType());
                eventJson.remove("isNotReplacePage___");
                eventJson.remove("__custom_from_page");
                // Sent straight to the SDK rather than through trackEvent2, which would overwrite
                // the swapped page and from_page values with those taken from sharedBundle.
                SensorsDataAPI.sharedInstance().track(realEventName, eventJson);
            } else {
                trackEvent2(realEventName, eventJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands a fragment to the SDK's page-view tracking. The parameter is typed Object, so the
     * compiler accepts any fragment class.
     */
    public static void trackViewScreen2(Object fragment) {
        SensorsDataAPI.sharedInstance().trackViewScreen(fragment);
    }

    public static void trackViewScreenActivity(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }


    /**
     * Starts the SDK timer for this event name and returns the string the SDK gives back for it.
     */
    public static String startTimer(String event) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(event);
    }

    /**
     * Sends through MineRely.sensorsTrack instead of trackEvent2, so this method adds no page or
     * from_page fields itself.
     */
    public static void trackGetItem(String page, String block, String position, String content, String button) {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("page", page);
            eventJson.put("block", block);
            eventJson.put("position", position);
            eventJson.put("content", content);
            eventJson.put("button", button);
            MineRely.sensorsTrack("get_Item", eventJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即发送所有埋点事件到后台。
     */
    public static void flushEvents() {
        // Asks the SDK to send its queued events now. The launch and device-id helpers call it
        // right after tracking so those events do not wait in the queue.
        SensorsDataAPI.sharedInstance().flush();
    }

    // 补充page、page_type及from_page、from_page_type后上报
    public static void trackEvent2(String eventId, JSONObject eventJson) {
        // page and page_type are overwritten from sharedBundle in most cases. A caller's own page
        // value survives only in these cases: it is one of the four exempt labels, the event is
        // click_freq_content or get_freq_content, or the JSON sets isNotReplacePage___. optString
        // returns "" for a missing page, which matches none of the exempt labels.
        try {
            if (!"视频频道页".equals(eventJson.optString("page")) &&
                    !"广告点击行为会员插页".equals(eventJson.optString("page")) &&
                    !"福利商城".equals(eventJson.optString("page")) &&
                    !"体验会员到期提醒会员插页".equals(eventJson.optString("page")) &&
                    !"click_freq_content".equals(eventId) && !"get_freq_content".equals(eventId)
                    && !eventJson.optBoolean("isNotReplacePage___")) {

                putFromPageField(eventJson, "page_type");
                putFromPageField(eventJson, "page");
            }
            // 未自定义来源页时填充from_page_type和from_page
            if (!eventJson.optBoolean("__custom_from_page", false)) {
                // Values come from sharedBundle through getBundleString, so a missing or blank
                // from field is reported as "none". Callers such as trackReadPosition set
                // __custom_from_page to keep a source of their own.
                putFromPageField(eventJson, "from_page_type");
                putFromPageField(eventJson, "from_page");
            }

            // Both marker keys are dropped before sending so they never reach the SDK as event
            // properties; they only steer the filling above.
            eventJson.remove("isNotReplacePage___");
            // 删除拓展标识符
            eventJson.remove("__custom_from_page");

            SensorsDataAPI.sharedInstance().track(eventId, eventJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The marker key stops trackEvent2 from replacing the fixed page "阅读器" and page_type "read".
     * from_page and from_page_type are still filled from sharedBundle.
     */
    public static void trackReadLongPressHint(int bookId, String bookName, int cid, boolean hasBookList) {
        try {
            JSONObject json = new JSONObject();
            json.put("page_type", "read");
            json.put("position", "阅读页长按提示");
            json.put("page", "阅读器");
            json.put("content_style", hasBookList ? "有听书按钮" : "无听书按钮");
            json.put("book_id", bookId);
            json.put("book_name", bookName);
            json.put("cid", cid);
            json.put("isNotReplacePage___", true); //添加一个标识符，代表page和page_type不用替换
            trackEvent2(getReadContent, json);
        } catch (Exception e) {

        }
    }

    /**
     * Ends the timer started by startTimer for the same event name and sends it with the given
     * properties.
     */
    public static void endTimer(String event, JSONObject obj) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(event, obj);
    }

    /**
     * Reports exposure of the in-text comment edit popup as pop_window. The marker key keeps the
     * reader page pinned, and trackEvent2 fills only the from pair.
     */
    public static void trackCommentWindow(int bookId, String bookName, int cid) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "正文评论编辑弹窗");
            json.put(SensorsDataHelper.bookId, bookId);
            json.put(SensorsDataHelper.bookName, bookName);
            json.put(SensorsDataHelper.cid, cid);
            json.put(SensorsDataHelper.pageType, "read");
            json.put(SensorsDataHelper.page, "阅读器");
            json.put("isNotReplacePage___", true); //添加一个标识符，代表page和page_type不用替换
            trackEvent2(SensorsDataHelper.popWindow, json);
        } catch (Exception e) {
        }
    }

    // 只填充from_page_type、from_page后上报
    public static void trackEventWithFrom(String eventId, JSONObject eventJson) {
        // Unlike trackEvent2, this method never touches page or page_type, whatever their values.
        // It fills the from pair from sharedBundle unless __custom_from_page is set, then strips
        // both marker keys.
        try {
            if (!eventJson.optBoolean("__custom_from_page", false)) {
                putFromPageField(eventJson, "from_page_type");
                putFromPageField(eventJson, "from_page");
            }
            // 删除拓展标识符
            eventJson.remove("isNotReplacePage___");
            // 删除拓展标识符
            eventJson.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventId, eventJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click counterpart of trackCommentWindow: it adds position "发布" and the given content and is
     * sent as click_window. The marker key again keeps the reader page pinned.
     */
    public static void trackClickCommentPublish(int bookId, String bookName, int cid, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "正文评论编辑弹窗");
            json.put(SensorsDataHelper.content, content);
            json.put(SensorsDataHelper.position, "发布");
            json.put(SensorsDataHelper.bookId, bookId);
            json.put(SensorsDataHelper.bookName, bookName);
            json.put(SensorsDataHelper.cid, cid);
            json.put(SensorsDataHelper.pageType, "read");
            json.put(SensorsDataHelper.page, "阅读器");
            json.put("isNotReplacePage___", true); //添加一个标识符，代表page和page_type不用替换
            trackEvent2(SensorsDataHelper.clickWindowSecond, json);
        } catch (Exception e) {
        }
    }

    /**
     * page_key carries the int passed in. Failures are logged through LOG.e rather than silently
     * dropped.
     */
    public static void trackNotificationVoice(int pageKey, String block, String pageType) {
        try {
            JSONObject json = new JSONObject();
            json.put("block", block);
            json.put("page_key", pageKey);
            json.put("page_type", pageType);
            trackEvent2("click_notification_voice", json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Each oaid status string is sent only when non-empty, so a call with only oaidSucc reports
     * oaid_get_status alone. imei and imei_v2 both hold the same getIMEI(false) result, and the
     * Android id goes through P7Util.encryptP7 first. flushEvents follows so the event leaves the
     * queue at once.
     */
    public static void trackOaidGetStatus(String oaidSucc, String oaidNSucc, String oaidErr, long launchTime, long oaidTime) {
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(oaidSucc)) json.put("oaid_get_status", oaidSucc);
            if (!TextUtils.isEmpty(oaidNSucc)) json.put("oaid_nget_status", oaidNSucc);
            if (!TextUtils.isEmpty(oaidErr)) json.put("oaid_err_msg", oaidErr);
            json.put("launch_time", launchTime);
            json.put("oaid_get_time", oaidTime);
            json.put("imei", PluginRely.getIMEI(false));
            json.put("imei_v2", PluginRely.getIMEI(false));
            json.put("oaid", PluginRely.getOaid());
            json.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_get_userid", json);
            SensorsDataHelper.flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * oaid_is_final_err is true whenever deviceFailMsg is non-empty; the message text itself is
     * not put into the event. codeDesc is sent as oaid_err_msg only when non-empty. The
     * identifiers and the immediate flush match trackOaidGetStatus.
     */
    public static void trackDeviceInfoOaid(String deviceInfoType, String getType, String codeDesc, long launchTime, long callTime, String deviceFailMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("device_info_type", deviceInfoType);
            json.put("get_status", getType);
            if (!TextUtils.isEmpty(codeDesc)) json.put("oaid_err_msg", codeDesc);
            json.put("launch_time", launchTime);
            json.put("device_info_get_time", callTime);
            if (!TextUtils.isEmpty(deviceFailMsg)) {
                json.put("oaid_is_final_err", true);
            } else {
                json.put("oaid_is_final_err", false);
            }
            json.put("imei", PluginRely.getIMEI(false));
            json.put("imei_v2", PluginRely.getIMEI(false));
            json.put("oaid", PluginRely.getOaid());
            json.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_oaid_imei", json);
            SensorsDataHelper.flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * An empty event id returns before anything is built. secPage goes to item_id, position to
     * click_item_id and button to reward_type1, with item_type fixed to "book".
     */
    public static void trackRewardItem(String eventId, String secPage, String position, String button) {
        if (TextUtils.isEmpty(eventId)) return;
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", secPage);
            json.put("item_type", "book");
            json.put("click_item_id", position);
            json.put("reward_type1", button);
            trackEvent2(eventId, json);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to trackAppLaunchDetail with no optional params. By position, step is passed as the
     * request number, name becomes the result, key becomes err_msg, result becomes book_id, and
     * methodName is merged in as the extra params.
     */
    public static void trackEventWithMap(String event, int step, String name, String key, String result, Map<String, String> methodName) {
        trackAppLaunchDetail(event, step, name, key, result, methodName, null);
    }

    /**
     * 启动相关事件埋点，未登录时缓存事件以便登录后补发
     */
    public static void trackLaunchEvent(String event, Map<String, String> map) {
        // launch_time is the application attach time, and connsum_usetime is now minus that time.
        // For example, an attach at 1000 ms and a call at 3500 ms report 2500. launch_time_new
        // prefers OpenTFBookHelper.hotLaunchTime when it is positive.
        try {
            long launchStartTime = IreaderApplication.getApplicationAttachTime();

            JSONObject json = new JSONObject();

            json.put("imei", PluginRely.getIMEI(false));
            json.put("oaid", PluginRely.getOaid());
            json.put("launch_time", launchStartTime);

            if (OpenTFBookHelper.hotLaunchTime > 0) {
                json.put("launch_time_new", OpenTFBookHelper.hotLaunchTime);
            } else {
                json.put("launch_time_new", launchStartTime);
            }

            json.put("connsum_usetime", System.currentTimeMillis() - launchStartTime);
            json.put("fromRTA", OpenTFBookHelper.fromRTA);
            json.put("event_time", System.currentTimeMillis());

            // Map entries are put after the fixed fields, so a map key such as "launch_time"
            // replaces the computed value. Empty keys are skipped.
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        json.put(key, map.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                json.put("txtAB", OpenTFBookHelper.TXT_AB);
            }

            // 未登录时缓存事件
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // The cached copy holds every key of json plus eventName. It is added alongside
                // the live event, which is still tracked and flushed right below;
                // uploadCachedEvents sends the copy later.
                JSONObject eventJson = new JSONObject();
                eventJson.put("eventName", event);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = json.get(key);
                    eventJson.put(key, value);
                }
                pendingEvents.add(eventJson);
            }
            MineRely.sensorsTrack(event, json);
            SensorsDataHelper.flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * An empty action sends nothing. Otherwise push_pop_up is tracked first with the action, then
     * a second event is picked from the action. "立即开启" and "取消" send click_window with content
     * "立即开启" or "关闭", "曝光" sends pop_window, and any other action sends no second event. The two
     * try blocks are separate, so a failure in the first send does not skip the second.
     */
    public static void trackPushPopup(String action, String click) {

        if (TextUtils.isEmpty(action)) return;

        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            trackEvent2("push_pop_up", json);
        } catch (Exception e) {

        }

        try {
            JSONObject json = new JSONObject();
            json.put("push_popup_type", click);
            // action cannot be null here because of the empty check above; a switch on a null String
            // would throw.
            switch (action) {
                case "立即开启":
                    json.put(SensorsDataHelper.windowName, SensorsDataHelper.pushPopUp);
                    json.put(SensorsDataHelper.position, SensorsDataHelper.bookshelfLabel);
                    json.put(SensorsDataHelper.content, "立即开启");
                    AdSensorsTracker.trackEvent(SensorsDataHelper.clickWindow, json);
                    break;
                case "取消":
                    json.put(SensorsDataHelper.windowName, SensorsDataHelper.pushPopUp);
                    json.put(SensorsDataHelper.position, SensorsDataHelper.bookshelfLabel);
                    json.put(SensorsDataHelper.content, "关闭");
                    AdSensorsTracker.trackEvent(SensorsDataHelper.clickWindow, json);
                    break;
                case "曝光":
                    json.put(SensorsDataHelper.windowName, SensorsDataHelper.pushPopUp);
                    json.put(SensorsDataHelper.position, SensorsDataHelper.bookshelfLabel);
                    AdSensorsTracker.trackEvent(SensorsDataHelper.popWindow, json);
                    break;
            }
        } catch (Exception e) {
        }
    }

    //存储当前bundle
    public static boolean updateReferrerBundle(Bundle newBundle) {

        // A repeat of the current page changes nothing and returns false, so the current page is
        // not recorded as its own source. Otherwise the new bundle gets the current pair as its
        // from pair ("none" when unset) and becomes sharedBundle. Example: moving from read/阅读器 to
        // shelf/书架 leaves from_page_type "read". newBundle must not be null, because the same-page
        // check lets null through to the first put.
        if (isSamePage(newBundle)) return false;

        newBundle.putString(SensorsDataHelper.fromPageType, SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.pageType, "none"));
        newBundle.putString(SensorsDataHelper.fromPage, SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.page, "none"));
        // The caller's Bundle object itself becomes the shared state, so later edits the caller
        // makes to it change what events report.
        SensorsDataHelper.sharedBundle = newBundle;

        return true;
    }

    /**
     * 注册全局静态属性：
     * 该属性会被之后所有日志在 properties 中附带上该属性
     * 如果当前属性已经存在，那么会覆盖已有属性
     */
    private static void registerSuperProperties2() {
        // The SDK attaches the static properties registered here to later events. app_name and
        // platform_type are fixed literals, channel and version come from Device, and $project
        // comes from getProjectName. A JSONException skips the static set, but the dynamic
        // properties below are still registered.
        try {
            JSONObject superProperty = new JSONObject();
            superProperty.put("app_name", "com.dj.muxiang");
            superProperty.put("platform_type", "1");
            //渠道号
            superProperty.put("channel_id", Device.CUSTOMER_ID);
            //版本名称
            superProperty.put("version_number", Device.APP_UPDATE_VERSION);
            //神策项目标识
            superProperty.put("$project", getProjectName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 动态公共属性：登录状态、VIP状态、session_id
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // Values are read each time the SDK calls back, so login and VIP changes show up
                // without registering again. session_id goes through getSessionId, which makes a
                // new id after clearSessionAndExit. On any exception the method returns null
                // instead of a partial object.
                try {
                    JSONObject dynamicSuperProperties = new JSONObject();
                    dynamicSuperProperties.put("is_login", PluginRely.isLoginSuccess());
                    dynamicSuperProperties.put("is_vip", AppVipHelper.getInstance().isVip(false));
                    dynamicSuperProperties.put("session_id", getSessionId());
                    return dynamicSuperProperties;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Wraps the pair in a fresh Bundle and hands it to updateReferrerBundle. It returns false when
     * the pair matches the current page, and true after the old page has become from_page.
     */
    public static boolean updatePageInfo(String newPageType, String newPage) {
        Bundle bundle = new Bundle();
        bundle.putString(SensorsDataHelper.pageType, newPageType);
        bundle.putString(SensorsDataHelper.page, newPage);
        return SensorsDataHelper.updateReferrerBundle(bundle);
    }

    // 手动设置当前页面值
    public static void setCurrentPage(String pageType, String page) {
        // Overwrites the current pair in place and leaves from_page and from_page_type alone.
        // updatePageInfo, by contrast, records the previous page as the source.
        if (SensorsDataHelper.sharedBundle != null) {
            SensorsDataHelper.sharedBundle.putString(SensorsDataHelper.pageType, pageType);
            SensorsDataHelper.sharedBundle.putString(SensorsDataHelper.page, page);
        }
    }

    /**
     * 阅读页_书籍曝光
     */
    public static void trackBookExposure(int chaptersId, String bookId, String clickItemId) {
        // Sends reading_exposure_bookshow with the chapter and item ids. Page and from fields come
        // from sharedBundle through trackEvent2.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.chaptersId, chaptersId);
            json.put(SensorsDataHelper.itemId, bookId);
            json.put(SensorsDataHelper.clickItemId, clickItemId);

            SensorsDataHelper.trackEvent2(SensorsDataHelper.readingExposureBookShow, json);

        } catch (Exception e) {
        }
    }

    /**
     * 点击某一个item
     */
    public static void trackItemClick(String book, String itemId, String clickLocation) {

        // Here the first argument is the event name, and an empty one returns without sending.
        // clickLocation is sent as item_type.
        if (TextUtils.isEmpty(book)) return;

        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.itemId, itemId);
            json.put(SensorsDataHelper.itemType, clickLocation);
            trackEvent2(book, json);
        } catch (Exception e) {
        }
    }

    /**
     * Parameters map by position to item_id, item_type, operation_type and button_name, in that
     * order, under the operation_while_reading event.
     */
    public static void trackOperationWhileReading(String clickLocation, String bookId, String operation, String bookType) {
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", clickLocation);
            json.put("item_type", bookId);
            json.put("operation_type", operation);
            json.put("button_name", bookType);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.operationWhileReading, json);
        } catch (Exception e) {
        }
    }

    /**
     * 阅读页翻页引导
     */
    public static void trackPageTurnGuide() {
        // Only position is set; trackEvent2 supplies page and the from fields from sharedBundle.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, "翻页引导");
            trackEvent2(SensorsDataHelper.getReadContent, json);
        } catch (Exception e) {

        }
    }


    //配置全埋点的androidid相关
    public static void configureAndroidId() {
        // Applies the current privacy consent to Android id collection after setup, so consent
        // given after initSensors takes effect. Nothing happens if getConfigOptions returns null.
        SAConfigOptions options = SensorsDataAPI.getConfigOptions();
        if (options != null) {
            options.enableCollectAndroidId(PrivacyDialogHelper.isUserAgreed());
        }
    }

    /**
     * Sets user profile properties rather than tracking an event. Notification state is queried
     * only when SDK_INT is above 19 and is reported as false otherwise. profileSet2 adds
     * package_id before passing the mapping on.
     */
    public static void trackDeviceInfo() {
        try {
            JSONObject mapping = new JSONObject();
            mapping.put("channel_id", Device.CUSTOMER_ID);
            mapping.put("version_id", Device.APP_UPDATE_VERSION);
            mapping.put("platform", "Android");
            mapping.put("phone_type", Build.MODEL);
            mapping.put("system_version", Build.VERSION.RELEASE);
            if (Build.VERSION.SDK_INT > 19) {
                mapping.put("is_open_notification", NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
            } else {
                mapping.put("is_open_notification", false);
            }

            profileSet2(mapping);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册用时
     *
     * @param costTime        用时
     * @param retryTime       注册过程中重试次数
     * @param interfaceResult 是否成功注册
     */
    public static void trackRegisterTime(long costTime, int retryTime, boolean interfaceResult, String desResult, String desErrorMsg) {
        // Sent through MineRely.sensorsTrack, so no page fields are added here. desResult and
        // desErrorMsg go out as account and errorMsg.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("use_time", costTime);
            jsonObject.put("retry_num", retryTime);
            jsonObject.put("is_success", interfaceResult);
            jsonObject.put("account", desResult);
            jsonObject.put("errorMsg", desErrorMsg);
            MineRely.sensorsTrack("register_time", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 进入阅读页
    public static void trackEnterReadPage(int bookId, String bookAuth, int cid, ConfigChanger reader, String speechFlag, int lastReadDayNum, int accumulateReadTime) {

        // reader may be null, in which case background color and font size are left out. A null or
        // empty speechFlag is sent as "". Eye-protection and night values are read from ConfigMgr
        // at call time.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.bookId, bookId);
            json.put(SensorsDataHelper.bookName, bookAuth);
            json.put(SensorsDataHelper.cid, cid);
            json.put("auto_open_book", TextUtils.isEmpty(speechFlag) ? "" : speechFlag);
            json.put("last_read_day_num", lastReadDayNum);
            json.put("accumulate_readtime", accumulateReadTime);
            json.put(SensorsDataHelper.isProtectEyes, ConfigMgr.getInstance().getReadConfig().mProtectEyes);
            json.put(SensorsDataHelper.isNightRead, ConfigMgr.getInstance().getGeneralConfig().mEnableNight);

            if (reader != null) { // 背景色及字号
                json.put(SensorsDataHelper.readBackgroundColor, reader.getRenderConfig().getBgColor());
                json.put(SensorsDataHelper.fontSize, reader.getRenderConfig().getFontSize());
            }

            SensorsDataHelper.trackEvent2("enter_read_page", json);

        } catch (Exception e) {
        }
    }

    /**
     * Same enter_read_page event as the seven-argument overload, without last_read_day_num and
     * accumulate_readtime.
     */
    public static void trackEnterReadPage(int bookId, String bookName, int chapterId, ConfigChanger changer, String autoOpenBook) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", bookId);
            jsonObject.put("book_name", bookName);
            jsonObject.put("cid", chapterId);
            jsonObject.put("auto_open_book", TextUtils.isEmpty(autoOpenBook) ? "" : autoOpenBook);
            jsonObject.put("is_protect_eyes", ConfigMgr.getInstance().getReadConfig().mProtectEyes);
            jsonObject.put("is_night_read", ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
            if (changer != null) {
                jsonObject.put("read_background_color", changer.getRenderConfig().getBgColor());
                jsonObject.put("font_size", changer.getRenderConfig().getFontSize());
            }
            trackEvent2("enter_read_page", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 上报安装事件，带上渠道号和版本号
     */
    public static void trackAppInstall2() {
        // Passes channel and version to the SDK's install tracking rather than to a named event.
        try {
            JSONObject mapping = new JSONObject();
            mapping.put("channel_id", Device.CUSTOMER_ID);
            mapping.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(mapping);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same event as trackOperationWhileReading, with button_number added from buttonIndex.
     */
    public static void trackOperationWhileReadingWithNum(String bookId, String bookType, String operation, String button, int buttonIndex) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.itemId, bookId);
            json.put(SensorsDataHelper.itemType, bookType);
            json.put(SensorsDataHelper.operationType, operation);
            json.put(SensorsDataHelper.buttonName, button);
            json.put(SensorsDataHelper.buttonNumber, buttonIndex);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.operationWhileReading, json);
        } catch (Exception e) {
        }
    }

    //启动请求埋点
    public static void trackLaunchReq(int reqNum, int reqStep, String reqResult, String errMsg, String bookId, int type) {
        // The Android id goes through P7Util.encryptP7 before it is sent, and imei and imei_v2
        // both hold getIMEI(false). Unlike the oaid helpers, no flush follows.
        try {
            JSONObject mapping = new JSONObject();
            mapping.put("req_num", reqNum);
            mapping.put("req_step", reqStep);
            mapping.put("req_result", reqResult);
            mapping.put("err_msg", errMsg);
            mapping.put("imei", PluginRely.getIMEI(false));
            mapping.put("imei_v2", PluginRely.getIMEI(false));
            mapping.put("oaid", PluginRely.getOaid());
            mapping.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            mapping.put("type", type);
            mapping.put("bookid", bookId);
            MineRely.sensorsTrack("launch_req", mapping);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 设置单个用户属性
     *
     * @param name 属性名
     * @param value 属性值
     */
    public static void trackProfileProp(String name, Object value) {
        // Wraps one name/value pair and sets it as a user profile property through profileSet2,
        // which also adds package_id.
        try {
            JSONObject json = new JSONObject();
            json.put(name, value);
            profileSet2(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取浏览历史内容
     */
    public static void trackBrowsingHistory(String position, String barTab, String topTab, String top2Tab, String dramaName, String dramaId) {
        // Reports get_browsinghistory_content with the tab path and short-drama name and id.
        // trackEvent2 adds the page context.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, position);
            json.put(SensorsDataHelper.barTab, barTab);
            json.put(SensorsDataHelper.topTab, topTab);
            json.put(SensorsDataHelper.top2Tab, top2Tab);
            json.put(SensorsDataHelper.shortDramaName, dramaName);
            json.put(SensorsDataHelper.shortDramaId, dramaId);
            SensorsDataHelper.trackEvent2("get_browsinghistory_content", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports pop_window for the add-widget popup. is_direct is sent as a boolean next to
     * location_type and content.
     */
    public static void trackAddWidgetPopup(String locationType, String content, boolean isDirect) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "添加续读组件弹窗");
            json.put("location_type", locationType);
            json.put("is_direct", isDirect);
            json.put(SensorsDataHelper.content, content);
            trackEvent2(SensorsDataHelper.popWindow, json);
        } catch (Exception e) {
        }
    }

    /**
     * Clears the session id so the next getSessionId call builds a new one, then asks the SDK to
     * clear its exit data.
     */
    public static void clearSessionAndExit() {
        sessionId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    /**
     * 登录ID,需登录之后调用
     *
     * @param loginId
     */
    public static void loginUser(String loginId) {
        // An empty id is ignored, so initSensors leaves the SDK anonymous when no account user
        // name is stored.
        if (TextUtils.isEmpty(loginId)) return;
        SensorsDataAPI.sharedInstance().login(loginId);
    }

    /**
     * True when the target's page_type and page equal the current values in sharedBundle, whatever
     * page that one came from. A null target never matches. A key missing from the target compares
     * as "". A key absent from sharedBundle reads as null, which never equals "".
     */
    private static boolean isSamePage(Bundle target) {
        return target != null && target.getString(SensorsDataHelper.pageType, "").equals(SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.pageType)) &&
                target.getString(SensorsDataHelper.page, "").equals(SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.page));
    }

    /**
     * 上报load_token事件
     *
     * @param bookId
     * @param cid
     * @param length
     * @param token
     */
    public static void trackLoadToken(int bookId, int cid, int length, String token) {
        // The token string goes out under the key tempSb, next to its length as token_len; it is
        // sent through MineRely.sensorsTrack.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", bookId);
            jsonObject.put("chapter_id", cid);
            jsonObject.put("token_len", length);
            jsonObject.put("tempSb", token);
            MineRely.sensorsTrack("load_token", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read without a lock by getSessionId. volatile makes a value written under the lock visible
     * to other threads.
     */
    private static volatile String sessionId;

    /**
     * Double-checked: the unlocked read returns an existing id cheaply, and the second check under
     * lock stops two threads that both saw it empty from each generating one.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (lock) {
                if (TextUtils.isEmpty(sessionId)) {
                    generateSessionId();
                }
            }
        }
        return sessionId;
    }

    /**
     * The guard flag is set before any setup work, so a second call returns even if the first call
     * failed part-way. The session id is generated before the SDK is started.
     */
    public static void initSensors(Context context) {
        // 如果已经初始化过，则不再重复初始化
        if (sensorsInitialized) return;
        sensorsInitialized = true;

        generateSessionId();
        // Android id collection follows the consent PrivacyDialogHelper reports at this moment;
        // configureAndroidId can update it later. SDK logging and visualized auto-track are turned
        // off.
        final SAConfigOptions configOptions = new SAConfigOptions(sensorsLogUrl);
        // 全埋点的一些基础配置
        configOptions.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false)
                .enableCollectAndroidId(PrivacyDialogHelper.isUserAgreed()) // SDK是否采集AndroidID
                .enableLog(false);
        configOptions.enableVisualizedAutoTrack(false);
        // startWithConfigOptions comes before the sharedInstance calls below, which add the
        // listener, log in and register properties on the started instance.
        SensorsDataAPI.startWithConfigOptions(context, configOptions);

        // The listener only logs each tracked event's JSON. Its login, identify, logout and reset
        // callbacks do nothing.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {

            @Override
            public void trackEvent(JSONObject eventJson) {
                try {
                    LOG.I("SensorTrackEvent", String.valueOf(eventJson));
                } catch (Throwable throwable) {
                    LOG.E("SensorTrackEventError", throwable.getMessage());
                }
            }

            @Override
            public void login() {

            }

            @Override
            public void identify() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void resetAnonymousId() {

            }
        });

        // Uses the stored account user name; loginUser skips it when the name is empty.
        loginUser(Account.getInstance().getUserName());
        registerSuperProperties2();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    // 计算启动链路各阶段耗时，失败时为距应用启动的时长
    private static long computeTimeSpan(String event, String result) {

        // On success the span is the gap between consecutive launch milestones. For example,
        // task_toufang_launch_req is requestTime minus attach time, so a request at 1800 ms after
        // an attach at 1200 ms gives 600. Each later stage subtracts the previous stage's time.
        // Event names outside the six listed return 0.
        long startTime = 0;
        long endTime = 0;

        // Any result other than "success", including null, takes the failure branch, where the
        // span is now minus the application attach time.
        if ("success".equals(result)) {

            if ("task_toufang_launch_req".equals(event)) {
                startTime = PluginRely.requestTime;
                endTime = IreaderApplication.getApplicationAttachTime();

            } else if ("task_toufang_distribution_req".equals(event)) {
                startTime = PluginRely.getBookTime;
                endTime = PluginRely.requestTime;
            } else if ("task_toufang_getchapter_req".equals(event)) {
                startTime = IreaderApplication.getChapterTime();
                endTime = PluginRely.getBookTime;

            } else if ("task_toufang_openbook".equals(event)) {
                startTime = IreaderApplication.getOpenBookTime();
                endTime = IreaderApplication.getChapterTime();
            } else if ("task_toufang_engineiniti_req".equals(event)) {
                startTime = IreaderApplication.getEngineSucessTime();
                endTime = IreaderApplication.getOpenBookTime();
            } else if ("task_toufang_report".equals(event)) {
                startTime = IreaderApplication.getReportTime();
                endTime = IreaderApplication.getEngineSucessTime();
            } else {
                return 0;
            }

        } else {
            startTime = System.currentTimeMillis();
            endTime = IreaderApplication.getApplicationAttachTime();
        }

        return startTime - endTime;
    }

    /**
     * The argument is put under content; position is fixed to the timer-bubble label. The event is
     * get_read_content.
     */
    public static void trackTimerBubble(String position) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, "计时器气泡");
            json.put(SensorsDataHelper.content, position);
            trackEvent2(SensorsDataHelper.getReadContent, json);
        } catch (Exception e) {
        }
    }

    /**
     * Exposure of the slide-up task pendant as get_mod_pendant. The click counterpart below sends
     * click_mod_pendant with the same fields.
     */
    public static void trackSlideUpTaskPendantShow(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_name", "上滑任务");
            jsonObject.put("content", content);
            trackEvent2("get_mod_pendant", jsonObject);
        } catch (Exception e) {
        }
    }

    public static void trackSlideUpTaskPendantClick(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_name", "上滑任务");
            jsonObject.put("content", content);
            trackEvent2("click_mod_pendant", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Returns "none" for a null bundle, an empty key, a missing or null value, or a value that is
     * only whitespace. So "  " becomes "none", while " a " is returned untrimmed.
     */
    private static String getBundleString(Bundle bundle, String key) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            return "none";
        }
        String value = bundle.getString(key, "none");
        if (TextUtils.isEmpty(value.trim())) {
            return "none";
        }
        return value;
    }

    /**
     * Returns -1 when the SDK call throws.
     */
    public static long getIncrementId() {
       try {
           return SensorsDataAPI.getIncrementId();
       } catch (Exception e){
           LOG.e(e);
       }

       return -1;
    }

    /**
     * These four getters read sharedBundle directly and return "none" for a missing key. Unlike
     * getBundleString, they return a blank value as it is.
     */
    public static String getCurrentPageType() {
        String pageType = SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.pageType, "none");
        return pageType;
    }

    public static String getFromPage() {
        String fromPage = SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.fromPage, "none");
        return fromPage;
    }

    public static String getPage() {
        String page = SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.page, "none");
        return page;
    }

    public static String getFromPageType() {
        String fromPageType = SensorsDataHelper.sharedBundle.getString(SensorsDataHelper.fromPageType, "none");
        return fromPageType;
    }

    // 阅读器右上角金币触点曝光
    public static void trackCoinTouch(String touchContent, String bookId, String bookName) {
        // bookId and bookName are left out when empty. The event is get_reading_content, not the
        // get_read_content used elsewhere.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, "阅读器右上角金币触点");
            json.put(SensorsDataHelper.content, touchContent);
            if (!TextUtils.isEmpty(bookId)) json.put(SensorsDataHelper.bookId, bookId);
            if (!TextUtils.isEmpty(bookName)) json.put(SensorsDataHelper.bookName, bookName);
            trackEvent2("get_reading_content", json);
        } catch (Exception e) {
        }
    }

    /**
     * 弹窗曝光
     *
     * @param position position
     * @param content  content
     */
    public static void trackPopupWindow(String position, String content) {
        // Popup exposure sent as popup_Window, with block fixed to "Page".
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, position);
            json.put(SensorsDataHelper.block, "Page");
            json.put(SensorsDataHelper.content, content);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.popupWindowCap, json);
        } catch (Exception e) {
        }
    }

    /**
     * 惊喜红包客户端弹窗曝光
     */
    public static void trackSurpriseRedPacketWindow() {
        // Exposure of the surprise red-packet popup as pop_window, with fixed window and task
        // names.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "惊喜红包客户端弹窗");
            json.put("task_name", "惊喜红包");
            SensorsDataHelper.trackEvent2(SensorsDataHelper.popWindow, json);
        } catch (Exception e) {
        }
    }

    /**
     * 阅读惊喜红包弹窗曝光
     *
     * @param pageName button
     * @param strIndex config_id
     */
    public static void trackReadRedPacketWindow(String pageName, int strIndex) {
        // pageName is sent as button and strIndex as config_id.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "阅读惊喜红包弹窗");
            json.put("task_name", "阅读惊喜红包弹窗任务");
            json.put(SensorsDataHelper.button, pageName);
            json.put("config_id", strIndex);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.popWindow, json);
        } catch (Exception e) {
        }
    }
    
    /**
     * 项目展示
     *
     * @param bookId       item_id
     * @param showLocation show_location
     */
    public static void trackItemShow(String bookId, String showLocation, String itemType, int bookSource) {
        // bookSource is always put here, unlike trackItemClickWithSource, which skips -1.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.showLocation, showLocation);
            json.put(SensorsDataHelper.itemId, bookId);
            json.put(SensorsDataHelper.itemType, itemType);
            json.put(SensorsDataHelper.bookSource, bookSource);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.itemShow, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告浮层曝光=>获取整体item
     *
     * @param position   position
     * @param positionId position_id
     * @param contentId  content_id
     */
    public static void trackAdFloatGetItem(String position, String positionId, String contentId) {
        // Ad float exposure as get_Item, with block "Item" and fixed content. trackAdItemClick
        // adds button and sends click_Item.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, position);
            json.put(SensorsDataHelper.block, "Item");
            json.put(SensorsDataHelper.content, "广告浮层");
            json.put(SensorsDataHelper.positionId, positionId);
            json.put(SensorsDataHelper.contentId, contentId);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.getItemEvent, json);
        } catch (Exception e) {
        }
    }

    /**
     * 单本续读弹窗曝光
     *
     * @param continueReadType   continue_read_type
     * @param elementType        elemant_type
     * @param lastReadDayNum     last_read_day_num
     * @param accumulateReadTime accumulate_readtime
     */
    public static void trackContinueReadPopup(String continueReadType, String elementType, int lastReadDayNum, int accumulateReadTime) {
        // Exposure of the continue-reading popup with the day-count and read-time fields.
        // trackContinueReadPopupShow below sends the same event without them.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "单本续读弹窗");
            json.put("continue_read_type", continueReadType);
            json.put(SensorsDataHelper.elementType, elementType);
            json.put("last_read_day_num", lastReadDayNum);
            json.put("accumulate_readtime", accumulateReadTime);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.popWindow, json);
        } catch (Exception e) {
        }
    }

    public static void trackContinueReadPopupShow(String continueReadType, String elementType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "单本续读弹窗");
            jsonObject.put("continue_read_type", continueReadType);
            jsonObject.put("elemant_type", elementType);
            trackEvent2("pop_window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Click counterpart of trackContinueReadPopupShow, adding content and sending click_window.
     */
    public static void trackContinueReadPopupClick(String continueReadType, String elementType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "单本续读弹窗");
            jsonObject.put("continue_read_type", continueReadType);
            jsonObject.put("elemant_type", elementType);
            jsonObject.put("content", content);
            trackEvent2("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 30日任务关书弹窗
     *
     * @param result result
     * @param msg    msg
     * @param errMsg err_msg
     */
    public static void trackThirtyTaskPopup(String result, String msg, String errMsg) {
        // 仅指定渠道上报
        if ("124002,131131".contains(Device.CUSTOMER_ID)) {
            // Reached only when the channel id occurs within the literal "124002,131131" according
            // to String.contains. The JSON is also logged when PluginRely.isDebuggable().
            try {
                JSONObject json = new JSONObject();
                json.put(SensorsDataHelper.content, "30日任务关书弹窗");
                json.put("result", result);
                json.put("msg", msg);
                json.put("err_msg", errMsg);
                SensorsDataHelper.trackEvent2(SensorsDataHelper.getItemEvent, json);
                if (PluginRely.isDebuggable()) LOG.D("thirty_task_event", json.toString());
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param event  事件名
     * @param result result
     * @param msg    msg
     */
    private static void trackTaskResult(String event, String result, String msg) {
        // Shared by trackTtsDay and trackTtsFirst. result and msg go out under fixed keys through
        // trackEvent2.
        try {
            JSONObject json = new JSONObject();
            json.put("result", result);
            json.put("msg", msg);
            SensorsDataHelper.trackEvent2(event, json);
        } catch (Exception e) {
        }
    }

    /**
     * 阅读页_章节点击
     * bookId：书籍id
     * chapterId：章节id
     * button：按钮
     */
    public static void trackClickItemChapter(String bookId, int chapterId, String button) {
        // The chapter id is sent as chapters_id, with position fixed to the reading page label, as
        // click_Item.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, "阅读页");
            json.put(SensorsDataHelper.itemId, bookId);
            json.put(SensorsDataHelper.chaptersId, chapterId);
            json.put(SensorsDataHelper.button, button);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickItem, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click counterpart of trackReadRedPacketWindow; it carries the button but no config_id.
     */
    public static void trackRedPacketClick(String button) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "阅读惊喜红包弹窗");
            json.put("task_name", "阅读惊喜红包弹窗任务");
            json.put(SensorsDataHelper.button, button);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickWindow, json);
        } catch (Exception e) {
        }
    }

    /**
     * item点击
     *
     * @param page    position
     * @param block   content
     * @param Content button
     */
    public static void trackClickItemBlock(String page, String block, String Content) {
        // Parameters map by position: page goes to position, block to content and Content to
        // button. block itself is fixed to "Item", and the event is click_window.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, page);
            json.put(SensorsDataHelper.block, "Item");
            json.put(SensorsDataHelper.content, block);
            json.put(SensorsDataHelper.button, Content);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickWindowSecond, json);
        } catch (Exception e) {
        }
    }

    /**
     * 惊喜红包客户端弹窗=>点击按钮
     */
    public static void trackSurpriseClick(String button) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "惊喜红包客户端弹窗");
            json.put("task_name", "惊喜红包");
            json.put(SensorsDataHelper.button, button);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickWindowSecond, json);
        } catch (Exception e) {
        }
    }

    /**
     * 阅读器普通解锁
     * <p>
     * bookId        book id
     * chapterIndex  章节序号
     */
    public static void trackReadUnlock(String bookId, int chapterIndex) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, "阅读器普通解锁");
            json.put(SensorsDataHelper.content, "开通会员 免费畅读");
            json.put(SensorsDataHelper.bookId, bookId);
            json.put(SensorsDataHelper.cid, chapterIndex + 1); // 上报的cid从1起
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickReadContent, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读器右上角金币触点点击
     *
     * @param content      content
     * @param bookId       bookId
     * @param bookName     bookName
     * @param page         page
     * @param pageType     page_type
     * @param fromPageType from_page_type
     */
    public static void trackCoinTouchClick(String content, String bookId, String bookName, String page, String pageType, String fromPageType) {
        // Each optional field is put only when non-empty, so the event carries only the fields
        // supplied.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, "阅读器右上角金币触点");
            json.put(SensorsDataHelper.content, content);
            if (!TextUtils.isEmpty(page)) json.put(SensorsDataHelper.page, page);
            if (!TextUtils.isEmpty(pageType)) json.put(SensorsDataHelper.pageType, pageType);
            if (!TextUtils.isEmpty(fromPageType)) json.put(SensorsDataHelper.fromPageType, fromPageType);
            if (!TextUtils.isEmpty(bookId)) json.put(SensorsDataHelper.bookId, bookId);
            if (!TextUtils.isEmpty(bookName)) json.put(SensorsDataHelper.bookName, bookName);
            SensorsDataHelper.trackEvent2("click_reading_content", json);
        } catch (Exception e) {
        }
    }

    /**
     * 广告浮层点击
     *
     * @param position   position
     * @param positionId positionId
     * @param contentId  contentId
     * @param button     按钮名称
     */
    public static void trackAdItemClick(String position, String positionId, String contentId, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, position);
            json.put(SensorsDataHelper.block, "Item");
            json.put(SensorsDataHelper.content, "广告浮层");
            json.put(SensorsDataHelper.positionId, positionId);
            json.put(SensorsDataHelper.contentId, contentId);
            json.put(SensorsDataHelper.button, button);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickItem, json);
        } catch (Exception e) {
        }
    }

    /**
     * 单本续读弹窗点击
     *
     * @param continueReadType   continue_read_type
     * @param elementType        elemant_type
     * @param content            content
     * @param lastReadDayNum     last_read_day_num
     * @param accumulateReadTime accumulate_readtime
     */
    public static void trackContinueReadClick(String continueReadType, String elementType, String content, int lastReadDayNum, int accumulateReadTime) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.windowName, "单本续读弹窗");
            json.put("continue_read_type", continueReadType);
            json.put(SensorsDataHelper.elementType, elementType);
            json.put(SensorsDataHelper.content, content);
            json.put("last_read_day_num", lastReadDayNum);
            json.put("accumulate_readtime", accumulateReadTime);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickWindowSecond, json);
        } catch (Exception e) {
        }
    }

    /**
     * 点击某一个item
     *
     * @param bookId item_id
     */
    public static void trackItemClickWithSource(String bookId, String clickLocation, String itemType, int bookSource) {
        // A bookSource of -1 leaves book_source out, which is how trackClickRead calls it.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.clickLocation, clickLocation);
            json.put(SensorsDataHelper.itemId, bookId);
            json.put(SensorsDataHelper.itemType, itemType);
            if (bookSource != -1) json.put(SensorsDataHelper.bookSource, bookSource);
            trackEvent2(SensorsDataHelper.itemClick, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 续读组件添加
     */
    public static void trackWidgetCreate(String locationType, String content) {
        // Reports task_widget_create for the continue-reading widget with location type and
        // content.
        try {
            JSONObject json = new JSONObject();
            json.put("widget_type", "续读组件");
            json.put("location_type", locationType);
            json.put(SensorsDataHelper.content, content);
            trackEvent2("task_widget_create", json);
        } catch (Exception e) {
        }
    }

    /**
     * 从当前页面信息中取出指定字段写入事件
     *
     * @param target   目标对象
     * @param fromMode 字段名
     */
    public static void putFromPageField(JSONObject target, String fromMode) throws Exception {
        // Exceptions from JSONObject.put are passed to the caller. Before any page has been
        // recorded, every field resolves to "none" through getBundleString.
        target.put(fromMode, getBundleString(SensorsDataHelper.sharedBundle, fromMode));
    }

    /**
     * current_location is added only when isChange is true.
     */
    public static void trackJoinBookshelf(String bookId, boolean isChange, String currentPage) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.isUserAdd, isChange);
            if (isChange) json.put(SensorsDataHelper.currentLocation, currentPage);
            json.put(SensorsDataHelper.itemId, bookId);
            json.put(SensorsDataHelper.itemType, "book");
            trackEvent2(SensorsDataHelper.joinBookshelf, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 续读组件启动app
     */
    public static void trackWidgetLaunch(String bookDetailType, String content, int bookId, String bookName) {
        // Reports task_widget_launch_app with the book id, name and detail type of the widget.
        try {
            JSONObject json = new JSONObject();
            json.put("widget_type", "续读组件");
            json.put("book_detail_type", bookDetailType);
            json.put(SensorsDataHelper.bookId, bookId);
            json.put(SensorsDataHelper.bookName, bookName);
            json.put(SensorsDataHelper.content, content);
            trackEvent2("task_widget_launch_app", json);
        } catch (Exception e) {
        }

    }

    /**
     * @param itemIdValue item_id
     * @param button      窗口按钮名称
     */
    public static void trackCloseWindow(String itemIdValue, String button) {
        // Sends close_Window with the item id and button name.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.itemId, itemIdValue);
            json.put(SensorsDataHelper.buttonName, button);
            trackEvent2(SensorsDataHelper.closeWindow, json);
        } catch (Exception e) {
        }
    }

    /**
     * 点击按钮
     *
     * @param bookId   bookId
     * @param bookName bookName
     * @param cid      cid
     * @param content  content
     */
    public static void trackClickReadContent(int bookId, String bookName, int cid, String content) {
        // Same pinned reader page and position as trackReadLongPressHint, but sent as
        // click_read_content with the chosen content.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.pageType, "read");
            json.put(SensorsDataHelper.position, "阅读页长按提示");
            json.put(SensorsDataHelper.page, "阅读器");
            json.put(SensorsDataHelper.content, content);
            json.put(SensorsDataHelper.bookId, bookId);
            json.put(SensorsDataHelper.bookName, bookName);
            json.put(SensorsDataHelper.cid, cid);
            json.put("isNotReplacePage___", true); //添加一个标识符，代表page和page_type不用替换

            trackEvent2(SensorsDataHelper.clickReadContent, json);
        } catch (Exception e) {
        }
    }

    /**
     * 启动链路各阶段埋点，未登录时缓存事件以便登录后补发
     */
    public static void trackAppLaunchDetail(String realEventName, int requestNum, String resultInfo, String errorMsg, String bookIdValue, Map<String, String> extraParams, Map<String, String> optionalParams) {
        // Builds the same identity and launch fields as trackLaunchEvent. connsum_usetime,
        // however, comes from computeTimeSpan: on success it is the gap between two launch
        // milestones, on failure the time since attach.
        try {
            long launchStartTime = IreaderApplication.getApplicationAttachTime();

            JSONObject json = new JSONObject();

            json.put("imei", PluginRely.getIMEI(false));
            json.put("oaid", PluginRely.getOaid());
            json.put("err_msg", errorMsg);
            json.put("launch_time", launchStartTime);

            if (OpenTFBookHelper.hotLaunchTime > 0) { // 热启动时间
                json.put("launch_time_new", OpenTFBookHelper.hotLaunchTime);
            } else {
                json.put("launch_time_new", launchStartTime);
            }

            long timeSpanNew = computeTimeSpan(realEventName, resultInfo);
            json.put("connsum_usetime", timeSpanNew);

            // book_id appears only when bookIdValue is non-empty.
            if (!TextUtils.isEmpty(bookIdValue)) {
                json.put("book_id", bookIdValue);
            }

            json.put("result", resultInfo);
            json.put("fromRTA", OpenTFBookHelper.fromRTA);
            json.put("event_time", System.currentTimeMillis());

            // Extra params are merged with no value check and can replace any fixed key. The
            // optional params below skip empty keys and empty values, so {"a": ""} adds nothing.
            if (extraParams != null && extraParams.size() > 0) {
                for (String key : extraParams.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        json.put(key, extraParams.get(key));
                    }
                }
            }

            if (optionalParams != null && optionalParams.size() > 0) {
                for (String key : optionalParams.keySet()) {
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(optionalParams.get(key))) {
                        continue;
                    }
                    json.put(key, optionalParams.get(key));
                }
            }

            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                json.put("txtAB", OpenTFBookHelper.TXT_AB);
            }

            // 未登录时缓存事件
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // Same caching as trackLaunchEvent: a copy with eventName is queued while the
                // account user name is empty, and the live event is still tracked and flushed.
                JSONObject eventJson = new JSONObject();
                eventJson.put("eventName", realEventName);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = json.get(key);
                    eventJson.put(key, value);
                }
                pendingEvents.add(eventJson);
            }
            MineRely.sensorsTrack(realEventName, json);
            SensorsDataHelper.flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * position goes under click_page and contentName under click_item_name, for whatever event
     * name is given.
     */
    public static void trackClickItemName(String event, String position, String contentName) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.clickPageEvent, position);
            json.put(SensorsDataHelper.clickItemName, contentName);
            trackEvent2(event, json);
        } catch (Exception e) {
        }
    }

    /**
     * The first argument is the event name; position is put under page and pageName under
     * position.
     */
    public static void trackPageClick(String page, String position, String pageName, String resultStr, String contentName) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.page, position);
            json.put(SensorsDataHelper.position, pageName);
            json.put(SensorsDataHelper.button, resultStr);
            json.put(SensorsDataHelper.content, contentName);
            SensorsDataHelper.trackEvent2(page, json);
        } catch (Exception e) {
        }
    }

    /**
     * package_id is added to a non-null mapping; a null mapping is passed to profileSet as it is.
     */
    public static void profileSet2(JSONObject mapping) {
        if (mapping != null) {
            try {
                mapping.put("package_id", "com.dj.muxiang");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().profileSet(mapping);
    }

    /**
     * Sends position_id under get_Item. trackClickUnlockAd sends content_number instead, under
     * click_Item.
     */
    public static void trackUnlockAdPosition(String button, String bookId, int chapterId, int positionNumber, String positionId) {
        try {
            JSONObject eventJson = new JSONObject(); // 事件对象
            eventJson.put(SensorsDataHelper.block, "阅读页");
            eventJson.put(SensorsDataHelper.position, "阅读页内容解锁广告位");
            eventJson.put(SensorsDataHelper.content, "内容解锁按钮");
            eventJson.put(SensorsDataHelper.positionNumber, positionNumber);
            eventJson.put(SensorsDataHelper.button, button);
            eventJson.put(SensorsDataHelper.itemId, bookId);
            eventJson.put(SensorsDataHelper.chaptersId, chapterId);
            eventJson.put(SensorsDataHelper.positionId, positionId);
            SensorsDataHelper.trackEvent2(SensorsDataHelper.getItemEvent, eventJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackReadPosition(String event, String position, String content) {

        // The source is set to the launch page, with type "firing", when the event is the
        // preference-select click and both from fields in sharedBundle are "none".
        // __custom_from_page stops trackEvent2 from overwriting that source. A JSONException from
        // the puts here is rethrown unchecked, while failures inside trackEvent2 are caught there.
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsDataHelper.position, position);
            json.put(SensorsDataHelper.content, content);
            // 偏好选择页无来源页时，来源记为启动页
            if (TextUtils.equals(SensorsDataHelper.clickPreferenceSelectContent, event) &&
                    TextUtils.equals("none", SensorsDataHelper.getFromPageType()) &&
                    TextUtils.equals("none", SensorsDataHelper.getFromPage())) {
                json.put("from_page", "启动页");
                json.put("from_page_type", "firing");
                json.put("__custom_from_page", true);
            }
            SensorsDataHelper.trackEvent2(event, json);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // 进入偏好选择页
    public static void trackEnterPreferencePage(String pageEvent) {

        // Same start-page rule as trackReadPosition, applied to enter_preferenceselect_page with
        // an otherwise empty event. Other event names go to trackEvent2 with no source preset.
        try {
            JSONObject eventJson = new JSONObject();
            // 偏好选择页无来源页时，来源记为启动页
            if (TextUtils.equals(SensorsDataHelper.enterPreferenceSelectPage, pageEvent) &&
                    TextUtils.equals("none", SensorsDataHelper.getFromPageType()) &&
                    TextUtils.equals("none", SensorsDataHelper.getFromPage())) {
                eventJson.put("from_page", "启动页");
                eventJson.put("from_page_type", "firing");
                eventJson.put("__custom_from_page", true);
            }
            SensorsDataHelper.trackEvent2(pageEvent, eventJson);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends task_ttsday through trackTaskResult; trackTtsFirst does the same with task_ttsfirst.
     */
    public static void trackTtsDay(String result, String msg) {
        trackTaskResult("task_ttsday", result, msg);
    }

    /**
     * 上报补发的启动事件
     */
    public static void uploadCachedEvents() {
        // Replays each cached copy under its stored eventName after removing that key, flushes
        // once, then clears the list. A copy without eventName throws JSONException, which is
        // printed and skipped while the rest still go. Holding the vector's lock keeps adds from
        // the launch helpers waiting until the clear, so none is lost between sending and
        // clearing.
        synchronized (pendingEvents) {
        if (pendingEvents.size() > 0) {
            for (JSONObject directJson : pendingEvents) {
                try {
                    String realEventName = directJson.getString("eventName");
                    directJson.remove("eventName");

                    MineRely.sensorsTrack(realEventName, directJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SensorsDataHelper.flushEvents();
            pendingEvents.clear();
        }
        }
    }

    /**
     * 生成新的 sessionId：随机UUID加当前时间的MD5，失败时直接使用原串
     */
    private static void generateSessionId() {
        // Hashes a random UUID plus the current milliseconds with MD5. If hashing throws, the
        // unhashed concatenation is used instead, so the id is still set.
        try {
            sessionId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        } catch (Exception e) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }

    public static void trackTtsFirst(String result, String msg) {
        trackTaskResult("task_ttsfirst", result, msg);
    }

    /**
     * Reports task_widget_delete for the continue-reading widget with detail type and content.
     */
    public static void trackWidgetDelete(String bookDetailType, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("widget_type", "续读组件");
            json.put("book_detail_type", bookDetailType);
            json.put(SensorsDataHelper.content, content);
            trackEvent2("task_widget_delete", json);
        } catch (Exception e) {
        }
    }

    /**
     * 将source中指定的字段复制到target中
     */
    public static void copyFields(JSONObject target, JSONObject source, String... targetFields) throws JSONException {
        // Fields missing from source are skipped, since opt returns null for them. Present values
        // of any type are copied under the same name. An empty field list returns at once.
        if (targetFields.length == 0) {
            return;
        }
        for (String targetField : targetFields) {
            Object info = source.opt(targetField);
            if (info != null)
                target.put(targetField, info);
        }
    }

    /**
     * 点击续读按钮
     *
     * @param bookId        item_id
     * @param clickLocation click_location
     */
    public static void trackClickRead(String bookId, String clickLocation, String itemType) {
        // Passes -1 as the book source, so item_click goes out without book_source.
        trackItemClickWithSource(bookId, clickLocation, itemType, -1);
    }

    /**
     * 内容解锁按钮
     * button          button
     * bookId          item_id
     * chapterId       chapters_id
     * positionNumber  position_number
     * contentNumber   content_number
     */
    public static void trackClickUnlockAd(String button, String bookId, int chapterId, int positionNumber, String contentNumber) {
        // Same fields as trackUnlockAdPosition, but sent as click_Item with content_number instead
        // of position_id.
        try {
            JSONObject eventJson = new JSONObject(); // 事件对象
            eventJson.put(SensorsDataHelper.block, "阅读页");
            eventJson.put(SensorsDataHelper.position, "阅读页内容解锁广告位");
            eventJson.put(SensorsDataHelper.content, "内容解锁按钮");
            eventJson.put(SensorsDataHelper.positionNumber, positionNumber);
            eventJson.put(SensorsDataHelper.button, button);
            eventJson.put(SensorsDataHelper.itemId, bookId);
            eventJson.put(SensorsDataHelper.chaptersId, chapterId);
            eventJson.put(SensorsDataHelper.contentNumber, contentNumber);

            SensorsDataHelper.trackEvent2(SensorsDataHelper.clickItem, eventJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackLaunchNoop(int costTime, int retryNum, String oaid, String types, String charts, int appCode) {

    }

    /**
     * 获取项目名
     *
     * @return 项目名
     */
    public static String getProjectName() {
        // Supplies the $project static property registered in registerSuperProperties2.
        return "production";
    }
}
