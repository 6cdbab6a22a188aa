/*
 * Collects the app's analytics reporting in one static helper: it starts and configures the
 * SensorsData SDK, keeps the current and previous page in a shared Bundle, and turns call
 * arguments into JSON property objects for named events. Most track methods build a JSONObject and
 * pass it to trackEventWithPage, which stamps page, page_type, from_page and from_page_type from
 * that Bundle before calling the SDK. Launch and device-id methods instead report through
 * MineRely.sensorsTrack and flush at once. Page state moves forward through startPageState and
 * updatePageState, which shift the old current page into the new bundle's source fields. Launch
 * events raised while no user name is set are also copied into pendingEvents so flushPendingEvents
 * can resend them. initSensors starts the SDK and registers its common properties, so it belongs
 * before the other SDK calls.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyAgreement;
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
import com.torbedor.iReader.privilege.PrivilegeHelper;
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
    public static String syFlag = "SY";
    public static String dyFlag = "DY";

    public static String yesFlag = "Y";
    public static String noFlag = "N";

    private static final String logTag = "SensorsDataHelp";
    private static final String sensorLogPath = "/log-agent/sensorlog";
    /**
     * Report endpoint built once at class load from the base URL plus sensorLogPath; initSensors
     * hands it to SAConfigOptions as the server address.
     */
    private static String sensorsServerUrl = URL.URL_BASE_ZY_SENSORS_LOG + sensorLogPath; // 神策数据上报的URL地址

    /**
     * Event-name constants used as the first argument of the track methods. The string itself is
     * the reported name, so case matters: get_Item and get_item are separate constants and are
     * reported as separate events.
     */
    public static final String v3ReadNovel = "v3_read_novel";
    public static final String getItem = "get_Item";
    public static final String v3ClickItem = "v3_click_Item";
    public static final String closeWindow = "close_Window";
    public static final String clickPage = "click_Page";
    public static final String clickWindow = "click_window";
    public static final String popWindow = "pop_window";
    public static final String clickPush = "click_push";
    private static final String pushPopUp = "push_pop_up";
    public static final String popPush = "pop_push";
    public static final String getWindowContent = "get_window_content";
    public static final String popupWindow = "popup_window";
    public static final String getBookshelfContent = "get_bookshelf_content";
    public static final String clickBookshelfContent = "click_bookshelf_content";
    public static final String getBall = "get_Ball";
    public static final String clickBall = "click_Ball";
    public static final String clickReadContent = "click_read_content";
    public static final String clickAboutUsContent = "click_aboutus_content";
    public static final String getReadContent = "get_read_content";
    public static final String getBookmallContent = "get_bookmall_content";
    public static final String clickBookmallContent = "click_bookmall_content";
    public static final String v3FinishReading = "v3_finish_reading";
    public static final String v3QuitReading = "v3_quit_reading";
    public static final String v3StartReading = "v3_start_reading";
    public static final String startReadNovel = "start_read_novel";
    public static final String readNovel = "read_novel";
    public static final String popupBall = "popup_Ball";
    public static final String clickShareResult = "click_share_result";
    public static final String clickShare = "click_share";

    /**
     * Current page state: page and page_type of the page now shown, plus from_page and
     * from_page_type of the page before it. The getters fall back to none for a missing key.
     * updatePageState replaces the whole object with the caller's bundle rather than copying
     * values into it.
     */
    public static Bundle pageBundle = new Bundle();
    /**
     * Session id attached to every event through the dynamic super properties. It is volatile so
     * the unlocked read in getSessionId sees a value written by another thread. generateSessionId
     * sets it and clearSensorsData resets it to null.
     */
    private static volatile String sessionId;
    /**
     * Monitor for getSessionId's locked recheck, so only one thread regenerates the id after it
     * was cleared.
     */
    private static final Object sessionLock = new Object();
    /**
     * Launch-funnel events captured while no user name was set. Each entry is a copy of the
     * reported properties plus an eventName key. trackEventWithParams and trackLaunchEventDetailed
     * add to it; flushPendingEvents drains it while holding the Vector's own monitor.
     */
    public static final Vector<JSONObject> pendingEvents = new Vector<JSONObject>();
    /**
     * Set by the first initSensors call so that later calls return at once.
     */
    private static boolean sensorsInitialized;

    /**
     * Property-key constants. page, page_type, from_page and from_page_type also serve as the keys
     * of pageBundle, so renaming one changes both the stored page state and the reported property.
     */
    public static final String bookId = "book_id";
    public static final String mainStatus = "main_status";
    public static final String mainItemId = "main_item_id";
    public static final String mainChapter = "main_chapter";
    public static final String mainChapterRemain = "main_chapter_remain";
    public static final String mainUserDepth = "main_user_deepth";
    public static final String mainProgress = "main_progress";
    public static final String sceneType = "scene_type";
    /**
     * From here the list mixes property keys with Chinese label values that callers write into
     * those properties; the label strings are sent exactly as written.
     */
    public static final String openAppDirectEntryLabel = "打开app直接进入";
    public static final String cumulativeReadTimeTask = "累计阅读时长任务";
    public static final String bookshelfCloudLabel = "书架-云书架";
    public static final String bookshelfLabel = "书架";
    public static final String bookshelfTopBanner = "书架顶部banner";
    public static final String callerId = "caller_id";
    public static final String status = "status";
    public static final String pageType = "page_type";
    public static final String page = "page";
    public static final String fromPageType = "from_page_type";
    public static final String fromPage = "from_page";
    public static final String bookName = "book_name";
    public static final String block = "block";
    public static final String position = "position";
    public static final String position1 = "position1";
    public static final String pageDisplayForm = "page_display_form";
    public static final String content = "content";
    public static final String pageDisplayProgress = "page_display_progress";
    public static final String isFullscreenTurning = "is_fullscreen_turning";
    public static final String readProgress = "read_progress";
    public static final String commentResource = "comment_resouce";
    public static final String readTime = "read_time";
    public static final String addedToBookstore = "added_to_bookstore";
    public static final String commentType = "comment_type";
    public static final String readSentences = "read_sentences";
    public static final String isHideThink = "is_hide_think";
    public static final String pageAddUp = "page_add_up";
    public static final String readChapters = "read_chapters";
    public static final String isLastChapter = "is_last_chapter";
    public static final String buttonName = "button_name";
    public static final String isRealRead = "is_real_read";
    public static final String itemId = "item_id";
    public static final String itemType = "item_type";
    public static final String readingColorSelected = "reading_color_selected";
    public static final String bookReviewLabel = "书评";
    public static final String chapterReviewLabel = "章评";
    public static final String thoughtLabel = "想法";
    public static final String isUserAdd = "is_user_add";
    public static final String currentLocation = "current_location";
    public static final String button = "button";
    public static final String chaptersId = "chapters_id";
    public static final String readPageLabel = "阅读页";
    public static final String cloudBookshelfLabel = "云书架";
    public static final String browsingHistoryLabel = "浏览历史";
    public static final String itemName = "item_name";
    public static final String clickPageAlt = "click_page";
    public static final String clickItemName = "click_item_name";
    public static final String isRecommend = "is_recommend";
    public static final String duanjuName = "duanju_name";
    public static final String pushType = "push_type";
    public static final String operationType = "operation_type";
    public static final String contentId = "content_id";
    public static final String shortDramaEdit = "短剧编辑";
    public static final String readRecordMine = "阅读记录_我的";
    public static final String readRecordShelf = "阅读记录_书架";
    public static final String readRecordBookstore = "阅读记录_书城";
    public static final String detailCashRedPacket = "详情页现金红包";
    public static final String fontSize = "font_size";
    public static final String addBookshelfTask = "加入书架任务";
    public static final String bookSource = "book_source";
    public static final String getBookshelfContentAlt = "get_bookshelf_content";
    public static final String clickItemShort = "click_item";
    public static final String switchStatus = "switch_status";
    public static final String forwardBillboard = "forward_billboard";
    public static final String positionId = "position_id";
    public static final String shareMethod = "share_method";
    public static final String awakenBook = "awaken_book";
    public static final String action = "action";
    public static final String popupToast = "popup_Toast";
    public static final String operationWhileReading = "operation_while_reading";
    /**
     * Keys starting with $ use the SDK's reserved preset naming rather than a custom property
     * name.
     */
    public static final String isFirstTime = "$is_first_time";
    public static final String isProtectEyes = "is_protect_eyes";
    public static final String isNightRead = "is_night_read";
    public static final String readBackgroundColor = "read_background_color";
    public static final String autoSubscribe = "auto_subscribe";
    public static final String preferenceSelected = "preference_selected";
    public static final String closingTime = "closing_time";
    public static final String preUserCoinExit = "预流失用户金币-退出";
    public static final String restReminder = "rest_reminder";
    public static final String result = "result";
    public static final String bookstoreDisplayType = "bookstore_display_type";
    public static final String isSystemRecommendation = "is_system_recommendation";
    public static final String duanJuId = "duanju_id";
    public static final String clickThinkAction = "click_think_action";
    public static final String bookshelfNewCategoryPopup = "书架新建分类弹窗";
    public static final String clickChapterCommentAction = "click_chaptercomment_action";
    public static final String clickBookCommentAction = "click_bookcomment_action";
    public static final String clickAudioBookTtsContent = "click_audiobookstts_content";
    public static final String getAudioBookTtsContent = "get_audiobookstts_content";
    public static final String contentStyle = "content_style";
    public static final String popupWindowCap = "popup_Window";
    public static final String readPageCatalog = "阅读页目录";
    public static final String getItemAlt = "get_item";
    public static final String readPageMenu = "阅读页菜单";
    public static final String bookDetailPageLabel = "书籍详情页";
    public static final String turningPage = "turning_page";
    public static final String pageHashCode = "page_hash_code";
    public static final String bookshelfGroup = "书架分组";
    public static final String pageNumber = "page_number";
    public static final String launchTime = "launch_time";
    public static final String bookValue = "book";
    public static final String userType = "user_type";
    public static final String readingExposureClick = "reading_exposure_click";
    public static final String adName = "ad_name";
    public static final String readingExposureBookshow = "reading_exposure_bookshow";
    public static final String readingPageMobaoShow = "reading_page_mobao_show";
    public static final String readingExposureShow = "reading_exposure_show";
    public static final String pushClick = "push_click";
    public static final String pushNotificationTitle = "push_title";
    public static final String pushContent = "push_content";
    public static final String pushNotificationDelivery = "push_notification_delivery";
    public static final String readingPageMobaoClick = "reading_page_mobao_click";
    public static final String rewardType1 = "reward_type1";
    public static final String itemShow = "item_show";
    public static final String videoId = "video_id";
    public static final String showLocation = "show_location";
    public static final String joinBookshelf = "join_bookshelf";
    public static final String clickLocation = "click_location";
    public static final String readSource = "read_source";
    public static final String viewThink = "view_think";
    public static final String bookshelfClick = "bookshelf_click";
    public static final String clickItem = "click_Item";
    public static final String sentenceId = "sentence_id";
    public static final String bookstoreTotalQuantity = "bookstore_total_quantity";
    public static final String bookstoreUncompleteQuantity = "bookstore_uncomplete_quantity";
    public static final String bookstoreReadingOverQuantity = "bookstore_reading_over_quantity";
    public static final String bookstoreCompleteQuantity = "bookstore_complete_quantity";
    public static final String getModGuidebar = "get_mod_guidebar";
    public static final String clickModGuidebar = "click_mod_guidebar";
    public static final String contentNumber = "content_number";
    public static final String elementType = "elemant_type";
    public static final String isNightMode = "is_night_mode";
    public static final String topTab = "top_tab";
    public static final String topTab2 = "top2_tab";
    public static final String barTab = "bar_tab";
    public static final String ttsPlaybackPage = "TTS播放页";
    public static final String adType = "ad_type";
    /**
     * Key for elapsed milliseconds in the launch events; trackEventWithParams and
     * trackLaunchEventDetailed compute it in different ways.
     */
    public static final String connsumUseTime = "connsum_usetime";

    /**
     * Key under which trackLaunchEventDetailed stores its errMsg argument.
     */
    public static final String errMsg = "err_msg";

    public static final String shareLocation = "share_location";
    public static final String enterPage = "enter_Page";
    public static final String enterPreferenceSelectPage = "enter_preferenceselect_page";
    public static final String presentPage = "present_page";
    public static final String buttonNumber = "button_number";
    public static final String enterUnloadFeedbackPage = "enter_unloadfeedback_page";
    public static final String presentPageType = "present_page_type";

    public static final String windowName = "window_name";
    public static final String clickAgeSelectContent = "click_ageselect_content";
    public static final String taskSuccessToWelfare = "task_success_to_welfare";
    public static final String clickUnloadFeedbackContent = "click_unloadfeedback_content";
    public static final String enterAgeSelectPage = "enter_ageselect_page";
    public static final String bookstoreRecOnceInstall = "bookstore_rec_once_install";
    public static final String bookshelfSecondLevel = "书架二级";
    public static final String bookshelfLoginReminderWidget = "书架-登录提醒组件";

    public static final String startSource = "start_source";

    public static final String remainingTime = "remaining_time";
    public static final String clickPreferenceSelectContent = "click_preferenceselect_content";
    public static final String clickItemId = "click_item_id";
    public static final String taskAdClick = "task_ad_click";
    public static final String bookCurPosition = "book_cur_position";
    public static final String fromTab = "from_tab";
    public static final String openBookSource = "open_book_source";
    public static final String enterFollowPage = "enter_follow_page";
    public static final String topTabId = "top_tab_id";
    public static final String stayTime = "stay_time";
    public static final String leavePage = "leave_Page";
    public static final String taskAdShow = "task_ad_show";
    public static final String successOrNot = "success_or_not";
    public static final String resumeFromBackground = "$resume_from_background";
    public static final String isBusinessPutBook = "is_business_put_book";
    public static final String pushId = "push_id";
    public static final String activeStartLabel = "主动启动";
    public static final String pushStartLabel = "push启动";
    public static final String appScreen = "app_screen";
    public static final String startType = "start_type";
    public static final String startStepType = "start_step_type";
    public static final String bookshelfRecommendLabel = "书架_推荐";
    public static final String bookshelfToolAreaLabel = "书架工具区";
    public static final String readPageExitPopupLabel = "阅读页退出弹窗";
    public static final String cloudBookshelfEntryLabel = "云书架";
    public static final String containerType = "container_type";
    public static final String bookDetailCatalogLabel = "书籍详情页_目录";
    public static final String appStart = "app_start";
    public static final String pushChannel = "push_channel";
    public static final String clientPushLabel = "客户端推送";
    public static final String newUserReadWelfareExitLabel = "新人阅读福利-退出";
    public static final String windowType = "window_type";
    public static final String getModPendant = "get_mod_pendant";
    public static final String taskWarmBooking = "task_warmbooking";
    public static final String expGroup = "exp_group";
    public static final String clickModPendant = "click_mod_pendant";
    public static final String taskTransSkyReading = "task_transskyreading";
    public static final String authorRedPacketLabel = "作者红包";
    public static final String chapterEndRedPacketLabel = "章尾红包";
    public static final String alipaySmallRedPacketLabel = "支付宝小额红包";
    public static final String chapterEndCashRedPacketLabel = "章尾现金红包";
    public static final String standby1 = "standby1";
    public static final String rewardAmount1 = "reward_amount1";
    public static final String pushTitle = "push_title";
    public static final String rewardButton = "reward_button";
    public static final String chapterNumber = "chapter_number";
    public static final String standby2 = "standby2";
    public static final String positionNumber = "position_number";
    public static final String position2 = "position2";
    public static final String screenType = "screen_type";
    public static final String ttsEnd = "tts_end";
    public static final String v3GetItem = "v3_get_Item";
    public static final String pushValue = "push";
    public static final String publishThoughtSuccessBubbleLabel = "发布想法成功气泡";
    public static final String myPageMessageLabel = "我的页面消息";
    public static final String clickWindowAlt = "click_window";
    public static final String progressDisplayRange = "progress_display_range";
    public static final String isHorizontalScreen = "is_horizontal_screen";
    public static final String pageDisplayFormAlt = "page_display_form";
    public static final String buttonAlt = "button";
    public static final String reminderEntrance = "reminder_entrance";
    public static final String bookshelfMenuLabel = "书架菜单";
    public static final String readPageMenuLabel = "阅读页菜单";
    public static final String cid = "cid";
    public static final String launchToAd = "launch_to_ad";
    public static final String adToMain = "ad_to_main";
    public static final String launchToMain = "launch_to_main";
    public static final String itemClick = "item_click";
    public static final String quitReading = "quit_reading";
    public static final String bookshelfPageLabel = "书架";
    public static final String bookshelfPositionLabel = "书架";
    public static final String pushTypeAlt = "push_type";

    /**
     * Sends eventName with the four given fields under literal keys. trackEventWithPage then
     * replaces page with the current page unless the value is one of its exempt page names, so the
     * page argument survives only in those cases. Any exception is swallowed, so a bad call
     * reports nothing and raises nothing.
     */
    public static void trackPageEvent(String eventName, String page, String position, String button, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("position", position);
            jsonObject.put("button", button);
            jsonObject.put("content", content);
            trackEventWithPage(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Reports get_Item straight through MineRely.sensorsTrack. It does not pass through
     * trackEventWithPage, so the page argument is kept as given and no from_page fields are
     * stamped here. Failures print a stack trace and are otherwise ignored.
     */
    public static void trackGetItem(String page, String block, String position, String content, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            jsonObject.put("block", block);
            jsonObject.put("position", position);
            jsonObject.put("content", content);
            jsonObject.put("button", button);
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a reward-item click with item_type fixed to book. An empty or null eventName returns
     * before any JSON is built, so nothing is sent.
     */
    public static void trackRewardItemClick(String eventName, String itemId, String clickItemId, String rewardType) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", bookValue);
            jsonObject.put("click_item_id", clickItemId);
            jsonObject.put("reward_type1", rewardType);

            trackEventWithPage(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Emits up to two events per call. An empty or null title returns at once, which also keeps
     * the switch below from receiving null. The type argument is only written into the second
     * event.
     */
    public static void trackPushPopupAction(String title, String type) {

        if (TextUtils.isEmpty(title)) {
            return;
        }

        try {
            // First event, push_pop_up, always carries the title under the action key, whatever
            // the title is.
            JSONObject popUpInstanceProperties = new JSONObject();
            popUpInstanceProperties.put(action, title);
            trackEventWithPage(pushPopUp, popUpInstanceProperties);
        } catch (Exception e) {
        }

        // The two try blocks are separate, so a failure while building the first event still lets
        // the second run.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("push_popup_type", type);
            // Matches the exact title text. 立即开启 and 取消 become click_window events whose content
            // is 立即开启 or 关闭; 曝光 becomes a pop_window event without content; any other title adds
            // no second event. Each carries push_popup_type, window_name set to push_pop_up and
            // the bookshelf label as position, and goes through SensorsTrackHelper.trackEvent.
            switch (title) {
                case "立即开启":
                    jsonObject.put(windowName, pushPopUp);
                    jsonObject.put(position, bookshelfLabel);
                    jsonObject.put(content, "立即开启");
                    SensorsTrackHelper.trackEvent(clickWindow, jsonObject);
                    break;
                case "取消":
                    jsonObject.put(windowName, pushPopUp);
                    jsonObject.put(position, bookshelfLabel);
                    jsonObject.put(content, "关闭");
                    SensorsTrackHelper.trackEvent(clickWindow, jsonObject);
                    break;
                case "曝光":
                    jsonObject.put(windowName, pushPopUp);
                    jsonObject.put(position, bookshelfLabel);
                    SensorsTrackHelper.trackEvent(popWindow, jsonObject);
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Shared body for the task result events. The message goes under the key msg, not err_msg, and
     * the current page fields are added by trackEventWithPage.
     */
    private static void trackTaskResult(String eventName, String result, String errMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", result);
            jsonObject.put("msg", errMsg);
            trackEventWithPage(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    public static void trackTtsFirst(String result, String msg) {
        // Fixes the event name to task_ttsfirst; the result and message are passed through
        // unchanged.
        trackTaskResult("task_ttsfirst", result, msg);
    }

    public static void trackTtsDay(String result, String msg) {
        // Fixes the event name to task_ttsday; otherwise the same as trackTtsFirst.
        trackTaskResult("task_ttsday", result, msg);
    }

    /**
     * Like trackEventWithPage but stamps only from_page_type and from_page, so page and page_type
     * stay as the caller set them. A __custom_from_page value of true keeps caller-supplied source
     * fields. Both marker keys are then removed so they never reach the SDK. A null
     * eventProperties ends in the catch, prints a trace and sends nothing.
     */
    public static void trackWithFromPage(String eventName, JSONObject eventProperties) {
        try {
            if (!eventProperties.optBoolean("__custom_from_page", false)) {
                putPageField(eventProperties, fromPageType);
                putPageField(eventProperties, fromPage);
            }
            eventProperties.remove("isNotReplacePage___");
            eventProperties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer wrappers forward to the SDK's event timers, keyed by eventName: start, pause,
     * resume and end must use the same name, and endTimer's event gets the duration the SDK
     * measured between start and end.
     */
    public static void pauseTimer(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerPause(eventName);
    }

    public static void resumeTimer(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerResume(eventName);
    }

    public static String startTimer(String eventName) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    public static void endTimer(String eventName, JSONObject jsonObject) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, jsonObject);
    }

    /**
     * Both forward a screen-view report to the SDK; the first accepts any object, the second an
     * Activity.
     */
    public static void trackViewScreen2(Object object) {
        SensorsDataAPI.sharedInstance().trackViewScreen(object);
    }

    public static void trackActivityViewScreen(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    /**
     * Reports eventName as if it happened on the caller's source page when all four tests below
     * pass; otherwise it falls back to trackEventWithPage and its normal stamping rules.
     */
    public static void trackPageWithFromReplace(String eventName, JSONObject jsonObject, String fromPageType, String fromPage) {


        try {

            // Example: the current page_type is read and from_page_type is shelf. A call with
            // fromPageType shelf and fromPage 书架 passes all four tests, so the event goes out with
            // page 书架, page_type shelf, from_page set to the current page name and from_page_type
            // read. A call with fromPageType read fails the third test and takes the else branch.
            if (!TextUtils.isEmpty(fromPageType) // 传过来的参数存在
                    && !TextUtils.isEmpty(fromPage) // 传过来的参数存在
                    && !TextUtils.equals(getPageType(), fromPageType) // 传递的fromPageType不等于现在的页面
                    && TextUtils.equals(getFromPageType(), fromPageType)  // 传递的fromPageType等于当前的来源页面
            ) {
                // The marker keys are added and removed again before the direct SDK call. This
                // branch skips trackEventWithPage, so the four page fields written here reach the
                // SDK exactly as set.
                jsonObject.put("isNotReplacePage___", true);
                jsonObject.put("__custom_from_page", true);

                jsonObject.put(SensorsDataHelper.page, fromPage);
                jsonObject.put(SensorsDataHelper.pageType, fromPageType);

                jsonObject.put(SensorsDataHelper.fromPage, SensorsDataHelper.getPage());
                jsonObject.put(SensorsDataHelper.fromPageType, SensorsDataHelper.getPageType());

                jsonObject.remove("isNotReplacePage___");
                jsonObject.remove("__custom_from_page");

                SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
            } else {
                trackEventWithPage(eventName, jsonObject);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central send path for most events in this class. Page and page_type are replaced with the
     * current pageBundle values except in the cases named below, and from fields are replaced
     * unless __custom_from_page is true. Missing or blank bundle values become none. The marker
     * keys are stripped before the SDK call, so they never appear in reports. Exceptions,
     * including a null eventProperties, print a trace and send nothing.
     */
    public static void trackEventWithPage(String eventName, JSONObject eventProperties) {
        try {

            // 这些页面和事件保留调用方传入的页面信息，其余事件使用当前记录的页面
            if (!"视频频道页".equals(eventProperties.optString("page"))
                    && !"广告点击行为会员插页".equals(eventProperties.optString("page"))
                    && !"福利商城".equals(eventProperties.optString("page"))
                    && !"体验会员到期提醒会员插页".equals(eventProperties.optString("page"))
                    && !"click_freq_content".equals(eventName)
                    && !"get_freq_content".equals(eventName)
                    && !eventProperties.optBoolean("isNotReplacePage___")) {
                // Example: pageBundle holds page_type read and page 阅读页; an event built with page
                // 书架 leaves here with page 阅读页 and page_type read.
                putPageField(eventProperties, pageType);
                putPageField(eventProperties, page);
            }
            // Callers such as trackPreferencePageEvent set __custom_from_page to keep their own
            // source page; without it any caller-supplied from values are overwritten here.
            if (!eventProperties.optBoolean("__custom_from_page", false)) {
                putPageField(eventProperties, fromPageType);
                putPageField(eventProperties, fromPage);
            }
            // Removal comes after both checks, because the second check still reads
            // __custom_from_page.
            eventProperties.remove("isNotReplacePage___");
            eventProperties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a launch-funnel event with device ids, launch timestamps and elapsed time, merges
     * params, reports through MineRely.sensorsTrack and flushes at once. Any exception is logged
     * and the event is dropped.
     */
    public static void trackEventWithParams(String eventName, Map<String, String> params) {
        try {
            long launchTime = IreaderApplication.getApplicationAttachTime();

            JSONObject jsonObject = new JSONObject();

            String MY_IMEI = PluginRely.getIMEI(false);
            jsonObject.put("imei", MY_IMEI);
            String oaid = PluginRely.getOaid();
            jsonObject.put("oaid", oaid);

            jsonObject.put("launch_time", launchTime);
            // launch_time_new prefers the hot-launch time when one was recorded (a positive
            // value), else repeats the application attach time.
            if (OpenTFBookHelper.hotLaunchTime > 0) {
                jsonObject.put("launch_time_new", OpenTFBookHelper.hotLaunchTime);
            } else {
                jsonObject.put("launch_time_new", launchTime);
            }

            // Elapsed milliseconds since attach: an attach time of 1000 and a current time of 4500
            // give connsum_usetime 3500.
            jsonObject.put("connsum_usetime", System.currentTimeMillis() - launchTime);
            jsonObject.put("fromRTA", OpenTFBookHelper.fromRTA);

            jsonObject.put("event_time", System.currentTimeMillis());

            // Caller params are written after the fixed fields, so a param named like one of them,
            // such as imei or event_time, overwrites it. Entries with empty keys are skipped;
            // empty values are still written.
            if (params != null && params.size() > 0) {
                Iterator<String> keys = params.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        jsonObject.put(key, params.get(key));
                    }
                }
            }

            // txtAB is added only when it has text.
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) jsonObject.put("txtAB", OpenTFBookHelper.TXT_AB);

            // 如果未登录 缓存
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // The cached copy is a separate JSONObject with eventName added so
                // flushPendingEvents can resend it under the same name. The event is still
                // reported immediately below, whether or not a copy was cached.
                JSONObject object = new JSONObject();
                object.put("eventName", eventName);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    object.put(key, jsonObject.get(key));
                }
                pendingEvents.add(object);
            }

            MineRely.sensorsTrack(eventName, jsonObject);
            // Flushing right after each launch event asks the SDK to upload now instead of waiting
            // for its own batching.
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackLaunchEvent(String eventName, int event_time, String result, String errMsg, String bookid, Map<String, String> paramsMap) {
        trackLaunchEventDetailed(eventName, event_time, result, errMsg, bookid, paramsMap, null);
    }

    /**
     * Detailed launch-step event. It works like trackEventWithParams, but connsum_usetime comes
     * from cost(), which measures the named step rather than the whole launch. It also records
     * err_msg, result and an optional book_id.
     */
    public static void trackLaunchEventDetailed(String eventName, int event_time, String result, String errMsg, String bookid, Map<String, String> paramsMap, Map<String, String> additionalParams) {
        try {
            long launchTime = IreaderApplication.getApplicationAttachTime();
            JSONObject jsonObject = new JSONObject();

            String MY_IMEI = PluginRely.getIMEI(false);
            jsonObject.put("imei", MY_IMEI);
            String oaid = PluginRely.getOaid();
            jsonObject.put("oaid", oaid);
            jsonObject.put(SensorsDataHelper.errMsg, errMsg);


            jsonObject.put(SensorsDataHelper.launchTime, launchTime);
            if (OpenTFBookHelper.hotLaunchTime > 0) {
                jsonObject.put("launch_time_new", OpenTFBookHelper.hotLaunchTime);
            } else {
                jsonObject.put("launch_time_new", launchTime);
            }

            // Example: task_toufang_distribution_req with result success reports getBookTime minus
            // requestTime; any result other than success reports the time since attach.
            jsonObject.put(SensorsDataHelper.connsumUseTime, cost(eventName, result));
            if (!TextUtils.isEmpty(bookid)) {
                jsonObject.put("book_id", bookid);
            }
            jsonObject.put("result", result);
            jsonObject.put("fromRTA", OpenTFBookHelper.fromRTA);

            jsonObject.put("event_time", System.currentTimeMillis());

            // paramsMap is copied even when a value is empty; additionalParams below is copied
            // only for non-empty values. Both run after the fixed fields, so a key such as result
            // in either map replaces the result argument, and additionalParams wins over paramsMap
            // for a shared key.
            if (paramsMap != null && paramsMap.size() > 0) {
                Iterator<String> keys = paramsMap.keySet().iterator();
                while (keys.hasNext()) {
                    // 获取当前迭代到的键
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        jsonObject.put(key, paramsMap.get(key));
                    }
                }
            }
            if (additionalParams != null && additionalParams.size() > 0) {
                Iterator<String> keys2 = additionalParams.keySet().iterator();
                while (keys2.hasNext()) {
                    // 获取当前迭代到的键
                    String key = keys2.next();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(additionalParams.get(key))) {
                        jsonObject.put(key, additionalParams.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) jsonObject.put("txtAB", OpenTFBookHelper.TXT_AB);

            // 如果未登录 缓存
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // Same caching as trackEventWithParams. The copy is taken after all merges, so the
                // resent event carries the same fields as the one reported now.
                JSONObject object = new JSONObject();
                object.put("eventName", eventName);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    // 获取当前迭代到的键
                    String key = keys.next();
                    object.put(key, jsonObject.get(key));
                }
                pendingEvents.add(object);
            }

            MineRely.sensorsTrack(eventName, jsonObject);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports task_toufang_get_userid with whichever status and error strings are non-empty, the
     * two given timestamps, the device ids and the Android id passed through P7Util.encryptP7
     * before it is stored. Sends and flushes right away and does not use the pending cache,
     * whatever the login state.
     */
    public static void trackOaidStatus(String oaid_get_status, String oaid_nget_status, String oaid_errMsg, long launchTime, long oaidGetTime) {

        try {
            String eventName = "task_toufang_get_userid";

            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(oaid_get_status)) {
                jsonObject.put("oaid_get_status", oaid_get_status);
            }
            if (!TextUtils.isEmpty(oaid_nget_status)) {
                jsonObject.put("oaid_nget_status", oaid_nget_status);
            }

            if (!TextUtils.isEmpty(oaid_errMsg)) {
                jsonObject.put("oaid_err_msg", oaid_errMsg);

            }
            jsonObject.put(SensorsDataHelper.launchTime, launchTime);

            jsonObject.put("oaid_get_time", oaidGetTime);

            String MY_IMEI = PluginRely.getIMEI(false);
            jsonObject.put("imei", MY_IMEI);
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            String oaid = PluginRely.getOaid();
            jsonObject.put("oaid", oaid);
            String androidId = P7Util.encryptP7(DeviceInfor.getAndroidId());
            jsonObject.put("android_id", androidId);

            MineRely.sensorsTrack(eventName, jsonObject);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports task_toufang_oaid_imei for one device-id lookup. device_info_type and get_status are
     * written without an emptiness check, unlike oaid_err_msg, which is added only when it has
     * text.
     */
    public static void trackOaidImei(String oaid_imei_statusClass, String oaid_imei_status, String oaid_errMsg, long launchTime, long oaidGetTime, String oaidErr) {
        try {
            String eventName = "task_toufang_oaid_imei";

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_info_type", oaid_imei_statusClass);
            jsonObject.put("get_status", oaid_imei_status);
            if (!TextUtils.isEmpty(oaid_errMsg)) {
                jsonObject.put("oaid_err_msg", oaid_errMsg);

            }
            jsonObject.put(SensorsDataHelper.launchTime, launchTime);

            jsonObject.put("device_info_get_time", oaidGetTime);
            // oaid_is_final_err is true exactly when oaidErr has text, so null and empty both give
            // false.
            if (!TextUtils.isEmpty(oaidErr)) {
                jsonObject.put("oaid_is_final_err", true);
            } else {
                jsonObject.put("oaid_is_final_err", false);
            }

            String MY_IMEI = PluginRely.getIMEI(false);
            jsonObject.put("imei", MY_IMEI);
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            String oaid = PluginRely.getOaid();
            jsonObject.put("oaid", oaid);
            String androidId = P7Util.encryptP7(DeviceInfor.getAndroidId());
            jsonObject.put("android_id", androidId);


            MineRely.sensorsTrack(eventName, jsonObject);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports one launch request attempt as launch_req: attempt count, step, result text, error,
     * device ids, the encrypted Android id, a type code and the book id. Unlike the task_toufang
     * methods it does not flush, so the SDK uploads it on its own schedule.
     */
    public static void trackLaunchRequest(int frequency, int step, String state, String errMsg, String bookid, int type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req_num", frequency);
            jsonObject.put("req_step", step);
            jsonObject.put("req_result", state);
            jsonObject.put("err_msg", errMsg);

            String MY_IMEI = PluginRely.getIMEI(false);
            jsonObject.put("imei", MY_IMEI);
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            String oaid = PluginRely.getOaid();
            jsonObject.put("oaid", oaid);
            String androidId = P7Util.encryptP7(DeviceInfor.getAndroidId());
            jsonObject.put("android_id", androidId);
            jsonObject.put("type", type);


            jsonObject.put("bookid", bookid);

            MineRely.sensorsTrack("launch_req", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void skipLaunchRequest(int frequency, int step, String state, String errMsg, String bookid, int type) {
    }

    /**
     * Reports load_token with book, chapter and token length plus the tempSb text as given; errors
     * only print a stack trace.
     */
    public static void trackLoadToken(int bookId, int chapterId, int tokenLength, String tempSb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", bookId);
            jsonObject.put("chapter_id", chapterId);
            jsonObject.put("token_len", tokenLength);
            jsonObject.put("tempSb", tempSb);
            MineRely.sensorsTrack("load_token", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports register_time with duration, retry count, outcome, account and error text; errors
     * only print a stack trace.
     */
    public static void trackRegisterTime(long useTime, int retryNum, boolean isSuccess, String account, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("use_time", useTime);
            jsonObject.put("retry_num", retryNum);
            jsonObject.put("is_success", isSuccess);
            jsonObject.put("account", account);
            jsonObject.put("errorMsg", errorMsg);
            MineRely.sensorsTrack("register_time", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The widget events from here set widget_type to 续读组件 and go through trackEventWithPage, so
     * the current page fields are added to each. book_id is written as an int.
     */
    public static void trackTaskWidgetLaunch(String bookDetailType, String content, int bookId, String book_name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("book_detail_type", bookDetailType);

            jsonObject.put("book_id", bookId);
            jsonObject.put("book_name", book_name);
            jsonObject.put("content", content);

            trackEventWithPage("task_widget_launch_app", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Widget creation: location_type records where it was created.
     */
    public static void trackWidgetCreate(String locationType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("location_type", locationType);
            jsonObject.put("content", content);
            trackEventWithPage("task_widget_create", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Widget state change: widget_state and book_detail_type are written as given.
     */
    public static void trackWidgetState(String widgetState, String content, String bookDetailType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("widget_state", widgetState);
            jsonObject.put("content", content);
            jsonObject.put("book_detail_type", bookDetailType);
            trackEventWithPage("task_widget_state", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Widget removal, with the same fields as the launch event except book identity.
     */
    public static void trackWidgetDelete(String bookDetailType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("book_detail_type", bookDetailType);
            jsonObject.put("content", content);
            trackEventWithPage("task_widget_delete", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Popup offering to add that widget, reported as pop_window; is_direct is written as a JSON
     * boolean.
     */
    public static void trackWidgetAddPopupShow(String locationType, String content, boolean isDirect) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "添加续读组件弹窗");
            jsonObject.put("location_type", locationType);
            jsonObject.put("is_direct", isDirect);
            jsonObject.put("content", content);
            trackEventWithPage("pop_window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Show and click of the 上滑任务 pendant share task_name and differ only in event name.
     */
    public static void trackSlideUpTaskPendantShow(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_name", "上滑任务");
            jsonObject.put("content", content);
            trackEventWithPage("get_mod_pendant", jsonObject);
        } catch (Exception e) {
        }
    }

    public static void trackSlideUpTaskPendantClick(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_name", "上滑任务");
            jsonObject.put("content", content);
            trackEventWithPage("click_mod_pendant", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * popup_Window event with block fixed to Page; position and content come from the caller.
     */
    public static void trackPagePopupWindow(String position, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("block", "Page");
            jsonObject.put("content", content);
            trackEventWithPage("popup_Window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Exposure of the read-page unlock ad slot as get_Item. The click version below sends
     * click_Item and writes content_number where this one writes position_id.
     */
    public static void trackUnlockAdItemShow(String button, String itemId, int chaptersId, int positionNumber, String positionId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "阅读页");
            jsonObject.put("position", "阅读页内容解锁广告位");
            jsonObject.put("content", "内容解锁按钮");
            jsonObject.put("position_number", positionNumber);
            jsonObject.put("button", button);
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            jsonObject.put("position_id", positionId);
            trackEventWithPage("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackUnlockAdItemClick(String button, String itemId, int chaptersId, int positionNumber, String contentNumber) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "阅读页");
            jsonObject.put("position", "阅读页内容解锁广告位");
            jsonObject.put("content", "内容解锁按钮");
            jsonObject.put("position_number", positionNumber);
            jsonObject.put("button", button);
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            jsonObject.put("content_number", contentNumber);
            trackEventWithPage("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * book_id and book_name are added only when non-empty, so a missing value leaves the key out
     * rather than sending an empty string.
     */
    public static void trackReaderCoinEntryShow(String content, String bookId, String bookName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读器右上角金币触点");
            jsonObject.put("content", content);
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put("book_name", bookName);
            }
            trackEventWithPage("get_reading_content", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Each optional field is written only when non-empty. page, page_type and from_page_type
     * written here then pass through trackEventWithPage, which applies its own replacement rules
     * to them.
     */
    public static void trackReaderCoinEntryClick(String content, String bookId, String bookName, String page, String pageType, String fromPageType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读器右上角金币触点");
            jsonObject.put("content", content);
            if (!TextUtils.isEmpty(page)) {
                jsonObject.put("page", page);
            }
            if (!TextUtils.isEmpty(pageType)) {
                jsonObject.put("page_type", pageType);
            }
            if (!TextUtils.isEmpty(fromPageType)) {
                jsonObject.put("from_page_type", fromPageType);
            }
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put("book_name", bookName);
            }
            trackEventWithPage("click_reading_content", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when Device.CUSTOMER_ID occurs within the text 124002,131131, a substring test on
     * that comma-separated list. Debuggable builds also log the event JSON.
     */
    public static void trackThirtyDayTaskPopup(String result, String msg, String errMsg) {
        if ("124002,131131".contains(Device.CUSTOMER_ID)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("content", "30日任务关书弹窗");
                jsonObject.put("result", result);
                jsonObject.put("msg", msg);
                jsonObject.put("err_msg", errMsg);
                trackEventWithPage("get_Item", jsonObject);
                if (PluginRely.isDebuggable()) {
                    LOG.D("thirty_task_event", jsonObject.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Continue-read popup show and click share window_name and the two type fields; the click adds
     * content. elemant_type is spelled as in the elementType constant.
     */
    public static void trackContinueReadPopupShow(String continueReadType, String elementType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "单本续读弹窗");
            jsonObject.put("continue_read_type", continueReadType);
            jsonObject.put("elemant_type", elementType);
            trackEventWithPage("pop_window", jsonObject);
        } catch (Exception e) {
        }
    }

    public static void trackContinueReadPopupClick(String continueReadType, String elementType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "单本续读弹窗");
            jsonObject.put("continue_read_type", continueReadType);
            jsonObject.put("elemant_type", elementType);
            jsonObject.put("content", content);
            trackEventWithPage("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Ad layer exposure and click as get_Item and click_Item, with block Item and fixed content
     * 广告浮层; the click adds button.
     */
    public static void trackAdLayerItemShow(String position, String positionId, String contentId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("block", "Item");
            jsonObject.put("content", "广告浮层");
            jsonObject.put("position_id", positionId);
            jsonObject.put("content_id", contentId);
            trackEventWithPage("get_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    public static void trackAdLayerItemClick(String position, String positionId, String contentId, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("block", "Item");
            jsonObject.put("content", "广告浮层");
            jsonObject.put("position_id", positionId);
            jsonObject.put("content_id", contentId);
            jsonObject.put("button", button);
            trackEventWithPage("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Window click with block fixed to Item; the other three fields come from the caller.
     */
    public static void trackItemWindowClick(String position, String content, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("block", "Item");
            jsonObject.put("content", content);
            jsonObject.put("button", button);
            trackEventWithPage("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Browsing-history exposure: every tab level and the short-drama name and id are written as
     * given, even when null.
     */
    public static void trackBrowsingHistoryContent(String position, String barTab, String topTab, String top2Tab, String duanjuName, String duanjuId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("bar_tab", barTab);
            jsonObject.put("top_tab", topTab);
            jsonObject.put("top2_tab", top2Tab);
            jsonObject.put("duanju_name", duanjuName);
            jsonObject.put("duanju_id", duanjuId);
            trackEventWithPage("get_browsinghistory_content", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * item_show always carries book_source; compare trackItemClick, which leaves it out for -1.
     */
    public static void trackItemShow(String itemId, String showLocation, String itemType, int bookSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("show_location", showLocation);
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
            jsonObject.put("book_source", bookSource);
            trackEventWithPage("item_show", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means no source and leaves book_source out. Example: trackItemClickWithoutSource passes
     * -1, so its item_click has only click_location, item_id and item_type plus the page fields.
     */
    public static void trackItemClick(String itemId, String clickLocation, String itemType, int bookSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_location", clickLocation);
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
            if (bookSource != -1) {
                jsonObject.put("book_source", bookSource);
            }
            trackEventWithPage("item_click", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackItemClickWithoutSource(String itemId, String clickLocation, String itemType) {
        trackItemClick(itemId, clickLocation, itemType, -1);
    }

    /**
     * Generic item event; an empty or null eventName returns without sending.
     */
    public static void trackItemEvent(String eventName, String itemId, String itemType) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
            trackEventWithPage(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * page_key goes out as an int. page_type is written from the argument and then subject to
     * trackEventWithPage's replacement.
     */
    public static void trackNotificationVoiceClick(int pageKey, String block, String pageType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", block);
            jsonObject.put("page_key", pageKey);
            jsonObject.put("page_type", pageType);
            trackEventWithPage("click_notification_voice", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports enter_read_page with the book, the chapter id under cid, and the eye-protection and
     * night settings read from ConfigMgr at call time. auto_open_book becomes an empty string when
     * the argument is null or empty.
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
            // Background color and font size are added only when a ConfigChanger is given; without
            // one the event still goes out without them.
            if (changer != null) {
                jsonObject.put("read_background_color", changer.getRenderConfig().getBgColor());
                jsonObject.put("font_size", changer.getRenderConfig().getFontSize());
            }
            trackEventWithPage("enter_read_page", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Page-turn guide exposure; only position is set before the page fields are added.
     */
    public static void trackPageTurnGuideShow() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "翻页引导");
            trackEventWithPage("get_read_content", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Timer bubble exposure with its content text.
     */
    public static void trackTimerBubbleShow(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "计时器气泡");
            jsonObject.put("content", content);
            trackEventWithPage("get_read_content", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Click event carrying click_page and click_item_name under the caller's event name.
     */
    public static void trackClickPageItem(String eventName, String clickPage, String clickItemName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_page", clickPage);
            jsonObject.put("click_item_name", clickItemName);
            trackEventWithPage(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Same event with and without button_number; the next method adds it as an int.
     */
    public static void trackOperationWhileReading(String itemId, String itemType, String operationType, String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
            jsonObject.put("operation_type", operationType);
            jsonObject.put("button_name", buttonName);
            trackEventWithPage("operation_while_reading", jsonObject);
        } catch (Exception e) {
        }
    }

    public static void trackOperationWhileReadingWithNumber(String itemId, String itemType, String operationType, String buttonName, int buttonNumber) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
            jsonObject.put("operation_type", operationType);
            jsonObject.put("button_name", buttonName);
            jsonObject.put("button_number", buttonNumber);
            trackEventWithPage("operation_while_reading", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * current_location is written only for user-added books; automatic adds report is_user_add
     * false and no location. item_type is fixed to book.
     */
    public static void trackJoinBookshelf(String itemId, boolean isUserAdd, String currentLocation) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_user_add", isUserAdd);
            if (isUserAdd) {
                jsonObject.put("current_location", currentLocation);
            }
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", "book");
            trackEventWithPage("join_bookshelf", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * click_Item on the read page, with the chapter id as an int.
     */
    public static void trackReadPageItemClick(String itemId, int chaptersId, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读页");
            jsonObject.put("item_id", itemId);
            jsonObject.put("chapters_id", chaptersId);
            jsonObject.put("button", button);
            trackEventWithPage("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cid is one-based here: a chapterIndex of 0 is reported as cid 1, an index of 4 as cid 5.
     */
    public static void trackUnlockVipClick(String bookId, int chapterIndex) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读器普通解锁");
            jsonObject.put("content", "开通会员 免费畅读");
            jsonObject.put("book_id", bookId);
            jsonObject.put("cid", chapterIndex + 1);
            trackEventWithPage("click_read_content", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Book exposure on the read page with chapter, item and clicked item ids.
     */
    public static void trackReadingExposureBookshow(int chaptersId, String itemId, String clickItemId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chapters_id", chaptersId);
            jsonObject.put("item_id", itemId);
            jsonObject.put("click_item_id", clickItemId);
            trackEventWithPage("reading_exposure_bookshow", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * close_Window with the item and the button that closed it.
     */
    public static void trackCloseWindow(String itemId, String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_id", itemId);
            jsonObject.put("button_name", buttonName);
            trackEventWithPage("close_Window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 将 source 中存在的 keys 复制到 target
     */
    public static void copyProperties(JSONObject target, JSONObject source, String... keys) throws JSONException {
        // No keys means nothing to copy. A key missing from source is skipped because opt returns
        // null for it; a key holding JSONObject.NULL is copied, since that marker is not null.
        // Copied keys overwrite existing target values.
        if (keys.length == 0) {
            return;
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value != null) {
                target.put(key, value);
            }
        }
    }

    /**
     * Reports a preference-page event. When the entry event arrives and both source getters return
     * none, the source becomes 启动页 with type firing, and the marker stops trackEventWithPage from
     * overwriting it. A JSONException is rethrown as RuntimeException, unlike most methods here,
     * which swallow errors.
     */
    public static void trackPreferencePageEvent(String eventName) {

        try {
            JSONObject jsonObject = new JSONObject();

            // 进入偏好选择页且没有来源页时，来源页记为启动页
            if (TextUtils.equals(enterPreferenceSelectPage, eventName)
                    && TextUtils.equals("none", SensorsDataHelper.getFromPageType())
                    && TextUtils.equals("none", SensorsDataHelper.getFromPage())
            ) {
                jsonObject.put(SensorsDataHelper.fromPage, "启动页");
                jsonObject.put(SensorsDataHelper.fromPageType, "firing");
                jsonObject.put("__custom_from_page", true);
            }

            trackEventWithPage(eventName, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same source-page rule as trackPreferencePageEvent, keyed on clickPreferenceSelectContent,
     * with position and content added first.
     */
    public static void trackPreferenceClick(String eventName, String position, String content) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(SensorsDataHelper.position, position);
            jsonObject.put(SensorsDataHelper.content, content);

            // 点击偏好选择内容且没有来源页时，来源页记为启动页
            if (TextUtils.equals(clickPreferenceSelectContent, eventName)
                    && TextUtils.equals("none", SensorsDataHelper.getFromPageType())
                    && TextUtils.equals("none", SensorsDataHelper.getFromPage())
            ) {
                jsonObject.put(SensorsDataHelper.fromPage, "启动页");
                jsonObject.put(SensorsDataHelper.fromPageType, "firing");
                jsonObject.put("__custom_from_page", true);
            }

            trackEventWithPage(eventName, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Empty or null names are ignored, so no login call reaches the SDK for them.
     */
    public static void loginSensors(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(userName);
    }

    public static void clearSensorsData() {
        // Dropping sessionId makes the next getSessionId build a fresh one, so events after this
        // call carry a new session id; the SDK's own exit cleanup follows.
        sessionId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    /**
     * Sets a single user-profile property through profileSet2, which also adds package_id.
     */
    public static void setProfileProperty(String key, Object value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            profileSet2(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets device details as profile properties rather than an event. Notification state is
     * queried only above SDK level 19; older devices report false.
     */
    public static void trackDeviceInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", Device.CUSTOMER_ID);
            jsonObject.put("version_id", Device.APP_UPDATE_VERSION);
            jsonObject.put("platform", "Android");
            jsonObject.put("phone_type", Build.MODEL);
            jsonObject.put("system_version", Build.VERSION.RELEASE);
            if (Build.VERSION.SDK_INT > 19) {
                boolean isOpenNotification = NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext());
                jsonObject.put("is_open_notification", isOpenNotification);
            } else {
                jsonObject.put("is_open_notification", false);
            }
            //用户属性设置
            profileSet2(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 计算投放各步骤的耗时
    private static long cost(String eventName, String result) {


        // On success each known launch step is measured from the end of the step before it:
        // launch_req from app attach to requestTime, distribution from requestTime to getBookTime,
        // then chapter, open book, engine init and report in that order. Example: requestTime 1500
        // and attach 1000 give 500 for task_toufang_launch_req. Any other result returns time
        // since attach; an unknown event name with success returns 0.
        long stepTime = 0;
        if ("success".equals(result)) {
            if ("task_toufang_launch_req".equals(eventName)) {
                stepTime = PluginRely.requestTime;
                long launchTime = IreaderApplication.getApplicationAttachTime();
                return stepTime - launchTime;
            } else if ("task_toufang_distribution_req".equals(eventName)) {
                stepTime = PluginRely.getBookTime;
                return stepTime - PluginRely.requestTime;
            } else if ("task_toufang_getchapter_req".equals(eventName)) {
                stepTime = IreaderApplication.getChapterTime();
                return stepTime - PluginRely.getBookTime;
            } else if ("task_toufang_openbook".equals(eventName)) {
                stepTime = IreaderApplication.getOpenBookTime();
                return stepTime - IreaderApplication.getChapterTime();
            } else if ("task_toufang_engineiniti_req".equals(eventName)) {
                stepTime = IreaderApplication.getEngineSucessTime();
                return stepTime - IreaderApplication.getOpenBookTime();
            } else if ("task_toufang_report".equals(eventName)) {
                stepTime = IreaderApplication.getReportTime();
                return stepTime - IreaderApplication.getEngineSucessTime();
            }
        } else {
            stepTime = System.currentTimeMillis();
            long launchTime = IreaderApplication.getApplicationAttachTime();
            return stepTime - launchTime;
        }
        return 0;
    }

    //  尝试记录缓存事件
    public static void flushPendingEvents() {
        // Each cached object has eventName removed before resending, leaving only the original
        // properties. An entry without eventName makes getString throw JSONException; it is
        // printed and skipped, and the loop continues with the next entry.
        synchronized (pendingEvents) {
        if (pendingEvents.size() > 0) {

            for (JSONObject object : pendingEvents) {

                try {
                    String eventname = object.getString("eventName");
                    object.remove("eventName");
                    MineRely.sensorsTrack(eventname, object);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            flushEvents();
            // Clearing runs under the same lock as the loop, so events from another thread wait
            // until the clear and are kept for the next flush.
            pendingEvents.clear();
        }
        }
    }

    // 上报事件
    public static void flushEvents() {
        // Asks the SDK to upload its queued events now.
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * Install event carrying channel and version, reported through the SDK's install-tracking
     * call.
     */
    public static void trackAppInstall2() {
        try {
            JSONObject aJsonObject = new JSONObject();
            aJsonObject.put("channel_id", Device.CUSTOMER_ID);
            aJsonObject.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(aJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 is returned when the SDK call throws; the exception is logged.
     */
    public static long getIncrementId() {
        try {
            return SensorsDataAPI.getIncrementId();
        } catch (Exception e) {
            LOG.e(e);
        }
        return -1;
    }

    /**
     * 初始化神策 SDK
     *
     * @param context 上下文
     */
    public static void initSensors(Context context) {
        // Guard makes repeated calls no-ops. The flag is set before any work, so a throw further
        // down is not retried by later calls.
        if (sensorsInitialized) {
            return;
        }
        sensorsInitialized = true;

        // The session id is created before the SDK starts; getSessionId would otherwise create it
        // lazily on the first event.
        generateSessionId();

        SAConfigOptions options = new SAConfigOptions(sensorsServerUrl);
        // Android id collection follows the privacy agreement state at start, and
        // updateAndroidIdCollection reapplies it later. The JavaScript bridge, SDK logging and
        // visualized auto-track are turned off.
        options.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false)
                .enableCollectAndroidId(PrivacyAgreement.isAndroidIdCollectionAllowed())
                .enableLog(false);
        options.enableVisualizedAutoTrack(false);
        // Starts the SDK; the sharedInstance calls below rely on this having run.
        SensorsDataAPI.startWithConfigOptions(context, options);

        // The listener only logs each tracked event's JSON; the identity callbacks do nothing. A
        // logging failure is caught so it cannot escape into the SDK.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {

            @Override
            public void login() {
            }

            @Override
            public void logout() {
            }

            @Override
            public void identify() {
            }

            @Override
            public void resetAnonymousId() {

            }

            @Override
            public void trackEvent(JSONObject eventJson) {
                try {

                    LOG.I("SensorTrackEvent", String.valueOf(eventJson));

                } catch (Throwable t) {
                    LOG.E("SensorTrackEventError", t.getMessage());
                }
            }
        });

        // Logs in with the stored account name if there is one, then registers common properties
        // and enables fragment page-view tracking.
        String userName = Account.getInstance().getUserName();
        loginSensors(userName);

        registerSuperProperties2();


        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * Pushes the current privacy choice into the live SDK config; does nothing when the SDK
     * returns no config.
     */
    public static void updateAndroidIdCollection() {
        SAConfigOptions configOptions = SensorsDataAPI.getConfigOptions();
        if (configOptions != null) {
            configOptions.enableCollectAndroidId(PrivacyAgreement.isAndroidIdCollectionAllowed());
        }
    }

    /**
     * Static super properties are fixed at registration and added to every event; $project comes
     * from getEnvironment.
     */
    private static void registerSuperProperties2() {
        try {
            JSONObject aJsonObject = new JSONObject();
            aJsonObject.put("app_name", "com.dj.chamei");
            aJsonObject.put("platform_type", "1");
            aJsonObject.put("channel_id", Device.CUSTOMER_ID);
            aJsonObject.put("version_number", Device.APP_UPDATE_VERSION);
            aJsonObject.put("$project", getEnvironment());
            SensorsDataAPI.sharedInstance().registerSuperProperties(aJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 设置动态公共属性
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // Evaluated by the SDK when events are tracked, so login state, VIP state and
                // session id reflect that moment rather than registration time. On error the trace
                // is printed and null is returned.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_login", PluginRely.isLoginSuccess());
                    jsonObject.put("is_vip", PrivilegeHelper.getInstance().isVip(false));
                    jsonObject.put("session_id", getSessionId());
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });

    }

    /**
     * Fixed value written as $project in the super properties.
     */
    public static String getEnvironment() {
        return "production";
    }

    /**
     * 用户属性设置
     *
     * @param jsonObject 用户属性
     */
    public static void profileSet2(JSONObject jsonObject) {
        // package_id is added only to a non-null object; the object is passed to profileSet either
        // way.
        if (jsonObject != null) {
            try {
                jsonObject.put("package_id", "com.dj.chamei");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().profileSet(jsonObject);
    }

    /**
     * 获取来源页面名称
     */
    public static String getFromPage() {
        // The page getters read pageBundle with none as the default for a missing or null entry;
        // unlike getBundleStringOrNone they return an empty or blank stored value as it is.
        return pageBundle.getString(fromPage, "none");
    }

    /**
     * 获取当前页面名称
     */
    public static String getPage() {
        return pageBundle.getString(page, "none");
    }

    /**
     * 获取当前页面类型
     */
    public static String getPageType() {
        return pageBundle.getString(pageType, "none");
    }

    /**
     * 获取来源页面类型
     */
    public static String getFromPageType() {
        return pageBundle.getString(fromPageType, "none");
    }

    /**
     * True when aBundle's page and page_type equal the current page, whatever its source page.
     * Example: the current page is 书架 from none, and 书架 is entered again. This matches, so the
     * state stays 书架 from none. Stored entries are read without a default, so a missing stored
     * entry never matches.
     */
    private static boolean isSamePage(Bundle aBundle) {
        return aBundle != null && aBundle.getString(pageType, "").equals(pageBundle.getString(pageType)) && aBundle.getString(page, "").equals(pageBundle.getString(page));
    }

    /**
     * 获取神策会话 ID
     */
    public static String getSessionId() {
        // Double-checked creation: the unlocked check avoids locking on the common path, and the
        // locked recheck stops two threads from both generating an id and one overwriting the
        // other.
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (sessionLock) {
                if (TextUtils.isEmpty(sessionId)) {
                    generateSessionId();
                }
            }
        }

        return sessionId;
    }

    /**
     * 生成 SessionId
     */
    private static void generateSessionId() {
        try {
            // MD5 of a random UUID plus the current time. If hashing throws, the raw concatenation
            // is stored instead, so sessionId is set either way.
            sessionId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        } catch (Exception e) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }

    /**
     * 记录页面信息
     */
    public static void setPageInfo(String pageType, String page) {
        // Overwrites page and page_type in the current bundle in place and leaves from_page and
        // from_page_type as they are; unlike startPageState it does not shift the old page into
        // the source fields.
        if (pageBundle != null) {
            pageBundle.putString(SensorsDataHelper.pageType, pageType);
            pageBundle.putString(SensorsDataHelper.page, page);
        }
    }

    /**
     * Moves page state forward to aBundle. When aBundle names the current page, nothing changes
     * and false is returned, so re-entering a page keeps its original source. Otherwise the
     * current page becomes aBundle's source, aBundle itself becomes pageBundle, and true is
     * returned. Example: current read/阅读页 and new shelf/书架 give shelf/书架 with source read/阅读页. The
     * caller should not reuse the bundle afterwards.
     */
    public static boolean updatePageState(Bundle aBundle) {

        if (isSamePage(aBundle)) {
            return false;
        }

        // Source fields default to none when the current page was never set.
        aBundle.putString(SensorsDataHelper.fromPageType, pageBundle.getString(SensorsDataHelper.pageType, "none"));
        aBundle.putString(SensorsDataHelper.fromPage, pageBundle.getString(SensorsDataHelper.page, "none"));

        pageBundle = aBundle;
        return true;
    }

    /**
     * 用于记录页面状态。 主要记录了当前和之前的页面类型和页面名称。
     *
     * @param pageType 页面类型
     * @param page     页面名称
     */
    public static boolean startPageState(String pageType, String page) {

        // Builds a fresh bundle so no caller-held object becomes the shared state, then applies
        // updatePageState's same-page rule.
        Bundle aBundle = new Bundle();
        aBundle.putString(SensorsDataHelper.pageType, pageType);
        aBundle.putString(SensorsDataHelper.page, page);

        return updatePageState(aBundle);
    }

    /**
     * 把当前页面信息中 key 对应的值写入事件属性
     *
     * @param jsonObject 事件属性
     * @param key        页面信息的键
     */
    public static void putPageField(JSONObject jsonObject, String key) throws Exception {
        // Writes the current pageBundle value for key, or none when it is missing or blank.
        jsonObject.put(key, getBundleStringOrNone(pageBundle, key));
    }

    /**
     * 获取 aBundle bundle String
     *
     * @param aBundle bundl 对象
     * @param key     需要获取的String
     * @return 为空时返回默认值
     */
    private static String getBundleStringOrNone(Bundle aBundle, String key) {
        // Example: a stored value of three spaces gives none, while a value with a leading space
        // before 书架 passes the trimmed check and is returned untrimmed, space included.
        String printVal = "none";
        if (aBundle != null && !TextUtils.isEmpty(key)) {
            String data = aBundle.getString(key, "none");
            if (!TextUtils.isEmpty(data.trim())) {
                printVal = data;
            }
        }
        return printVal;
    }
}
