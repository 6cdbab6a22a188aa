/*
 * Builds analytics events for the reader app and hands them to the SensorsDataAPI SDK, which is
 * set up once through initSensors. Most track methods fill a JSONObject and pass it to
 * trackEventWithPage. That method adds the current page_type/page and the from_page_type/from_page
 * held in the shared static pageBundle. Screens move pageBundle forward with replacePage or
 * replacePageBundle, which shift the old page into the from_ fields. Launch and device-id events
 * go through MineRely.sensorsTrack and are flushed at once. Launch events sent with no logged-in
 * user are also queued in pendingEvents, and flushPendingEvents resends them. The session id is
 * created lazily and cleared when the app exits.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.AdSwitchConfig;
import com.dj.guaman.vip.VipChecker;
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

/**
 * Holds only static members and keeps no instance state, so every caller shares the same page
 * context, session id and pending queue.
 */
public class SensorsTracker {

    /**
     * Event names, property keys and fixed property values used by callers and by the track
     * methods below. Several names hold the same text, such as clickWindow and clickWindowAlt, or
     * shelf, shelfTitle and shelfDisplay. A value's text, not its constant name, is what reaches
     * the SDK.
     */
    public static final String clickBookshelfContent = "click_bookshelf_content";
    public static final String isFirstTime = "$is_first_time";
    public static final String openBookSource = "open_book_source";
    public static final String pageHashCode = "page_hash_code";
    public static final String windowName = "window_name";
    public static final String showLocation = "show_location";
    public static final String isUserAdd = "is_user_add";
    public static final String isHideThink = "is_hide_think";
    public static final String pageDisplayForm = "page_display_form";
    public static final String readProgress = "read_progress";
    public static final String currentLocation = "current_location";
    public static final String commentType = "comment_type";
    public static final String commentResouce = "comment_resouce";
    public static final String chaptersId = "chapters_id";
    public static final String itemId = "item_id";
    public static final String readSentences = "read_sentences";
    public static final String itemName = "item_name";
    public static final String isLastChapter = "is_last_chapter";
    public static final String readChapters = "read_chapters";
    public static final String itemType = "item_type";
    public static final String clickPage = "click_page";
    public static final String clickItemName = "click_item_name";
    public static final String pageDisplayProgress = "page_display_progress";
    public static final String forwardBillboard = "forward_billboard";
    public static final String isRealRead = "is_real_read";
    public static final String readSource = "read_source";
    public static final String sentenceId = "sentence_id";
    public static final String bookCurPosition = "book_cur_position";
    public static final String pageType = "page_type";
    public static final String page = "page";
    public static final String fromTab = "from_tab";
    public static final String fromPage = "from_page";
    public static final String adName = "ad_name";
    public static final String getAudiobooksttsContent = "get_audiobookstts_content";
    public static final String callerId = "caller_id";
    public static final String clickAudiobooksttsContent = "click_audiobookstts_content";
    public static final String taskAdShow = "task_ad_show";
    public static final String presentPageType = "present_page_type";
    public static final String enterFollowPage = "enter_follow_page";
    public static final String presentPage = "present_page";
    public static final String buttonNumber = "button_number";
    public static final String topTab = "top_tab";
    public static final String top2Tab = "top2_tab";
    public static final String barTab = "bar_tab";
    public static final String launchTime = "launch_time";
    public static final String connsumUsetime = "connsum_usetime";
    public static final String taskAdClick = "task_ad_click";
    public static final String adType = "ad_type";
    public static final String switchStatus = "switch_status";
    public static final String reminderEntrance = "reminder_entrance";
    public static final String shareMethod = "share_method";
    public static final String buttonName = "button_name";
    public static final String shareLocation = "share_location";
    public static final String successOrNot = "success_or_not";
    public static final String resumeFromBackground = "$resume_from_background";
    public static final String pageAddUp = "page_add_up";
    public static final String action = "action";
    public static final String clickItemId = "click_item_id";
    public static final String addedToBookstore = "added_to_bookstore";
    public static final String appStart = "app_start";
    public static final String pushChannel = "push_channel";
    public static final String pushType = "push_type";
    public static final String pushId = "push_id";
    public static final String startSource = "start_source";
    /**
     * Chinese-text constants from here on are property values, such as start-source or location
     * labels, rather than property keys.
     */
    public static final String activeLaunch = "主动启动";
    public static final String pushLaunch = "push启动";
    public static final String pushTitle = "push_title";
    public static final String containerType = "container_type";
    public static final String readerExitPopup = "阅读页退出弹窗";
    public static final String cloudShelf = "云书架";
    public static final String shelfRecommend = "书架_推荐";
    public static final String readerMenu = "阅读页菜单";
    public static final String shelfToolArea = "书架工具区";
    public static final String shelf = "书架";
    public static final String startType = "start_type";
    public static final String startStepType = "start_step_type";
    public static final String appScreen = "app_screen";
    public static final String readerCatalog = "阅读页目录";
    public static final String directOpen = "打开app直接进入";
    public static final String ttsPlayPage = "TTS播放页";
    public static final String shelfTitle = "书架";
    public static final String clientPush = "客户端推送";
    public static final String readerMenuLabel = "阅读页菜单";
    public static final String mainChapterRemain = "main_chapter_remain";
    public static final String chapterEndCashRedPacket = "章尾现金红包";
    public static final String bookstoreRecOnceInstall = "bookstore_rec_once_install";
    public static final String shelfLoginReminder = "书架-登录提醒组件";
    public static final String shelfCloudShelf = "书架-云书架";
    public static final String clickAgeselectContent = "click_ageselect_content";
    public static final String enterAgeselectPage = "enter_ageselect_page";
    public static final String windowType = "window_type";
    public static final String joinShelfTask = "加入书架任务";
    public static final String newUserReadWelfareExit = "新人阅读福利-退出";
    public static final String churnCoinExit = "预流失用户金币-退出";
    public static final String taskWarmbooking = "task_warmbooking";
    public static final String clickModPendant = "click_mod_pendant";
    public static final String getModPendant = "get_mod_pendant";
    public static final String sceneType = "scene_type";
    public static final String getBookmallContent = "get_bookmall_content";
    public static final String clickBookmallContent = "click_bookmall_content";
    public static final String remainingTime = "remaining_time";
    public static final String getBookshelfContent = "get_bookshelf_content";
    public static final String enterPreferenceselectPage = "enter_preferenceselect_page";
    public static final String clickUnloadfeedbackContent = "click_unloadfeedback_content";
    public static final String taskTransskyreading = "task_transskyreading";
    public static final String clickPreferenceselectContent = "click_preferenceselect_content";
    public static final String isProtectEyes = "is_protect_eyes";
    public static final String isNightRead = "is_night_read";
    public static final String readBackgroundColor = "read_background_color";
    public static final String elemantType = "elemant_type";
    public static final String authorRedPacket = "作者红包";
    public static final String mainStatus = "main_status";
    public static final String chapterEndRedPacket = "章尾红包";
    public static final String fontSize = "font_size";
    public static final String mainUserDeepth = "main_user_deepth";
    public static final String isRecommend = "is_recommend";
    public static final String isSystemRecommendation = "is_system_recommendation";
    public static final String mainProgress = "main_progress";
    public static final String chapterNumber = "chapter_number";
    public static final String ttsEnd = "tts_end";
    public static final String standby2 = "standby2";
    public static final String rewardType1 = "reward_type1";
    public static final String rewardAmount1 = "reward_amount1";
    public static final String rewardButton = "reward_button";
    public static final String bookId = "book_id";
    public static final String result = "result";
    public static final String contentNumber = "content_number";
    public static final String standby1 = "standby1";
    public static final String contentId = "content_id";
    public static final String cid = "cid";
    public static final String mainItemId = "main_item_id";
    public static final String duanjuId = "duanju_id";
    public static final String block = "block";
    public static final String position = "position";
    public static final String positionNumber = "position_number";
    public static final String position2 = "position2";
    public static final String screenType = "screen_type";
    public static final String content = "content";
    public static final String position1 = "position1";
    public static final String leavePage = "leave_Page";
    public static final String stayTime = "stay_time";
    public static final String duanjuName = "duanju_name";
    public static final String topTabId = "top_tab_id";
    public static final String readNovel = "read_novel";
    public static final String viewThink = "view_think";
    public static final String itemClick = "item_click";
    public static final String bookshelfClick = "bookshelf_click";
    /**
     * The only private event name in this block. It is used by trackPushPopUp for the first of its
     * two events.
     */
    private static final String pushPopUp = "push_pop_up";
    public static final String itemShow = "item_show";
    public static final String readingExposureClick = "reading_exposure_click";
    public static final String readingExposureBookshow = "reading_exposure_bookshow";
    public static final String readingExposureShow = "reading_exposure_show";
    public static final String v3StartReading = "v3_start_reading";
    public static final String v3ReadNovel = "v3_read_novel";
    public static final String startReadNovel = "start_read_novel";
    public static final String joinBookshelf = "join_bookshelf";
    public static final String operationWhileReading = "operation_while_reading";
    public static final String closeWindow = "close_Window";
    public static final String clickShareResult = "click_share_result";
    public static final String clickShare = "click_share";
    public static final String readingPageMobaoClick = "reading_page_mobao_click";
    public static final String pushClick = "push_click";
    public static final String pushNotificationDelivery = "push_notification_delivery";
    public static final String clickBookcommentAction = "click_bookcomment_action";
    public static final String awakenBook = "awaken_book";
    public static final String quitReading = "quit_reading";
    public static final String v3QuitReading = "v3_quit_reading";
    public static final String clickChaptercommentAction = "click_chaptercomment_action";
    public static final String clickPageEvent = "click_Page";
    public static final String getItem = "get_item";
    public static final String getBall = "get_Ball";
    public static final String popupBall = "popup_Ball";
    public static final String getWindowContent = "get_window_content";
    public static final String clickBall = "click_Ball";
    public static final String getReadContent = "get_read_content";
    public static final String clickAboutusContent = "click_aboutus_content";
    public static final String clickItemShort = "click_item";
    public static final String popPush = "pop_push";
    public static final String clickPush = "click_push";
    public static final String thought = "想法";
    public static final String push = "push";
    public static final String publishThoughtBubble = "发布想法成功气泡";
    public static final String readingPage = "阅读页";
    public static final String myPageMessage = "我的页面消息";
    public static final String cloudShelfText = "云书架";
    public static final String browseHistory = "浏览历史";
    public static final String bookReview = "书评";
    public static final String chapterReview = "章评";
    public static final String getBookshelfContentTwo = "get_bookshelf_content";
    public static final String getModGuidebar = "get_mod_guidebar";
    public static final String v3ClickItem = "v3_click_Item";
    public static final String popupWindow = "popup_Window";
    public static final String popupWindowSmall = "popup_window";
    public static final String v3GetItem = "v3_get_Item";
    public static final String clickWindow = "click_window";
    public static final String popupToast = "popup_Toast";


    public static final String clickWindowAlt = "click_window";
    public static final String getItemLower = "get_Item";
    public static final String clickItem = "click_Item";
    public static final String turningPage = "turning_page";
    public static final String isHorizontalScreen = "is_horizontal_screen";
    public static final String isNightMode = "is_night_mode";

    /**
     * Guard read and set by initSensors so that the SDK start and listener registration run at
     * most once per process.
     */
    private static boolean sensorsInitialized;
    public static final String isFullscreenTurning = "is_fullscreen_turning";
    public static final String progressDisplayRange = "progress_display_range";
    public static final String autoSubscribe = "auto_subscribe";
    /**
     * Path appended to the sensors base URL to form the SDK server URL in sensorsLogUrl.
     */
    private static final String sensorLogPath = "/log-agent/sensorlog";
    public static final String mainChapter = "main_chapter";
    public static final String enterUnloadfeedbackPage = "enter_unloadfeedback_page";
    public static final String shelfTopBanner = "书架顶部banner";
    public static final String detailCashRedPacket = "详情页现金红包";
    public static final String cumulativeReadTimeTask = "累计阅读时长任务";
    public static final String bookSource = "book_source";
    public static final String clickLocation = "click_location";
    public static final String readTime = "read_time";
    public static final String shortDramaEdit = "短剧编辑";
    public static final String shelfNewCategoryPopup = "书架新建分类弹窗";
    public static final String button = "button";
    public static final String book = "book";
    public static final String shelfDisplay = "书架";
    public static final String shelfMenu = "书架菜单";
    public static final String isBusinessPutBook = "is_business_put_book";
    public static final String readRecordShelf = "阅读记录_书架";
    public static final String readRecordBookstore = "阅读记录_书城";
    public static final String fromPageType = "from_page_type";
    public static final String enterPage = "enter_Page";
    public static final String operationType = "operation_type";
    public static final String shelfGroup = "书架分组";
    public static final String bookDetailCatalog = "书籍详情页_目录";
    public static final String readRecordMine = "阅读记录_我的";
    public static final String userType = "user_type";
    public static final String taskSuccessToWelfare = "task_success_to_welfare";
    public static final String alipaySmallRedPacket = "支付宝小额红包";
    public static final String expGroup = "exp_group";
    public static final String bookName = "book_name";
    public static final String positionId = "position_id";
    public static final String pushTitleLabel = "push_title";
    public static final String buttonLabel = "button";
    public static final String launchToAd = "launch_to_ad";
    public static final String adToMain = "ad_to_main";
    public static final String status = "status";
    public static final String launchToMain = "launch_to_main";
    public static final String pushKind = "push_type";
    public static final String contentStyle = "content_style";
    public static final String videoId = "video_id";
    public static final String pushContent = "push_content";
    public static final String pageNumber = "page_number";
    public static final String restReminder = "rest_reminder";
    public static final String v3FinishReading = "v3_finish_reading";
    public static final String readingPageMobaoShow = "reading_page_mobao_show";
    public static final String bookstoreUncompleteQuantity = "bookstore_uncomplete_quantity";
    public static final String bookstoreReadingOverQuantity = "bookstore_reading_over_quantity";
    public static final String bookstoreTotalQuantity = "bookstore_total_quantity";
    public static final String closingTime = "closing_time";
    public static final String readingColorSelected = "reading_color_selected";
    public static final String preferenceSelected = "preference_selected";
    public static final String bookstoreCompleteQuantity = "bookstore_complete_quantity";
    public static final String bookstoreDisplayType = "bookstore_display_type";
    public static final String clickReadContent = "click_read_content";
    public static final String popWindow = "pop_window";
    public static final String clickThinkAction = "click_think_action";
    public static final String bookDetailPage = "书籍详情页";
    public static final String clickModGuidebar = "click_mod_guidebar";

    private static final String sensorsDataTag = "SensorsDataHelp";
    public static final String shelfSecondLevel = "书架二级";
    public static final String errMsg = "err_msg";
    public static final String pageDisplayFormTwo = "page_display_form";

    /**
     * Computed once at class load from URL.URL_BASE_ZY_SENSORS_LOG and passed to SAConfigOptions
     * in initSensors.
     */
    private static String sensorsLogUrl = URL.URL_BASE_ZY_SENSORS_LOG + sensorLogPath;

    /**
     * Current page context shared by all page-aware track methods. It holds page_type and page,
     * and after replacePageBundle also from_page_type and from_page. It is replaced wholesale by
     * replacePageBundle and mutated in place by setCurrentPage. It starts as an empty Bundle, so
     * the getters return "none" until a page is set.
     */
    public static Bundle pageBundle = new Bundle();
    /**
     * Lock used only by getSessionId's second check, so that two threads seeing an empty id do not
     * both generate one.
     */
    private static final Object syncLock = new Object();
    /**
     * Volatile so that the unsynchronized first read in getSessionId sees a value written under
     * syncLock by another thread. It is set to null by onAppExit and regenerated on the next read.
     */
    private static volatile String sessionId;

    // 未登录时缓存的事件，登录后补报
    public static final Vector<JSONObject> pendingEvents = new Vector<>();

    /**
     * Four short status codes exposed as mutable statics for callers; nothing in this class reads
     * them.
     */
    public static String statusSy = "SY";
    public static String statusDy = "DY";
    public static String statusY = "Y";
    public static String statusN = "N";

    /**
     * Reports a widget launch event with the book's type, id, name and content, enriched with page
     * fields by trackEventWithPage. Any exception is swallowed, so a failed put or track is
     * silent.
     */
    public static void trackWidgetLaunchApp(String booksType, String type, int id, String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("book_detail_type", booksType);
            properties.put("book_id", id);
            properties.put("book_name", name);
            properties.put("content", type);
            trackEventWithPage("task_widget_launch_app", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Sends an event whose page fields may be swapped to describe a return to an earlier page. The
     * swap happens only when both arguments are non-empty, the current page_type differs from
     * fromPageType, and the stored from_page_type equals fromPageType. Example: the current
     * page_type is "A", the stored from_page_type is "B", and the call passes fromPageType "B" and
     * fromPage "X". The event then gets page "X", page_type "B", from_page set to the current
     * page, and from_page_type "A". Every other case falls back to trackEventWithPage.
     */
    public static void trackWithPage(String event, JSONObject properties, String fromPageType, String fromPage) {
        try {
            if (TextUtils.isEmpty(fromPageType) || TextUtils.isEmpty(fromPage) || TextUtils.equals(getPageType(),
                    fromPageType) || !TextUtils.equals(getFromPageType(),
                    fromPageType)) {
                trackEventWithPage(event, properties);
            } else {
                // The two marker keys are put and then removed before track. They never reach the
                // SDK, because this branch calls SensorsDataAPI directly instead of
                // trackEventWithPage.
                properties.put("isNotReplacePage___", true);
                properties.put("__custom_from_page", true);
                properties.put("page", fromPage);
                properties.put("page_type", fromPageType);
                properties.put("from_page", getPage());
                properties.put("from_page_type", getPageType());
                properties.remove("isNotReplacePage___");
                properties.remove("__custom_from_page");
                // Calls the SDK directly so the page fields set above are not overwritten from
                // pageBundle.
                SensorsDataAPI.sharedInstance().track(event, properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the continue-reading widget's state change. The widget_type label is fixed, and page
     * fields come from trackEventWithPage.
     */
    public static void trackWidgetState(String widgetState, String content, String bookDetailType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("widget_state", widgetState);
            properties.put("content", content);
            properties.put("book_detail_type", bookDetailType);
            trackEventWithPage("task_widget_state", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Reports exposure of the single-book continue-reading popup under the shared pop_window
     * event. The first argument is stored as continue_read_type and the second as elemant_type.
     */
    public static void trackPopWindow(String location, String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("window_name", "单本续读弹窗");
            properties.put("continue_read_type", location);
            properties.put("elemant_type", content);
            trackEventWithPage("pop_window", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Reports the timer-bubble content event under get_read_content with a fixed position label.
     */
    public static void trackReadContentBubble(String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "计时器气泡");
            properties.put("content", content);
            trackEventWithPage("get_read_content", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Returns "none" when pageBundle has no from_page, which is the case until replacePageBundle
     * has run at least once.
     */
    public static String getFromPage() {
        return pageBundle.getString("from_page", "none");
    }


    /**
     * Same "none" default as getFromPage. trackEnterPage and trackClickPreference test both
     * getters for "none" to detect that no earlier page has been recorded.
     */
    public static String getFromPageType() {
        return pageBundle.getString("from_page_type", "none");
    }

    /**
     * Reads the current page name straight from pageBundle. A blank stored value is returned as
     * is, unlike getBundleString, which maps blanks to "none".
     */
    public static String getPage() {
        return pageBundle.getString("page", "none");
    }

    /**
     * Reports the reader's top-right coin touch-point exposure. book_id and book_name are left out
     * when empty, so the event carries them only when known.
     */
    public static void trackReadingCoinTouch(String content, String bookId, String bookName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读器右上角金币触点");
            properties.put("content", content);
            if (!TextUtils.isEmpty(bookId)) {
                properties.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                properties.put("book_name", bookName);
            }
            trackEventWithPage("get_reading_content", properties);
        } catch (Exception e) {

        }
    }


    /**
     * Resolves a page field for outgoing events. It returns "none" for a null bundle, an empty
     * key, a missing key or a whitespace-only value, and otherwise returns the value untrimmed.
     * Example: "  " becomes "none", while " X " is returned as " X ".
     */
    private static String getBundleString(Bundle bundle, String key) {
        if (bundle != null && !TextUtils.isEmpty(key)) {
            String value = bundle.getString(key, "none");
            // Trimming only for the test means whitespace-only values count as absent.
            if (!TextUtils.isEmpty(value.trim())) {
                return value;
            }
        }
        return "none";
    }

    /**
     * Passes through the SDK's increment id. Any exception is logged and turned into -1, so
     * callers must treat -1 as "unavailable".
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
     * Current page_type, or "none" when unset. trackWithPage compares it with the caller's
     * fromPageType.
     */
    public static String getPageType() {
        return pageBundle.getString("page_type", "none");
    }

    /**
     * Reports a popup exposure under popup_Window with block fixed to "Page". The page name
     * argument becomes the position property.
     */
    public static void trackPopupWindow(String pageName, String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", pageName);
            properties.put("block", "Page");
            properties.put("content", content);
            trackEventWithPage("popup_Window", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Reports exposure of the ad overlay under get_Item with block "Item", a fixed content label,
     * and the caller's position and content ids.
     */
    public static void trackAdFloatGetItem(String pageName, String positionId, String contentId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", pageName);
            properties.put("block", "Item");
            properties.put("content", "广告浮层");
            properties.put("position_id", positionId);
            properties.put("content_id", contentId);
            trackEventWithPage("get_Item", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Reports browsing-history content exposure. The six arguments map in order onto position,
     * bar_tab, top_tab, top2_tab, duanju_name and duanju_id.
     */
    public static void trackBrowsingHistory(String content, String position, String top_tab, String top2_tab, String drama_name, String drama_id) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", content);
            properties.put("bar_tab", position);
            properties.put("top_tab", top_tab);
            properties.put("top2_tab", top2_tab);
            properties.put("duanju_name", drama_name);
            properties.put("duanju_id", drama_id);
            trackEventWithPage("get_browsinghistory_content", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the add-continue-read-widget popup under pop_window. is_direct is sent as a JSON
     * boolean.
     */
    public static void trackAddContinueReadPopup(String locationType, String content, boolean isDirect) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("window_name", "添加续读组件弹窗");
            properties.put("location_type", locationType);
            properties.put("is_direct", isDirect);
            properties.put("content", content);
            trackEventWithPage("pop_window", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Compares only page_type and page. If the current bundle lacks either key, getString returns
     * null and the equals test is false, so the pages count as different.
     */
    private static boolean isSamePage(Bundle pageBundle) {
        // This is true when the incoming page_type and page match the current page, whatever its
        // source page. A null bundle returns false.
        return pageBundle != null && pageBundle.getString("page_type", "")
                .equals(SensorsTracker.pageBundle.getString("page_type")) && pageBundle.getString(
                "page",
                "")
                .equals(SensorsTracker.pageBundle.getString("page"));
    }

    /**
     * Sends a token-load event through MineRely.sensorsTrack instead of trackEventWithPage, so no
     * page or from_page fields are added here.
     */
    public static void trackLoadToken(int bookId, int chapterId, int tokenLen, String tempSb) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("book_id", bookId);
            properties.put("chapter_id", chapterId);
            properties.put("token_len", tokenLen);
            properties.put("tempSb", tempSb);

            MineRely.sensorsTrack("load_token", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the session id first, so the next getSessionId call after a restart in the same
     * process builds a new one. It then asks the SDK to clear its exit data.
     */
    public static void onAppExit() {
        sessionId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    /**
     * Ignores null or empty ids, so an anonymous user never calls login with an empty string.
     */
    public static void identifyUser(String distinctId) {
        if (TextUtils.isEmpty(distinctId)) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(distinctId);
    }

    /**
     * Double-checked lazy creation. The first check avoids locking once an id exists, and the
     * second, inside syncLock, stops a thread that waited on the lock from replacing an id another
     * thread has just made.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (syncLock) {
                if (TextUtils.isEmpty(sessionId)) {
                    initSessionId();
                }
            }
        }
        return sessionId;
    }

    /**
     * Returns the milliseconds a launch stage took. On "success" each known stage runs from the
     * previous stage's timestamp to its own: attach, request, get book, chapter, open book, engine
     * success, report. For example, an attach time of 1000 and a request time of 1800 give 800 for
     * task_toufang_launch_req. A success with any other stage name yields 0. A non-success result
     * measures from application attach to now.
     */
    private static long getStageDuration(String stage, String result) {
        long stageEnd;
        long stageStart;
        if ("success".equals(result)) {
            if ("task_toufang_launch_req".equals(stage)) {
                stageEnd = PluginRely.requestTime;
                stageStart = IreaderApplication.getApplicationAttachTime(); // application时间
            } else if ("task_toufang_distribution_req".equals(stage)) {
                stageEnd = PluginRely.getBookTime;
                stageStart = PluginRely.requestTime;
            } else if ("task_toufang_getchapter_req".equals(stage)) {
                stageEnd = IreaderApplication.getChapterTime(); // 获取到chapter之后的时间
                stageStart = PluginRely.getBookTime;
            } else if ("task_toufang_openbook".equals(stage)) {
                stageEnd = IreaderApplication.getOpenBookTime(); // openbook之后的时间
                stageStart = IreaderApplication.getChapterTime(); // 获取到chapter之后的时间
            } else if ("task_toufang_engineiniti_req".equals(stage)) { // 引擎
                // 初始化结束时间
                stageEnd = IreaderApplication.getEngineSucessTime();
                stageStart = IreaderApplication.getOpenBookTime(); //openbook之后的时间
            } else if ("task_toufang_report".equals(stage)) { //上报结束时间
                stageEnd = IreaderApplication.getReportTime();
                stageStart = IreaderApplication.getEngineSucessTime();
            } else {
                return 0;
            }
        } else {
            // Failure durations ignore the stage and always span from application attach to the
            // present moment.
            stageEnd = System.currentTimeMillis();
            stageStart = IreaderApplication.getApplicationAttachTime();
        }
        // Timestamps are not checked, so a stage whose end time was never recorded can yield a
        // negative or very large value.
        return stageEnd - stageStart;
    }

    /**
     * The id is the MD5 of a random UUID plus the current millis. If hashing throws, the raw
     * UUID-plus-millis string is used, so sessionId is always non-null after this call.
     */
    private static void initSessionId() {
        try {
            String randomSeed = UUID.randomUUID().toString() + System.currentTimeMillis();
            sessionId = MD5.getMD5(randomSeed);
        } catch (Exception e) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }

    /**
     * 初始化神策埋点，只执行一次
     */
    public static void initSensors(Context context) {
        // The flag is checked and set without locking, so initSensors is meant to be called from
        // one thread, such as during application start.
        if (sensorsInitialized) {
            return;
        }
        sensorsInitialized = true;
        // Creates the session id before the SDK starts, so the dynamic super properties registered
        // below can return it from the first event on.
        initSessionId();
        SAConfigOptions saConfigOptions = new SAConfigOptions(sensorsLogUrl);
        saConfigOptions.setAutoTrackEventType(11);
        saConfigOptions.enableJavaScriptBridge(false);
        // Android id collection follows AdSwitchConfig at start time. refreshCollectAndroidId
        // reapplies the switch later if it changes.
        saConfigOptions.enableCollectAndroidId(AdSwitchConfig.canCollectAndroidId());
        saConfigOptions.enableLog(false);
        saConfigOptions.enableVisualizedAutoTrack(false);
        // Every option must be set before this call, because startWithConfigOptions takes the
        // config object at this point.
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        // The listener only logs each tracked event. The login, logout, identify and reset
        // callbacks are empty.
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

            // Logs every outgoing event JSON. Catching Throwable keeps a logging failure from
            // breaking the SDK's track path.
            @Override
            public void trackEvent(JSONObject event) {
                try {
                    LOG.I("SensorTrackEvent", String.valueOf(event));
                } catch (Throwable t) {
                    LOG.E("SensorTrackEventError", t.getMessage());
                }
            }

            @Override
            public void resetAnonymousId() {

            }
        });
        // Binds the SDK to the logged-in user name, if any. An empty name is skipped by
        // identifyUser.
        identifyUser(Account.getInstance().getUserName());
        // Registered after start so that both the static and the per-event super properties attach
        // to every later event.
        registerSuperProperties2();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * Sends a page-entry event with page fields added. For enter_preferenceselect_page with no
     * recorded source page (both from getters "none"), it sets a fixed launch-page source and the
     * __custom_from_page flag. That keeps trackEventWithPage from overwriting the source with
     * "none". A JSONException is rethrown as RuntimeException rather than swallowed.
     */
    public static void trackEnterPage(String event) {
        try {
            JSONObject properties = new JSONObject();

            if (TextUtils.equals("enter_preferenceselect_page", event)) {
                if (TextUtils.equals("none", getFromPageType()) && TextUtils.equals("none", getFromPage())) {
                    properties.put("from_page", "启动页");
                    properties.put("from_page_type", "firing");
                    properties.put("__custom_from_page", true);
                }
            }
            trackEventWithPage(event, properties);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends an event with result and msg properties. It is used by the TTS result wrappers, and
     * any exception is silently ignored.
     */
    private static void trackResult(String event, String params, String msg) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("result", params);
            properties.put("msg", msg);
            trackEventWithPage(event, properties);
        } catch (Exception e) {

        }
    }

    /**
     * Sends only when String.contains finds Device.CUSTOMER_ID inside the comma-joined literal,
     * which is a substring test rather than a per-entry match. Other channels send nothing.
     */
    public static void trackThirtyTaskPopup(String params, String msg, String errMsg) {
        if ("124002,131131".contains(Device.CUSTOMER_ID)) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("content", "30日任务关书弹窗");
                properties.put("result", params);
                properties.put("msg", msg);
                properties.put("err_msg", errMsg);
                trackEventWithPage("get_Item", properties);
                // The properties are logged only in debuggable builds.
                if (PluginRely.isDebuggable()) {
                    LOG.D("thirty_task_event", properties.toString());
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Resends each cached launch event with its name taken back out of the JSON, then flushes and
     * clears the queue. Events queued by another thread while the loop runs may be cleared without
     * being sent, because clear empties the whole Vector.
     */
    public static void flushPendingEvents() {
        if (pendingEvents.size() > 0) {
            for (JSONObject json : pendingEvents) {
                try {
                    String eventName = json.getString("eventName");
                    // The eventName key was added only to carry the name in the queue, so it is
                    // removed before the JSON is sent as properties.
                    json.remove("eventName");
                    MineRely.sensorsTrack(eventName, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Flushes once after the whole batch rather than after each event. Clearing comes
            // after the flush, so a throw in flush leaves the queue intact.
            flushEvents();
            pendingEvents.clear();
        }
    }

    /**
     * Reports an item exposure using the class constants as keys. bookSource is always included,
     * with no sentinel check, unlike trackItemClick.
     */
    public static void trackItemShow(String bookId, String location, String bookType, int bookSource) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsTracker.showLocation, location);
            json.put(SensorsTracker.itemId, bookId);
            json.put(SensorsTracker.itemType, bookType);
            json.put(SensorsTracker.bookSource, bookSource);
            SensorsTracker.trackEventWithPage(SensorsTracker.itemShow, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the named event with page, position, button and content taken from the arguments. The
     * page passed here is replaced by pageBundle's page unless it is one of the names
     * trackEventWithPage keeps.
     */
    public static void trackPageButton(String event, String pageName, String positionName, String buttonName, String contentName) {
        try {
            JSONObject json = new JSONObject();
            json.put(SensorsTracker.page, pageName);
            json.put(SensorsTracker.position, positionName);
            json.put(SensorsTracker.button, buttonName);
            json.put(SensorsTracker.content, contentName);
            SensorsTracker.trackEventWithPage(event, json);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing for an empty event name. item_type is always "book", and the method argument is
     * stored as reward_type1.
     */
    public static void trackBookItemClick(String itemEvent, String contentType, String bookID, String method) {
        if (TextUtils.isEmpty(itemEvent)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", contentType);
            // 内容块类型：包括专栏/书/课程，例：book
            properties.put("item_type", "book");
            properties.put("click_item_id", bookID);
            //获奖类型
            properties.put("reward_type1", method);
            trackEventWithPage(itemEvent, properties);
        } catch (Exception e) {
        }
    }

    /**
     * Sends an item exposure under a caller-chosen event name, returning early when that name is
     * empty.
     */
    public static void trackItemExposure(String exposureEvent, String itemId, String itemType) {
        if (TextUtils.isEmpty(exposureEvent)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", itemId);
            properties.put("item_type", itemType);
            trackEventWithPage(exposureEvent, properties);
        } catch (Exception e) {
        }
    }

    /**
     * Sends reading_exposure_bookshow with the chapter id as a number and the book and clicked ids
     * as given.
     */
    public static void trackReadingExposure(int chapterId, String bookId, String clickItemId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("chapters_id", chapterId);
            properties.put("item_id", bookId);
            properties.put("click_item_id", clickItemId);
            trackEventWithPage("reading_exposure_bookshow", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Sends a device-id acquisition event through MineRely and flushes at once. Timing fields are
     * the caller's values. oaid_is_final_err is true whenever oaidIsFinal is non-empty, whatever
     * its text. IMEI is looked up twice for the two keys, and android_id is sent only after
     * P7Util.encryptP7.
     */
    public static void trackOaidImei(String reqType, String status, String oaidErrMsg, long appAttachTime, long useTime, String oaidIsFinal) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("device_info_type", reqType);
            properties.put("get_status", status);
            if (!TextUtils.isEmpty(oaidErrMsg)) {
                properties.put("oaid_err_msg", oaidErrMsg);
            }
            properties.put("launch_time", appAttachTime);
            properties.put("device_info_get_time", useTime);
            if (!TextUtils.isEmpty(oaidIsFinal)) {
                properties.put("oaid_is_final_err", true);
            } else {
                properties.put("oaid_is_final_err", false);
            }
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("imei_v2", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());

            // 添加加密后的android_id
            properties.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_oaid_imei", properties);
            // Flushing right away sends this launch-time event without waiting for the SDK's
            // normal batching.
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Moves the page context forward. The incoming bundle receives the current page_type and page
     * as its from_ fields and then becomes pageBundle. Example: the current page is ("书架",
     * "shelf") and the incoming one is ("T", "P"). The new pageBundle holds page_type "T", page
     * "P", from_page_type "书架" and from_page "shelf". A null bundle gets past isSamePage and then
     * throws at putString.
     */
    public static boolean replacePageBundle(Bundle bundle) {
        // When the page is already the incoming one, nothing changes and the caller gets false.
        if (isSamePage(bundle)) {
            return false;
        }
        // The old values are read before the swap, because once pageBundle is reassigned the
        // previous page is no longer reachable.
        Bundle originBundle = SensorsTracker.pageBundle;
        String pageType = originBundle.getString("page_type", "none");
        String page = originBundle.getString("page", "none");
        // This writes into the caller's Bundle, so the caller sees the added from_ keys.
        bundle.putString("from_page_type", pageType);
        bundle.putString("from_page", page);
        // The Bundle reference itself is stored, so later changes the caller makes to it also
        // change what events report.
        SensorsTracker.pageBundle = bundle;
        return true;
    }

    /**
     * Builds a fresh Bundle from the two names and returns replacePageBundle's result: false when
     * already on that page, true when the context moved.
     */
    public static boolean replacePage(String pageType, String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString("page_type", pageType);
        bundle.putString("page", pageName);
        return replacePageBundle(bundle);
    }

    // 注册公共属性
    private static void registerSuperProperties2() {
        // Static super properties are attached by the SDK to every event: a fixed package name,
        // the platform code, channel, version and project name.
        try {
            JSONObject superProperties = new JSONObject();

            superProperties.put("app_name", "com.dj.guaman");
            superProperties.put("platform_type", "1");
            superProperties.put("channel_id", Device.CUSTOMER_ID);
            superProperties.put("version_number", Device.APP_UPDATE_VERSION);
            superProperties.put("$project", getProjectName());
            // If a put above throws, the catch skips this call, so no static super properties are
            // registered. The dynamic ones below are still registered.
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback runs per event, so login state, VIP state and the session id reflect the
        // moment each event is tracked.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(
                new SensorsDataDynamicSuperProperties() {
                    @Override
                    public JSONObject getDynamicSuperProperties() {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("is_login", PluginRely.isLoginSuccess());
                            properties.put("is_vip", VipChecker.getInstance().isVip(false));
                            // Goes through getSessionId so an id cleared by onAppExit is
                            // regenerated instead of sending null.
                            properties.put("session_id", getSessionId());
                            return properties;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns null when building the properties fails, leaving that event
                        // without the dynamic fields.
                        return null;
                    }
                });
    }

    /**
     * Always returns "production". It is sent as the $project super property.
     */
    public static String getProjectName() {
        return "production";
    }

    /**
     * 手动更新当前页面
     */
    public static void setCurrentPage(String pageType, String page) {
        // Overwrites page_type and page in place without moving the old page into the from_
        // fields, unlike replacePage. The null check guards a field that callers could set to
        // null.
        if (SensorsTracker.pageBundle != null) {
            SensorsTracker.pageBundle.putString("page_type", pageType);
            SensorsTracker.pageBundle.putString("page", page);
        }
    }

    /**
     * Sends a launch event with one extras map and no second map. The int is passed on as
     * trackLaunchEventFull's srcApp argument, which that method does not read.
     */
    public static void trackWithExtras(String eventName, int cid, String result, String errMsg, String bookId, Map<String, String> extras) {
        trackLaunchEventFull(eventName, cid, result, errMsg, bookId, extras, null);
    }

    /**
     * Sends a launch-funnel event with device ids, launch timing and caller extras through
     * MineRely, then flushes. With no logged-in user, a copy carrying eventName is also queued in
     * pendingEvents. Extras are put after the built-in keys, so an extras key such as "imei"
     * replaces the built-in value. Empty keys are skipped and empty values are kept.
     */
    public static void trackLaunchEvent(String name, Map<String, String> extras) {
        try {
            long launchtime = IreaderApplication.getApplicationAttachTime();
            JSONObject kv = new JSONObject();
            kv.put("imei", PluginRely.getIMEI(false));
            kv.put("oaid", PluginRely.getOaid());
            kv.put("launch_time", launchtime);
            //热启用户判断
            if (OpenTFBookHelper.hotLaunchTime > 0) {
                kv.put("launch_time_new", OpenTFBookHelper.hotLaunchTime);
            } else {
                kv.put("launch_time_new", launchtime);
            }
            // Elapsed time since application attach. Example: attach 1000 and now 4500 give 3500
            // ms.
            kv.put("connsum_usetime", System.currentTimeMillis() - launchtime);
            kv.put("fromRTA", OpenTFBookHelper.fromRTA);
            kv.put("event_time", System.currentTimeMillis());

            if (extras != null && extras.size() > 0) {
                for (String key : extras.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        kv.put(key, extras.get(key));
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                kv.put("txtAB", OpenTFBookHelper.TXT_AB);
            }
            // The copy is built before sending, and flushPendingEvents later resends it once an
            // account exists.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject cahceObj = new JSONObject();
                cahceObj.put("eventName", name);
                Iterator iterator = kv.keys();
                while (iterator.hasNext()) {
                    String kf = (String) iterator.next();
                    cahceObj.put(kf, kv.get(kf));
                }
                SensorsTracker.pendingEvents.add(cahceObj);
            }
            // The event is also sent immediately, whatever the login state.
            MineRely.sensorsTrack(name, kv);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends a push_pop_up event with the action label, then maps the label to a second event
     * through AdSensorsTracker. "立即开启" and "取消" each send click_window with a content label, and
     * "曝光" sends pop_window. An unknown label leaves switchNum at -1, so only the first event is
     * sent. An empty label returns before anything is sent.
     */
    public static void trackPushPopUp(String trackClickItem, String trackPopPush) {
        if (TextUtils.isEmpty(trackClickItem)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("action", trackClickItem);
            // Goes through trackEventWithPage, so this first event carries page fields.
            trackEventWithPage(SensorsTracker.pushPopUp, json);
        } catch (Exception e) {

        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("push_popup_type", trackPopPush);
            // Turns the label into an int so the switch below chooses between the click and
            // exposure events. -1 means no second event.
            int switchNum = -1;
            switch (trackClickItem) {
                case "立即开启":
                    switchNum = 0;
                    break;
                case "取消":
                    switchNum = 1;
                    break;
                case "曝光":
                    switchNum = 2;
                    break;
            }
            switch (switchNum) {
                case 0:
                    // 点击了 立即开启
                    properties.put("window_name", "push_pop_up");
                    properties.put("position", "书架");
                    properties.put("content", "立即开启");
                    AdSensorsTracker.trackEvent("click_window", properties);
                    break;
                case 1:
                    // 点击了 取消
                    properties.put("window_name", "push_pop_up");
                    properties.put("position", "书架");
                    properties.put("content", "关闭");
                    AdSensorsTracker.trackEvent("click_window", properties);
                    break;
                case 2:
                    // 弹窗曝光
                    properties.put("window_name", "push_pop_up");
                    properties.put("position", "书架");
                    AdSensorsTracker.trackEvent("pop_window", properties);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the OAID acquisition result through MineRely and flushes. Each of the three status
     * strings is included only when non-empty. Times, IMEI, OAID and the encrypted android id are
     * always sent.
     */
    public static void trackOaidGet(String getStatus, String errMsg, String finalErr, long appAttachTime, long useTime) {
        try {
            JSONObject properties = new JSONObject();
            if (!TextUtils.isEmpty(getStatus)) {
                properties.put("oaid_get_status", getStatus);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                properties.put("oaid_nget_status", errMsg);
            }
            if (!TextUtils.isEmpty(finalErr)) {
                properties.put("oaid_err_msg", finalErr);
            }

            properties.put("launch_time", appAttachTime);
            properties.put("oaid_get_time", useTime);
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("imei_v2", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());

            // 添加加密后的android_id
            properties.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_get_userid", properties);
            flushEvents();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Asks the SDK to upload queued events now. Launch and device-id methods call this after each
     * send.
     */
    public static void flushEvents() {
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * Sends a launch request step result with device ids, the encrypted android id, type and book
     * id through MineRely. It does not flush, unlike the other launch-time senders.
     */
    public static void trackLaunchReq(int req_num, int req_step, String success, String err_msg, String bookId, int type) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("req_num", req_num);
            properties.put("req_step", req_step);
            properties.put("req_result", success);
            properties.put("err_msg", err_msg);
            properties.put("imei", PluginRely.getIMEI(false));
            properties.put("imei_v2", PluginRely.getIMEI(false));
            properties.put("oaid", PluginRely.getOaid());

            // 添加加密后的android_id
            properties.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            properties.put("type", type);
            properties.put("bookid", bookId);
            MineRely.sensorsTrack("launch_req", properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends registration timing, retry count, success flag, account and error message through
     * MineRely without page fields.
     */
    public static void trackRegisterTime(long use_time, int retry_num, boolean status, String account, String error_msg) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("use_time", use_time);
            properties.put("retry_num", retry_num);
            properties.put("is_success", status);

            properties.put("account", account);
            properties.put("errorMsg", error_msg);
            MineRely.sensorsTrack("register_time", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands any object to the SDK's view-screen tracking. trackViewScreenActivity is the
     * Activity-typed form.
     */
    public static void trackViewScreen2(Object activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    /**
     * Sends the SDK's install event with channel and version, which the SDK reports through its
     * own install tracking.
     */
    public static void trackAppInstallEvent() {
        try {
            JSONObject kv = new JSONObject();
            kv.put("channel_id", Device.CUSTOMER_ID);
            kv.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(kv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a fixed package_id to the user profile payload before profileSet. A null object skips
     * the put and is passed to profileSet as null.
     */
    public static void setProfile(JSONObject kv) {
        if (kv != null) {
            try {
                kv.put("package_id", "com.dj.guaman");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // profileSet sets user profile properties, not an event, so no page fields are involved.
        SensorsDataAPI.sharedInstance().profileSet(kv);
    }

    /**
     * Wraps one key/value into a JSON object and sends it through setProfile, which also adds
     * package_id.
     */
    public static void setProfileValue(String key, Object value) {
        try {
            JSONObject kv = new JSONObject();
            kv.put(key, value);
            setProfile(kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends enter_read_page with book, chapter, eye-protection and night-mode flags read from
     * ConfigMgr. auto_open_book becomes "" when no flag is given. Background colour and font size
     * are included only when a ConfigChanger is given.
     */
    public static void trackEnterReadPage(int book_id, String book_name, int cid, ConfigChanger
            configChanger, String noticeOpenBookFlag) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("book_id", book_id);
            properties.put("book_name", book_name);
            properties.put("cid", cid);
            properties.put("auto_open_book", TextUtils.isEmpty(noticeOpenBookFlag) ? "" : noticeOpenBookFlag);//是否是自动打开的书
            properties.put("is_protect_eyes", ConfigMgr.getInstance().getReadConfig().mProtectEyes);//保护眼睛模式
            properties.put("is_night_read", ConfigMgr.getInstance().getGeneralConfig().mEnableNight);//夜间模式
            // Without a ConfigChanger, render settings are not available here, so the two keys are
            // left out rather than sent empty.
            if (configChanger != null) {
                properties.put("read_background_color", configChanger.getRenderConfig().getBgColor());//阅读背景色
                properties.put("font_size", configChanger.getRenderConfig().getFontSize()); //字体大小
            }
            trackEventWithPage("enter_read_page", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Sends operation_while_reading. The four arguments map in order onto item_id, item_type,
     * operation_type and button_name.
     */
    public static void trackOperationWhileReading(String page, String pageName, String method, String pageType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", page);
            properties.put("item_type", pageName);
            properties.put("operation_type", method);
            properties.put("button_name", pageType);
            trackEventWithPage("operation_while_reading", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Same mapping as trackOperationWhileReading plus button_number from the last argument.
     */
    public static void trackOperationWithNumber(String page, String pageName, String method, String pageType, int size) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", page);
            properties.put("item_type", pageName);
            properties.put("operation_type", method);
            properties.put("button_name", pageType);
            properties.put("button_number", size);
            trackEventWithPage("operation_while_reading", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the page-turn guide exposure under get_read_content with a fixed position label.
     */
    public static void trackPageTurnGuide() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "翻页引导");
            trackEventWithPage("get_read_content", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Reapplies the android-id switch to the live SDK config. It does nothing before initSensors,
     * when getConfigOptions returns null.
     */
    public static void refreshCollectAndroidId() {
        SAConfigOptions cfg = SensorsDataAPI.getConfigOptions();
        if (cfg != null) {
            cfg.enableCollectAndroidId(AdSwitchConfig.canCollectAndroidId());
        }

    }

    /**
     * Writes device and channel details into the user profile through setProfile. The notification
     * permission state is read only above KITKAT (API 19) and reported as false otherwise.
     */
    public static void trackDeviceInfo() {
        try {
            JSONObject kv = new JSONObject();
            kv.put("channel_id", Device.CUSTOMER_ID);
            kv.put("version_id", Device.APP_UPDATE_VERSION);
            kv.put("platform", "Android");
            kv.put("phone_type", Build.MODEL);
            kv.put("system_version", Build.VERSION.RELEASE);
            // NotificationSetUtil is called only on newer API levels. Older devices are reported
            // as having notifications off.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                boolean pushSwitch = NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance()
                        .getAppContext());
                kv.put("is_open_notification", pushSwitch);
            } else {
                kv.put("is_open_notification", false);
            }
            setProfile(kv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument is used as the event name, not as a property. The other two fill
     * click_page and click_item_name.
     */
    public static void trackClickPage(String pageName, String content, String elementName) {
        try {
            JSONObject properties = new JSONObject();
            // 点击位置：指控件被点击的页面，例：书城页
            properties.put("click_page", content);
            // 点击控件名称：沿用埋点口径，例：排行榜-男生
            properties.put("click_item_name", elementName);
            trackEventWithPage(pageName, properties);
        } catch (Exception e) {
        }
    }

    /**
     * Reports a tap on the reader's content-unlock ad button under click_Item, with fixed block,
     * position and content labels.
     */
    public static void trackClickItemUnlock(String button, String bookId, int chapterId, int positionNumber, String contentNumber) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "阅读页");
            properties.put("position", "阅读页内容解锁广告位");
            properties.put("content", "内容解锁按钮");
            properties.put("position_number", positionNumber);
            properties.put("button", button);
            properties.put("item_id", bookId);
            properties.put("chapters_id", chapterId);
            properties.put("content_number", contentNumber);
            trackEventWithPage("click_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports exposure of the reader's content-unlock button under get_Item. It uses the same
     * fixed labels as trackClickItemUnlock. The second int becomes position_number and the first
     * becomes chapters_id.
     */
    public static void trackGetItemUnlock(String content, String bookId, int bookClass, int classNumber, String bookName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "阅读页");
            properties.put("position", "阅读页内容解锁广告位");
            properties.put("content", "内容解锁按钮");
            properties.put("position_number", classNumber);
            properties.put("button", content);
            properties.put("item_id", bookId);
            properties.put("chapters_id", bookClass);
            properties.put("position_id", bookName);
            trackEventWithPage("get_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes -1 as bookSource, which trackItemClick treats as "leave book_source out".
     */
    public static void trackItemClickDefault(String itemId, String clickLocation, String itemType) {
        trackItemClick(itemId, clickLocation, itemType, -1);
    }

    /**
     * Sends item_click with click location, item id and type. book_source is added only when
     * bookSource is not -1.
     */
    public static void trackItemClick(String itemId, String clickLocation, String itemType, int bookSource) {
        try {
            JSONObject properties = new JSONObject();
            // 观测方式：书城点击、书城浏览、书架点击
            properties.put("click_location", clickLocation);
            // 内容块ID，书籍id
            properties.put("item_id", itemId);
            // 内容块类型：包括专栏/书/课程，例：book
            properties.put("item_type", itemType);
            // -1 is the sentinel for "no source"; any other value, including 0, is sent.
            if (bookSource != -1) {
                properties.put("book_source", bookSource);
            }
            trackEventWithPage("item_click", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a reading-page click_Item with book id, chapter id and button, using a fixed
     * position label.
     */
    public static void trackClickItemWithChapter(String bookId, int chapterId, String button) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读页");
            properties.put("item_id", bookId);
            properties.put("chapters_id", chapterId);
            properties.put("button", button);
            trackEventWithPage("click_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports creation of the continue-reading widget with location type and content.
     */
    public static void trackWidgetCreate(String locationType, String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("location_type", locationType);
            properties.put("content", content);
            trackEventWithPage("task_widget_create", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Sends click_window with block fixed to "Item", plus position, content and button from the
     * arguments.
     */
    public static void trackClickWindow(String positionName, String contentName, String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            // 点击位置：指控件被点击的页面，例：书城页
            properties.put("position", positionName);
            // 内容块类型：Item/页面中展示的抽象内容
            properties.put("block", "Item");
            // 点击控件名称：沿用埋点口径，例：排行榜-男生
            properties.put("content", contentName);
            properties.put("button", buttonName);
            trackEventWithPage("click_window", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Reports a click inside the single-book continue-reading popup. It pairs with trackPopWindow,
     * which reports that popup's exposure.
     */
    public static void trackClickContinueReadWindow(String continueReadType, String elementType, String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("window_name", "单本续读弹窗");
            properties.put("continue_read_type", continueReadType);
            properties.put("elemant_type", elementType);
            properties.put("content", content);
            trackEventWithPage("click_window", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Sends join_bookshelf with item_type "book". current_location is included only for
     * user-initiated adds, so automatic adds carry no location.
     */
    public static void trackJoinBookshelf(String itemId, boolean isUserAdd, String currentLocation) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("is_user_add", isUserAdd);
            if (isUserAdd) {
                properties.put("current_location", currentLocation);
            }
            properties.put("item_id", itemId);
            properties.put("item_type", "book");
            trackEventWithPage("join_bookshelf", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends get_Item through MineRely, so the page set here stays as given, since
     * trackEventWithPage does not run. The five arguments map in order onto page, block, position,
     * content and button.
     */
    public static void trackGetItemStatic(String itemName, String type, String page, String block, String position) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("page", itemName);
            properties.put("block", type);
            properties.put("position", page);
            properties.put("content", block);
            properties.put("button", position);
            MineRely.sensorsTrack("get_Item", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a tap on the ad overlay. It pairs with trackAdFloatGetItem and adds the button name.
     */
    public static void trackAdFloatClickItem(String pageName, String positionId, String contentId, String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", pageName);
            properties.put("block", "Item");
            properties.put("content", "广告浮层");
            properties.put("position_id", positionId);
            properties.put("content_id", contentId);
            properties.put("button", buttonName);
            trackEventWithPage("click_Item", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Reports the first TTS result as task_ttsfirst through trackResult.
     */
    public static void trackTtsFirst(String status, String msg) {
        trackResult("task_ttsfirst", status, msg);
    }

    /**
     * Reports the daily TTS result as task_ttsday through trackResult.
     */
    public static void trackTtsDay(String status, String msg) {
        trackResult("task_ttsday", status, msg);
    }

    /**
     * Reports the VIP open button on the reader's normal unlock.
     */
    public static void trackReaderUnlockClick(String bookId, int bookClass) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读器普通解锁");
            properties.put("content", "开通会员 免费畅读");
            properties.put("book_id", bookId);
            // The chapter index is sent one-based. Example: bookClass 0 is sent as cid 1.
            properties.put("cid", bookClass + 1);
            trackEventWithPage("click_read_content", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends click_notification_voice with the id under page_key and the two strings under block
     * and page_type.
     */
    public static void trackNotificationVoice(int id, String statusCopy, String status) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", statusCopy);
            properties.put("page_key", id);
            properties.put("page_type", status);
            SensorsTracker.trackEventWithPage("click_notification_voice", properties);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void unusedTrack(int req_num, int req_step, String success, String err_msg, String imei, int is_single_account) {

    }

    /**
     * 补充当前页面（page_type、page）和来源页面（from_page_type、from_page）后上报事件
     */
    public static void trackEventWithPage(String eventName, JSONObject properties) {
        try {
            String fieldPageType = "page_type";
            String fieldPage = "page";
            String fieldFromPageType = "from_page_type";
            String fieldFromPage = "from_page";
            // Page fields from the caller are kept when the page is one of four named pages, when
            // the event is one of the two freq events, or when the isNotReplacePage___ flag is
            // set. Otherwise page_type and page come from pageBundle.
            if ("视频频道页".equals(properties.optString("page"))
                    || "广告点击行为会员插页".equals(properties.optString("page"))
                    || "福利商城".equals(properties.optString("page"))
                    || "体验会员到期提醒会员插页".equals(
                    properties.optString("page"))
                    || "click_freq_content".equals(eventName)
                    || "get_freq_content".equals(eventName)
                    || properties.optBoolean("isNotReplacePage___")) {
                // 保留调用方传入的页面参数
            } else {
                putPageField(properties, fieldPageType);
                putPageField(properties, fieldPage);
            }
            // from_ fields are filled from pageBundle unless the caller set __custom_from_page.
            // That flag is how trackEnterPage and trackClickPreference keep their own launch-page
            // source.
            if (!properties.optBoolean("__custom_from_page", false)) {
                putPageField(properties, fieldFromPageType);
                putPageField(properties, fieldFromPage);
            }
            // Both marker keys are removed so they never reach the SDK as properties.
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            // properties must be non-null. A null object throws at the first optString and the
            // exception is only printed, so nothing is sent.
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one field from pageBundle into properties, using getBundleString, so missing or blank
     * values are sent as "none".
     */
    public static void putPageField(JSONObject properties, String fieldName) throws Exception {
        String value = getBundleString(pageBundle, fieldName);
        properties.put(fieldName, value);
    }

    /**
     * 只补充来源页面参数，不改写 page_type 和 page
     */
    public static void trackEvent2(String eventName, JSONObject properties) {
        // Keeps the caller's page_type and page and adds only the from_ fields, unless
        // __custom_from_page is set. It then strips the marker keys and tracks.
        try {
            String fieldFromPageType = "from_page_type";
            String fieldFromPage = "from_page";
            if (!properties.optBoolean("__custom_from_page", false)) {
                putPageField(properties, fieldFromPageType);
                putPageField(properties, fieldFromPage);
            }
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the named keys from source to target. Keys missing from the source are skipped, so
     * existing target values are kept rather than cleared. A call with no names returns at once.
     */
    public static void copyFields(JSONObject targetProperty, JSONObject sourceProperty, String... fieldNames) throws JSONException {
        if(fieldNames.length == 0){
            return;
        }
        for(String fieldName:fieldNames){
            // opt returns null for an absent key, which is the case skipped below.
            Object fieldVal = sourceProperty.opt(fieldName);
            if (fieldVal != null) {
                targetProperty.put(fieldName, fieldVal);
            }
        }
    }

    /**
     * Reports removal of the continue-reading widget with its type and content.
     */
    public static void trackWidgetDelete(String bookDetailType, String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("widget_type", "续读组件");
            properties.put("book_detail_type", bookDetailType);
            properties.put("content", content);
            trackEventWithPage("task_widget_delete", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Sends close_Window with the item id and button name.
     */
    public static void trackCloseWindow(String itemId, String buttonName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("item_id", itemId);
            properties.put("button_name", buttonName);
            trackEventWithPage("close_Window", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Activity-typed counterpart to trackViewScreen2. Both pass straight to the SDK's
     * trackViewScreen.
     */
    public static void trackViewScreenActivity(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    /**
     * Starts an SDK event timer and returns the name the SDK hands back, which later end, pause or
     * resume calls should use.
     */
    public static String trackTimerStart2(String eventName) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    /**
     * Ends the named timer and sends the event with the given properties. The SDK adds the timed
     * duration.
     */
    public static void trackTimerEnd2(String name, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(name,properties);
    }


    /**
     * Pauses the named timer so paused time is left out of the duration.
     */
    public static void trackTimerPause2(String name) {
        SensorsDataAPI.sharedInstance().trackTimerPause(name);
    }

    /**
     * Resumes a timer paused by trackTimerPause2.
     */
    public static void trackTimerResume2(String name) {
        SensorsDataAPI.sharedInstance().trackTimerResume(name);
    }

    /**
     * Sends a launch-funnel stage event with ids, result, error and stage timing through MineRely,
     * then flushes. connsum_usetime comes from getStageDuration, not from now minus attach as in
     * trackLaunchEvent. srcApp is not read. extras overwrite built-in keys even with empty values.
     * extras2 then overwrites only with non-empty values.
     */
    public static void trackLaunchEventFull(String eventName, int srcApp, String result, String errMsg, String bookId, Map<String, String> extras, Map<String, String> extras2) {
        try {
            long launchtime = IreaderApplication.getApplicationAttachTime();
            JSONObject kv = new JSONObject();
            kv.put("imei", PluginRely.getIMEI(false));
            kv.put("oaid", PluginRely.getOaid());
            kv.put("err_msg", errMsg);
            kv.put("launch_time", launchtime);
            //热启用户判断
            if (OpenTFBookHelper.hotLaunchTime > 0) {
                kv.put("launch_time_new", OpenTFBookHelper.hotLaunchTime);
            } else {
                kv.put("launch_time_new", launchtime);
            }
            // Uses the event name as the stage key, so only the six task_toufang names get chained
            // timings on success. Other successful events report 0.
            kv.put("connsum_usetime", getStageDuration(eventName, result));
            if (!TextUtils.isEmpty(bookId)) {
                kv.put("book_id", bookId);
            }
            kv.put("result", result);
            kv.put("fromRTA", OpenTFBookHelper.fromRTA);
            kv.put("event_time", System.currentTimeMillis());
            // Keys here overwrite earlier ones. Example: extras {"result":"x"} replaces the result
            // put just above.
            if (extras != null && extras.size() > 0) {
                for (String key : extras.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        kv.put(key, extras.get(key));
                    }
                }
            }

            // Applied after extras, so a non-empty extras2 value wins for a shared key, while an
            // empty one leaves the earlier value alone.
            if (extras2 != null && extras2.size() > 0) {
                for (String key : extras2.keySet()) {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(extras2.get(key))) {
                        kv.put(key, extras2.get(key));
                    }
                }
            }

            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                kv.put("txtAB", OpenTFBookHelper.TXT_AB);
            }


            // Same anonymous-user caching as trackLaunchEvent. The copy includes every merged key
            // and is resent by flushPendingEvents.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject cahceObj = new JSONObject();
                cahceObj.put("eventName", eventName);
                Iterator iterator = kv.keys();
                while (iterator.hasNext()) {
                    String kf = (String) iterator.next();
                    cahceObj.put(kf, kv.get(kf));
                }
                SensorsTracker.pendingEvents.add(cahceObj);
            }
            // The event is sent immediately as well as cached.
            MineRely.sensorsTrack(eventName, kv);

            flushEvents();

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends the caller-named event with position and content. For click_preferenceselect_content
     * with no recorded source page, it applies the same fixed launch-page source as
     * trackEnterPage. JSONException is rethrown as RuntimeException.
     */
    public static void trackClickPreference(String status, String extra_status, String memo) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", extra_status);
            properties.put("content", memo);
            // The launch-page source is forced only for this one event name. Other events keep the
            // normal from_ handling.
            if (TextUtils.equals("click_preferenceselect_content", status)) {
                if (TextUtils.equals("none", getFromPageType()) && TextUtils.equals("none", getFromPage())) {
                    properties.put("from_page", "启动页");
                    properties.put("from_page_type", "firing");
                    properties.put("__custom_from_page", true);
                }
            }
            trackEventWithPage(status, properties);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports a tap on the reader's coin touch-point under click_reading_content. Each optional
     * argument is included only when non-empty before the event passes through trackEventWithPage.
     * Any exception is ignored.
     */
    public static void trackClickReadingCoinTouch(String content, String bookId, String bookName, String page, String pageType, String fromPageType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "阅读器右上角金币触点");
            properties.put("content", content);
            if (!TextUtils.isEmpty(page)) {
                properties.put("page", page);
            }
            if (!TextUtils.isEmpty(pageType)) {
                properties.put("page_type", pageType);
            }
            if (!TextUtils.isEmpty(fromPageType)) {
                properties.put("from_page_type", fromPageType);
            }
            if (!TextUtils.isEmpty(bookId)) {
                properties.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                properties.put("book_name", bookName);
            }
            trackEventWithPage("click_reading_content", properties);
        } catch (Exception e) {

        }
    }
}
