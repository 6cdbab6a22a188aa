/*
 * Lets the rest of the app report analytics events, user profile values and timers to the
 * SensorsDataAPI SDK through static calls. Most event helpers build a JSONObject and pass it to
 * track2. track2 stamps page, page_type, from_page and from_page_type from the shared pageBundle
 * before the SDK sends the event. Page changes come in through replacePageInfo or
 * updatePageBundle, which move the old page into the from fields of the new one. Launch and
 * delivery events go through MineRely.sensorsTrack and flush2 instead. When no user name is set, a
 * copy of such an event is kept in pendingEvents so that flushCachedEvents can send it again
 * later. initSensors runs once to start the SDK, create the session id in distinctId and register
 * the super properties attached to events.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.dj.qinxian.privilege.AppVipHelper;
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
 * All members are static, so the page state in pageBundle, the session id and the pending-event
 * list are shared by every caller in the process.
 */
public class SensorsTrackHelper {
    /**
     * Event names and property keys shared with callers. Several constants hold equal strings, for
     * example GET_SHELF_CONTENT and GET_BOOKSHELF_CONTENT, or CLICK_WINDOW and CLICK_WINDOW_ALT,
     * so either name yields the same key on the wire.
     */
    public static final String MAIN_ITEM_ID = "main_item_id";

    public static final String READ_PAGE_MENU = "阅读页菜单";
    public static final String ADDED_TO_BOOKSTORE = "added_to_bookstore";
    public static final String CHAPTERS_ID = "chapters_id";
    public static final String BOOK_ID = "book_id";
    public static final String KEY_ACTION = "action";
    public static final String DETAIL_CASH_RED_PACKET = "详情页现金红包";
    public static final String CHAPTER_END_RED_PACKET = "章尾红包";
    public static final String ALIPAY_SMALL_RED_PACKET = "支付宝小额红包";
    public static final String BOOK_REVIEW = "书评";
    public static final String PAGE_ADD_UP = "page_add_up";
    public static final String GET_SHELF_CONTENT = "get_bookshelf_content";
    public static final String CLICK_ABOUT_US_CONTENT = "click_aboutus_content";
    public static final String PAGE_DISPLAY_PROGRESS = "page_display_progress";
    public static final String CLICK_PUSH = "click_push";
    public static final String IS_REAL_READ = "is_real_read";
    public static final String READ_CHAPTERS = "read_chapters";
    public static final String READ_TIME = "read_time";
    public static final String IS_LAST_CHAPTER = "is_last_chapter";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_TYPE = "item_type";
    public static final String BLOCK = "block";
    public static final String POSITION = "position";
    public static final String OPEN_BOOK_SOURCE = "open_book_source";
    public static final String FORWARD_BILLBOARD = "forward_billboard";
    public static final String BOOK_SOURCE = "book_source";
    public static final String PAGE_DISPLAY_FORM = "page_display_form";
    public static final String READ_PROGRESS = "read_progress";
    public static final String READ_SOURCE = "read_source";
    public static final String IS_FULLSCREEN_TURNING = "is_fullscreen_turning";
    public static final String IS_NIGHT_MODE = "is_night_mode";
    public static final String STAY_TIME = "stay_time";
    public static final String CURRENT_LOCATION = "current_location";
    public static final String IS_USER_ADD = "is_user_add";
    public static final String IS_FIRST_TIME = "$is_first_time";
    public static final String MAIN_PROGRESS = "main_progress";
    public static final String IS_HIDE_THINK = "is_hide_think";

    public static final String LEAVE_PAGE = "leave_Page";
    public static final String TOP2_TAB = "top2_tab";
    public static final String TOP_TAB = "top_tab";
    public static final String BAR_TAB = "bar_tab";
    public static final String DUANJU_NAME = "duanju_name";
    public static final String DUANJU_ID = "duanju_id";
    /**
     * Appended to URL.URL_BASE_ZY_SENSORS_LOG to form sensorsLogUrl, the upload address given to
     * the SDK configuration in initSensors.
     */
    private static final String sensorLogPath = "/log-agent/sensorlog";
    public static final String IS_SYSTEM_RECOMMENDATION = "is_system_recommendation";
    public static final String CLICK_LOCATION = "click_location";
    public static final String BOOK_CUR_POSITION = "book_cur_position";
    public static final String READ_PAGE = "阅读页";
    public static final String IS_RECOMMEND = "is_recommend";
    public static final String MAIN_CHAPTER = "main_chapter";
    public static final String REMAINING_TIME = "remaining_time";
    public static final String ENTER_PREFERENCE_SELECT_PAGE = "enter_preferenceselect_page";    //进入偏好选择埋点
    public static final String ELEMENT_TYPE = "elemant_type";
    public static final String PAGE = "page";
    public static final String PAGE_TYPE = "page_type";
    public static final String FROM_TAB = "from_tab";
    public static final String SHARE_LOCATION = "share_location";
    public static final String CLICK_ITEM_NAME = "click_item_name";
    public static final String PRESENT_PAGE_TYPE = "present_page_type";
    public static final String PRESENT_PAGE = "present_page";
    public static final String CLICK_PAGE = "click_page";
    public static final String MAIN_STATUS = "main_status";

    public static final String GET_BOOKSHELF_CONTENT = "get_bookshelf_content";
    public static final String CLICK_BOOKMALL_CONTENT = "click_bookmall_content";
    public static final String CLICK_PREFERENCE_SELECT_CONTENT = "click_preferenceselect_content";   //点击偏好选择模块
    public static final String GET_MOD_PENDANT = "get_mod_pendant";
    public static final String CLICK_MOD_PENDANT = "click_mod_pendant";
    public static final String CALLER_ID = "caller_id";
    public static final String CONTENT = "content";
    public static final String ENTER_FOLLOW_PAGE = "enter_follow_page";
    public static final String RESUME_FROM_BACKGROUND = "$resume_from_background";
    public static final String CLICK_BOOKSHELF_CONTENT = "click_bookshelf_content";
    public static final String ENTER_PAGE = "enter_Page";
    public static final String IS_PROTECT_EYES = "is_protect_eyes";
    public static final String CLICK_WINDOW = "click_window";
    public static final String BOOK_NAME = "book_name";
    public static final String IS_NIGHT_READ = "is_night_read";
    public static final String CONNSUM_USETIME = "connsum_usetime";                                  //耗时
    public static final String LAUNCH_TIME = "launch_time";
    public static final String FROM_PAGE = "from_page";
    public static final String FROM_PAGE_TYPE = "from_page_type";
    public static final String READ_BACKGROUND_COLOR = "read_background_color";
    public static final String TTS_END = "tts_end";
    public static final String CID = "cid";
    public static final String CLICK_UNLOAD_FEEDBACK_CONTENT = "click_unloadfeedback_content";
    public static final String CHAPTER_NUMBER = "chapter_number";
    public static final String ENTER_UNLOAD_FEEDBACK_PAGE = "enter_unloadfeedback_page";
    public static final String TASK_WARM_BOOKING = "task_warmbooking";
    public static final String POPUP_WINDOW = "popup_window";
    public static final String PRE_CHURN_COIN_EXIT = "预流失用户金币-退出";

    public static final String TURNING_PAGE = "turning_page";
    public static final String IS_HORIZONTAL_SCREEN = "is_horizontal_screen";
    public static final String FONT_SIZE = "font_size";
    public static final String CLICK_AGE_SELECT_CONTENT = "click_ageselect_content";
    public static final String REWARD_BUTTON = "reward_button";
    public static final String AUTHOR_RED_PACKET = "作者红包";
    public static final String CONTAINER_TYPE = "container_type";
    public static final String START_TYPE = "start_type";
    public static final String POSITION1 = "position1";
    public static final String REWARD_AMOUNT1 = "reward_amount1";
    public static final String REWARD_TYPE1 = "reward_type1";
    public static final String STANDBY1 = "standby1";
    public static final String POSITION2 = "position2";
    public static final String STANDBY2 = "standby2";
    public static final String ITEM_NAME = "item_name";
    public static final String COMMENT_RESOURCE = "comment_resouce";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String SENTENCE_ID = "sentence_id";
    public static final String USER_TYPE = "user_type";
    public static final String TOP_TAB_ID = "top_tab_id";
    public static final String BUTTON = "button";
    public static final String STATUS = "status";

    public static final String IS_BUSINESS_PUT_BOOK = "is_business_put_book";
    public static final String START_STEP_TYPE = "start_step_type";
    public static final String PUSH_START = "push启动";
    public static final String ACTIVE_START = "主动启动";
    public static final String PUSH_ID = "push_id";
    public static final String PUSH_TITLE = "push_title";
    public static final String START_SOURCE = "start_source";
    public static final String PUSH_TYPE = "push_type";
    public static final String PUSH_CHANNEL = "push_channel";
    public static final String APP_START = "app_start";
    public static final String CLIENT_PUSH = "客户端推送";


    public static final String ACCUMULATED_READ_TIME_TASK = "累计阅读时长任务";
    public static final String MAIN_USER_DEPTH = "main_user_deepth";
    public static final String VIEW_THINK = "view_think";
    public static final String JOIN_BOOKSHELF = "join_bookshelf";
    public static final String TASK_AD_SHOW = "task_ad_show";
    public static final String TASK_AD_CLICK = "task_ad_click";
    public static final String LAUNCH_TO_AD = "launch_to_ad";
    public static final String AD_TO_MAIN = "ad_to_main";
    public static final String LAUNCH_TO_MAIN = "launch_to_main";
    public static final String WINDOW_NAME = "window_name";
    public static final String TASK_SUCCESS_TO_WELFARE = "task_success_to_welfare";

    public static final String APP_SCREEN = "app_screen";
    public static final String POP_WINDOW = "pop_window";
    public static final String CLICK_WINDOW_ALT = "click_window";
    public static final String SCREEN_TYPE = "screen_type";



    public static final String TTS_PLAY_PAGE = "TTS播放页";
    public static final String GET_ITEM = "get_item";
    public static final String CLICK_ITEM = "click_item";
    public static final String SHARE_METHOD = "share_method";
    public static final String SUCCESS_OR_NOT = "success_or_not";
    public static final String BUTTON_NUMBER = "button_number";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_NAME = "ad_name";
    public static final String READ_RECORD_MINE = "阅读记录_我的";
    public static final String READ_RECORD_BOOKSTORE = "阅读记录_书城";
    public static final String READ_RECORD_SHELF = "阅读记录_书架";
    public static final String PAGE_DISPLAY_FORM_ALT = "page_display_form";

    public static final String GET_READ_CONTENT = "get_read_content";
    public static final String GET_WINDOW_CONTENT = "get_window_content";
    public static final String CLICK_READ_CONTENT = "click_read_content";

    public static final String READING_PAGE_MOBAO_SHOW = "reading_page_mobao_show";
    public static final String PUSH_CLICK = "push_click";
    public static final String READING_PAGE_MOBAO_CLICK = "reading_page_mobao_click";

    public static final String READING_EXPOSURE_SHOW = "reading_exposure_show";
    public static final String READING_EXPOSURE_CLICK = "reading_exposure_click";
    private static final String PUSH_POP_UP = "push_pop_up";
    public static final String ITEM_SHOW = "item_show";
    public static final String BOOKSHELF_CLICK = "bookshelf_click";
    public static final String ITEM_CLICK = "item_click";
    public static final String START_READ_NOVEL = "start_read_novel";
    public static final String CLICK_CHAPTER_COMMENT_ACTION = "click_chaptercomment_action";
    public static final String READ_NOVEL = "read_novel";
    public static final String CLICK_BOOK_COMMENT_ACTION = "click_bookcomment_action";
    public static final String QUIT_READING = "quit_reading";
    public static final String PAGE_HASH_CODE = "page_hash_code";
    public static final String GET_BOOKMALL_CONTENT = "get_bookmall_content";
    public static final String AWAKEN_BOOK = "awaken_book";
    public static final String GET_MOD_GUIDEBAR = "get_mod_guidebar";
    public static final String READ_PAGE_EXIT_POPUP = "阅读页退出弹窗";
    public static final String CLOUD_SHELF = "云书架";
    public static final String CLICK_MOD_GUIDEBAR = "click_mod_guidebar";
    public static final String CLICK_THINK_ACTION = "click_think_action";
    public static final String PAGE_NUMBER = "page_number";

    public static final String V3_READ_NOVEL = "v3_read_novel";
    public static final String V3_CLICK_ITEM = "v3_click_Item";
    public static final String V3_START_READING = "v3_start_reading";
    public static final String V3_FINISH_READING = "v3_finish_reading";
    public static final String V3_QUIT_READING = "v3_quit_reading";
    public static final String V3_GET_ITEM = "v3_get_Item";


    public static final String SHELF = "书架";
    public static final String SHELF_RECOMMEND = "书架_推荐";
    public static final String READ_PAGE_MENU_2 = "阅读页菜单";
    public static final String CLOUD_SHELF_TAB = "云书架";
    public static final String BOOK_DETAIL_PAGE = "书籍详情页";
    public static final String MY_PAGE_MESSAGE = "我的页面消息";
    public static final String PUBLISH_THOUGHT_SUCCESS_BUBBLE = "发布想法成功气泡";
    public static final String POP_PUSH = "pop_push";
    public static final String THOUGHT = "想法";
    public static final String SHELF_TAB = "书架";
    public static final String BOOK_DETAIL_CATALOG = "书籍详情页_目录";
    public static final String OPEN_APP_DIRECT = "打开app直接进入";
    public static final String READ_PAGE_CATALOG = "阅读页目录";
    public static final String SHELF_TOP_BANNER = "书架顶部banner";
    public static final String POPUP_TOAST = "popup_Toast";
    public static final String PUSH = "push";
    public static final String GET_ITEM_ALT = "get_Item";
    public static final String CLOSE_WINDOW = "close_Window";
    public static final String OPERATION_WHILE_READING = "operation_while_reading";
    public static final String POPUP_BALL = "popup_Ball";
    public static final String GET_BALL = "get_Ball";
    public static final String CLICK_BALL = "click_Ball";
    public static final String POPUP_WINDOW_UPPER = "popup_Window";
    public static final String PUSH_NOTIFICATION_DELIVERY = "push_notification_delivery";
    public static final String CHAPTER_COMMENT = "章评";
    public static final String CLICK_SHARE_RESULT = "click_share_result";
    public static final String CLICK_SHARE = "click_share";


    /**
     * Set on the first initSensors call and never reset, so every later call returns at once
     * without restarting the SDK or replacing the session id.
     */
    private static boolean initialized;
    /**
     * Session id sent as the dynamic session_id property. It is volatile so that the unlocked
     * first check in getDistinctId sees a value written on another thread. clearSessionOnExit sets
     * it to null, and the next read regenerates it.
     */
    private static volatile String distinctId;
    public static final String BROWSE_HISTORY = "浏览历史";
    public static final String JOIN_BOOKSHELF_TASK_2 = "加入书架任务";
    public static final String SHORT_DRAMA_EDIT = "短剧编辑";

    public static final String SHELF_NEW_CATEGORY_POPUP = "书架新建分类弹窗";
    public static final String SHELF_MENU = "书架菜单";

    public static final String ENTER_AGE_SELECT_PAGE = "enter_ageselect_page";
    public static final String SHELF_GROUP = "书架分组";
    public static final String SHELF_SECTION = "书架";

    /**
     * Both screen helpers hand the object straight to the SDK's view-screen tracking, so none of
     * the page fields that track2 adds are attached.
     */
    public static void trackActivityScreen(Activity activity) {
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    public static void trackScreen(Object o) {
        SensorsDataAPI.sharedInstance().trackViewScreen(o);
    }

    public static final String SHELF_LOGIN_REMIND_WIDGET = "书架-登录提醒组件";
    public static final String SHELF_CLOUD = "书架-云书架";
    public static final String BOOKSTORE_REC_ONCE_INSTALL = "bookstore_rec_once_install";


    public static final String GET_AUDIOBOOK_TTS_CONTENT = "get_audiobookstts_content";
    public static final String CLICK_AUDIOBOOK_TTS_CONTENT = "click_audiobookstts_content";

    public static final String WINDOW_TYPE = "window_type";
    public static final String TASK_TRANSSKY_READING = "task_transskyreading";
    public static final String EXP_GROUP = "exp_group";
    public static final String NEW_USER_READ_WELFARE_EXIT = "新人阅读福利-退出";
    public static final String MAIN_CHAPTER_REMAIN = "main_chapter_remain";
    public static final String CONTENT_NUMBER = "content_number";
    public static final String POSITION_NUMBER = "position_number";
    public static final String BUTTON_NAME = "button_name";
    public static final String REMINDER_ENTRANCE = "reminder_entrance";
    public static final String SWITCH_STATUS = "switch_status";
    public static final String OPERATION_TYPE = "operation_type";
    public static final String BUTTON_ALT = "button";
    public static final String AUTO_SUBSCRIBE = "auto_subscribe";
    private static final String TAG = "SensorsDataHelp";
    public static final String SCENE_TYPE = "scene_type";
    public static final String CHAPTER_END_CASH_RED_PACKET = "章尾现金红包";
    public static final String VIDEO_ID = "video_id";
    public static final String PUSH_CONTENT = "push_content";
    public static final String CONTENT_STYLE = "content_style";
    public static final String PUSH_TYPE_ALT = "push_type";
    public static final String PUSH_TITLE_ALT = "push_title";
    public static final String POSITION_ID = "position_id";
    public static final String ERR_MSG = "err_msg";
    public static final String CONTENT_ID = "content_id";
    public static final String CLICK_ITEM_ID = "click_item_id";
    public static final String READ_SENTENCES = "read_sentences";
    public static final String SHOW_LOCATION = "show_location";
    public static final String BOOK = "book";
    public static final String SHELF_SECOND_LEVEL = "书架二级";
    public static final String CLICK_PAGE_UPPER = "click_Page";
    public static final String BOOKSTORE_READING_OVER_QUANTITY = "bookstore_reading_over_quantity";
    public static final String CLICK_ITEM_UPPER = "click_Item";
    public static final String READING_EXPOSURE_BOOKSHOW = "reading_exposure_bookshow";
    public static final String BOOKSTORE_COMPLETE_QUANTITY = "bookstore_complete_quantity";
    public static final String BOOKSTORE_UNCOMPLETE_QUANTITY = "bookstore_uncomplete_quantity";
    public static final String PREFERENCE_SELECTED = "preference_selected";
    public static final String REST_REMINDER = "rest_reminder";
    public static final String BOOKSTORE_DISPLAY_TYPE = "bookstore_display_type";
    public static final String BOOKSTORE_TOTAL_QUANTITY = "bookstore_total_quantity";
    public static final String READING_COLOR_SELECTED = "reading_color_selected";
    public static final String CLOSING_TIME = "closing_time";
    public static final String RESULT = "result";
    public static final String SHELF_TOOL_AREA = "书架工具区";
    public static final String PROGRESS_DISPLAY_RANGE = "progress_display_range";
    public static String TYPE_SY = "SY";
    public static String TYPE_DY = "DY";
    public static String FLAG_Y = "Y";
    public static String FLAG_N = "N";

    /**
     * Reports an app launch from the continue-reading widget with a fixed widget_type label. A
     * JSONException from building the object is swallowed, so the caller is never interrupted by
     * tracking.
     */
    public static void trackWidgetLaunchApp(String bookDetailType, String content, int bookId, String bookName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("book_detail_type", bookDetailType);
            jsonObject.put("book_id", bookId);
            jsonObject.put("book_name", bookName);
            jsonObject.put("content", content);
            track2("task_widget_launch_app", jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Same fixed widget_type label as the other widget helpers. The state string is reported as
     * given, and the current page fields are added by track2.
     */
    public static void trackWidgetState(String widgetState, String content, String bookDetailType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("widget_state", widgetState);
            jsonObject.put("content", content);
            jsonObject.put("book_detail_type", bookDetailType);
            track2("task_widget_state", jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * 根据当前页面 决定是上报当前的页面还是上一级页面
     *
     * @param eventName
     * @param jsonObject
     * @param pageType
     * @param page
     */
    public static void trackWithPage(String eventName, JSONObject jsonObject, String pageType, String page) {
        try {
            // The caller's page is used only when both values are non-empty, the current page type
            // differs from pageType, and pageType is the current from-page type. Example: current
            // {A, a, from B, b}; trackWithPage(e, json, "B", "b") sends page B/b with from A/a.
            // Passing "A" or "C" falls back to plain track2.
            if (TextUtils.isEmpty(pageType) || TextUtils.isEmpty(page) || TextUtils.equals(getPageType(), pageType) || !TextUtils.equals(getFromPageType(), pageType)) {
                track2(eventName, jsonObject);
                return;
            }
            // The two marker keys are put and then removed before sending, so they never reach the
            // SDK. Nothing in between reads them.
            jsonObject.put("isNotReplacePage___", true);
            jsonObject.put("__custom_from_page", true);
            jsonObject.put("page", page);
            jsonObject.put("page_type", pageType);
            jsonObject.put("from_page", getPage());
            jsonObject.put("from_page_type", getPageType());
            jsonObject.remove("isNotReplacePage___");
            jsonObject.remove("__custom_from_page");
            // Sent straight to the SDK rather than through track2, so the page and from fields
            // written just above are kept as they are.
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads privacy consent and applies it to the SDK's live configuration, for example after
     * the consent dialog is answered. Nothing happens when getConfigOptions returns null.
     */
    public static void enableAndroidIdCollection() {
        SAConfigOptions config = SensorsDataAPI.getConfigOptions();
        if (config != null) {
            config.enableCollectAndroidId(PrivacyDialogHelper.isUserAgreed());
        }
    }


    /**
     * Reports how fetching device identifiers went during startup, together with launch and fetch
     * times.
     */
    public static void trackDeviceInfo(String deviceInfoType,String getStatus,String oaidErrMsg,
                                                long launchTime,long deviceInfoGetTime,String finalErr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_info_type",deviceInfoType);
            jsonObject.put("get_status",getStatus);
            // oaid_err_msg is added only when it has text, so a missing key means no error message
            // was given.
            if (!TextUtils.isEmpty(oaidErrMsg)){
                jsonObject.put("oaid_err_msg",oaidErrMsg);
            }
            jsonObject.put("launch_time",launchTime);
            jsonObject.put("device_info_get_time", deviceInfoGetTime);
            // oaid_is_final_err is always present: true when finalErr has any text, false when it
            // is null or empty.
            if (!TextUtils.isEmpty(finalErr)) {
                jsonObject.put("oaid_is_final_err", true);  //oaid最终报错
            }else{
                jsonObject.put("oaid_is_final_err", false);  //oaid最终报错
            }
            // imei and imei_v2 both carry the same getIMEI(false) result. The Android ID is passed
            // through P7Util.encryptP7 before it is attached.
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2",PluginRely.getIMEI(false) );
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            // Sent through MineRely.sensorsTrack rather than track2, so this helper adds no page
            // fields itself. flush2 then asks the SDK to upload at once instead of waiting for its
            // batch.
            MineRely.sensorsTrack("task_toufang_oaid_imei", jsonObject);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * The timer helpers forward to the SDK timer kept for the event name. A timer is started, may
     * be paused and resumed, and endTimer finally sends the event.
     */
    public static void resumeTimer(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerResume(eventName);
    }

    /**
     * Returns the string that the SDK's trackTimerStart gives back, unchanged.
     */
    public static String startTimer(String eventName) {
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventName);
    }

    /**
     * block and page_type are taken from the caller; track2 then replaces page_type with the
     * current page unless the page is exempt.
     */
    public static void trackNotificationVoice(int pageKey, String block, String pageType) {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("block",block);  //板位
            jsonObject.put("page_key",pageKey);
            jsonObject.put(PAGE_TYPE,pageType);
            track2("click_notification_voice", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends eventName through the SDK's timer end with the given properties. It does not pass
     * through track2, so no page fields are stamped here.
     */
    public static void endTimer(String eventName, JSONObject jsonObject) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, jsonObject);
    }

    /**
     * Works like track2 but leaves page and page_type exactly as the caller set them. Only
     * from_page_type and from_page are filled from pageBundle, unless __custom_from_page is true.
     */
    public static void trackWithFromPage(String eventName, JSONObject jsonObject) {
        try {
            if (!jsonObject.optBoolean("__custom_from_page", false)) {
                putFromPageField(jsonObject, FROM_PAGE_TYPE);
                putFromPageField(jsonObject, FROM_PAGE);
            }
            // The marker keys are dropped so that they are never uploaded, whichever branch ran
            // above.
            jsonObject.remove("isNotReplacePage___");
            jsonObject.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the caller's JSONObject in place before sending, so a caller that reuses the object
     * afterwards sees the stamped page fields. Any exception is printed and the event is not sent.
     */
    public static void track2(String eventName, JSONObject jsonObject) {
        try {
            // 以下页面和事件不替换 page、page_type
            if (!"视频频道页".equals(jsonObject.optString(PAGE))
                    && !"广告点击行为会员插页".equals(jsonObject.optString(PAGE))
                    && !"福利商城".equals(jsonObject.optString(PAGE))
                    && !"体验会员到期提醒会员插页".equals(jsonObject.optString(PAGE))
                    && !"click_freq_content".equals(eventName)
                    && !"get_freq_content".equals(eventName)
                    && !jsonObject.optBoolean("isNotReplacePage___")) {
                // Overwrites any page_type and page the caller put with the current pageBundle
                // values. getBundleString turns absent or blank values into "none". Example:
                // pageBundle {X, x} and json {page "y"} sends page "x", page_type "X".
                putFromPageField(jsonObject, PAGE_TYPE);
                putFromPageField(jsonObject, PAGE);
            }
            // The from fields come from pageBundle unless the caller set __custom_from_page to
            // true to keep its own values, as trackPreferenceEnter does when there was no earlier
            // page.
            if (!jsonObject.optBoolean("__custom_from_page", false)) {
                putFromPageField(jsonObject, FROM_PAGE_TYPE);
                putFromPageField(jsonObject, FROM_PAGE);
            }
            // Both marker keys are removed after they have been read, so neither flag ever reaches
            // the SDK.
            jsonObject.remove("isNotReplacePage___");
            jsonObject.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each status and error field is added only when it has text. The identifier fields match
     * trackDeviceInfo, and the event likewise ends with an immediate flush.
     */
    public static void trackOaidInfo(String oaidGetStatus, String oaidNgetStatus, String oaidErrMsg,
                                long launchTime, long oaidGetTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(oaidGetStatus)){
                jsonObject.put("oaid_get_status",oaidGetStatus);
            }
            if(!TextUtils.isEmpty(oaidNgetStatus)){
                jsonObject.put("oaid_nget_status",oaidNgetStatus);
            }
            if (!TextUtils.isEmpty(oaidErrMsg)){
                jsonObject.put("oaid_err_msg",oaidErrMsg);
            }
            jsonObject.put("launch_time",launchTime);
            jsonObject.put("oaid_get_time", oaidGetTime);
            jsonObject.put("imei",PluginRely.getIMEI(false));
            jsonObject.put("imei_v2",PluginRely.getIMEI(false));
            jsonObject.put("oaid",PluginRely.getOaid());
            jsonObject.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_get_userid", jsonObject);
            flush2();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackAppLaunch(String eventName, Map<String,String> event_params_map) {
        try{
            // launch_time is always the application attach time. launch_time_new prefers
            // OpenTFBookHelper.hotLaunchTime when it is positive, so a hot start reports its own
            // start time.
            long attachtime= IreaderApplication.getApplicationAttachTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("launch_time",attachtime);
            if(OpenTFBookHelper.hotLaunchTime>0){
                jsonObject.put("launch_time_new",OpenTFBookHelper.hotLaunchTime);
            }else{
                jsonObject.put("launch_time_new",attachtime);
            }
            // Time elapsed since attach when the event is built; for example, attach 1000 and now
            // 4500 gives 3500.
            jsonObject.put(SensorsTrackHelper.CONNSUM_USETIME,System.currentTimeMillis()- attachtime);
            jsonObject.put("fromRTA", OpenTFBookHelper.fromRTA);
            jsonObject.put("event_time",System.currentTimeMillis());
            // event_params 合并到 json 后
            if (event_params_map != null && event_params_map.size() > 0) {
                // Caller entries are applied after the fixed fields, so a key such as "imei" in
                // the map replaces the value set above. Empty keys are skipped, and a null value
                // makes JSONObject.put remove that key.
                for (String key : event_params_map.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = event_params_map.get(key);
                        jsonObject.put(key, value);
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                jsonObject.put("txtAB", OpenTFBookHelper.TXT_AB);
            }
            // The copy holds every key of jsonObject plus the event name under "eventName". It is
            // sent by flushCachedEvents in addition to the immediate report below, not instead of
            // it.
            if(TextUtils.isEmpty(Account.getInstance().getUserName())){
                // 未登录时缓存事件，登录后再补报
                JSONObject jsonTime = new JSONObject();
                jsonTime.put("eventName",eventName);
                Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    Object object = jsonObject.get(key);
                    jsonTime.put(key,object);
                }
                pendingEvents.add(jsonTime);
            }
            MineRely.sensorsTrack(eventName, jsonObject);
            flush2();
        }catch (Exception e){
            LOG.e(e);
        }
    }

    /**
     * 阅读页item曝光
     */
    public static void trackReadingExposure(int chaptersId, String itemId, String clickItemId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTrackHelper.CHAPTERS_ID, chaptersId);  //章节id
            jsonObject.put(SensorsTrackHelper.ITEM_ID, itemId);
            jsonObject.put(SensorsTrackHelper.CLICK_ITEM_ID, clickItemId);
            // Sent as reading_exposure_bookshow; track2 adds the current page and from-page
            // fields.
            track2(SensorsTrackHelper.READING_EXPOSURE_BOOKSHOW, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Registers static super properties that the SDK attaches to each later event: a fixed
     * app_name string, platform type, channel, version and getEnvironment's project.
     */
    private static void registerSuperProperties2() {
        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("app_name", "com.dj.qinxian");
            jsonObject.put("platform_type", "1");
            jsonObject.put("channel_id", Device.CUSTOMER_ID);
            jsonObject.put("version_number", Device.APP_UPDATE_VERSION);
            jsonObject.put("$project", getEnvironment());
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dynamic callback runs whenever the SDK builds an event, so is_login, is_vip and
        // session_id reflect the state at send time. session_id calls getDistinctId, which creates
        // a fresh id after clearSessionOnExit. Any exception makes the callback return null.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("is_login", PluginRely.isLoginSuccess());
                    jsonObject.put("is_vip", AppVipHelper.getInstance().isVip(false));
                    jsonObject.put("session_id",getDistinctId());
                    return jsonObject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Always returns "production"; the value becomes the $project super property.
     */
    public static String getEnvironment() {
        return "production";
    }

    /**
     * @param eventName        点位
     * @param errCode          code
     * @param eventType        结果
     * @param errMsg           msg
     * @param bookId           bookId
     * @param event_params_map  公参
     * @param event_params_map1 附加参数，值为空时不上报
     */
    public static void trackToufangEvent(String eventName, int errCode, String eventType, String errMsg,
                                         String bookId, Map<String,String> event_params_map,Map<String,String> event_params_map1) {
        try{
            long attachtime= IreaderApplication.getApplicationAttachTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("err_msg", errMsg);
            jsonObject.put("launch_time",attachtime);
            if(OpenTFBookHelper.hotLaunchTime>0){
                jsonObject.put("launch_time_new",OpenTFBookHelper.hotLaunchTime);
            }else{
                jsonObject.put("launch_time_new",attachtime);
            }
            // eventType is passed as computeTimeCost's msg, so only the value "success" selects
            // the per-stage difference; anything else yields time since attach.
            long connTime = computeTimeCost(eventName, eventType);
            jsonObject.put("connsum_usetime",connTime);
            if(!TextUtils.isEmpty(bookId)){
                jsonObject.put("book_id",bookId);
            }
            // result carries eventType as given. err_msg, set above, is the errMsg argument.
            jsonObject.put("result",eventType);
            jsonObject.put("fromRTA", OpenTFBookHelper.fromRTA);
            jsonObject.put("event_time",System.currentTimeMillis());
            // event_params 合并到 json 后
            if (event_params_map != null && event_params_map.size() > 0) {
                for (String key : event_params_map.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = event_params_map.get(key);
                        jsonObject.put(key, value);
                    }
                }
            }
            // The extra map is merged after the first one, so it wins on shared keys. An entry is
            // added only when both its key and its value are non-empty.
            if (event_params_map1 != null && event_params_map1.size() > 0) {
                for (String key : event_params_map1.keySet()) {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(event_params_map1.get(key))) {
                        String value = event_params_map1.get(key);
                        jsonObject.put(key, value);
                    }
                }
            }
            if (!TextUtils.isEmpty(OpenTFBookHelper.TXT_AB)) {
                jsonObject.put("txtAB", OpenTFBookHelper.TXT_AB);
            }
            // When no user name is set, a copy with "eventName" is queued in pendingEvents for a
            // second send by flushCachedEvents. The immediate send below happens either way.
            if(TextUtils.isEmpty(Account.getInstance().getUserName())){
                // 未登录时缓存事件，登录后再补报
                JSONObject jsonTime = new JSONObject();
                jsonTime.put("eventName",eventName);
                Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    Object object = jsonObject.get(key);
                    jsonTime.put(key,object);
                }
                pendingEvents.add(jsonTime);
            }
            MineRely.sensorsTrack(eventName, jsonObject);
            flush2();
        }catch (Exception e){
            LOG.e(e);
        }
    }

    /**
     * An empty event name returns before any object is built. item_type is always "book", whatever
     * the item is.
     */
    public static void trackRewardClick(String eventName, String itemId, String clickItemId, String rewardType1) {
        if (TextUtils.isEmpty(eventName))
            return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTrackHelper.ITEM_ID, itemId); //项目id
            jsonObject.put(SensorsTrackHelper.ITEM_TYPE, "book"); //项目类型
            jsonObject.put(SensorsTrackHelper.CLICK_ITEM_ID, clickItemId); //点击项目ID
            jsonObject.put(SensorsTrackHelper.REWARD_TYPE1, rewardType1);
            track2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 记录需要传给服务器的埋点信息
     *
     * @param pageType
     * @param page
     */
    public static void setPageInfo(String pageType, String page) {
        // Rewrites page_type and page of the current bundle in place. The from fields are left
        // alone, so unlike replacePageInfo this does not count as moving to a new page.
        if (pageBundle != null) {
            pageBundle.putString(PAGE_TYPE, pageType);
            pageBundle.putString(PAGE, page);
        }
    }

    /**
     * 更新PageBundle 表明有界面时调用
     *
     * @param pageType
     * @param page
     */
    public static boolean replacePageInfo(String pageType, String page) {
        // Builds a fresh bundle and passes it to updatePageBundle, so it returns true only when
        // the page actually changed.
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_TYPE, pageType);
        bundle.putString(PAGE, page);
        return updatePageBundle(bundle);
    }

    public static boolean updatePageBundle(Bundle bundle) {
        // Expects a non-null bundle. An unchanged page returns false and leaves both bundles as
        // they were.
        if (isSamePage(bundle)) {
            //相同页面不更新数据
            return false;
        }
        // The current page becomes the new bundle's from page, with "none" for absent keys, and
        // the caller's bundle object itself becomes pageBundle. Example: current A/a; entering B/b
        // stores {B, b, from A, a}.
        bundle.putString(FROM_PAGE_TYPE, pageBundle.getString(PAGE_TYPE, "none"));
        bundle.putString(FROM_PAGE, pageBundle.getString(PAGE, "none"));
        pageBundle = bundle;
        return true;
    }

    public static void trackPushPopup(String action, String pushPopupType) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The first report sends push_pop_up with the action string through track2.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTrackHelper.KEY_ACTION, action);
            track2(SensorsTrackHelper.PUSH_POP_UP, jsonObject);
        } catch (Exception e) {
        }

        try {
            JSONObject json = new JSONObject();
            json.put("push_popup_type", pushPopupType);
            // The second report goes through AdSensorsTracker. The two button actions map to
            // click_window with a content label, and the exposure action maps to pop_window. Any
            // other action string sends nothing here.
            switch (action) {
                case "取消":
                    json.put(WINDOW_NAME, "push_pop_up");
                    json.put(POSITION, "书架");
                    json.put(CONTENT, "关闭");
                    AdSensorsTracker.trackEvent(CLICK_WINDOW, json);
                    break;
                case "立即开启":
                    json.put(WINDOW_NAME, "push_pop_up");
                    json.put(POSITION, "书架");
                    json.put(CONTENT, "立即开启");
                    AdSensorsTracker.trackEvent(CLICK_WINDOW, json);
                    break;
                case "曝光":
                    json.put(WINDOW_NAME, "push_pop_up");
                    json.put(POSITION, "书架");
                    AdSensorsTracker.trackEvent(POP_WINDOW, json);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty event name is ignored. The item id and type are sent as given, with page fields
     * added by track2.
     */
    public static void trackItemEvent(String eventName, String itemId, String itemType) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, itemId);
            jsonObject.put(ITEM_TYPE, itemType);
            track2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * click_page carries the caller's page label. track2 still fills page and page_type from the
     * current bundle.
     */
    public static void trackClickPage(String eventName, String clickPage, String clickItemName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SensorsTrackHelper.CLICK_PAGE, clickPage);
            jsonObject.put(SensorsTrackHelper.CLICK_ITEM_NAME, clickItemName);
            track2(eventName, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 设置用户属性
     *
     * @param properties 要设置的属性
     */
    public static void setProfile(JSONObject properties) {
        // package_id is added to the caller's object in place. A null object skips that step and
        // is still passed to profileSet.
        if (properties != null) {
            try {
                properties.put("package_id", "com.dj.qinxian");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().profileSet(properties);
    }

    public static void profileSetDeviceInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", Device.CUSTOMER_ID);
            jsonObject.put("version_id",Device.APP_UPDATE_VERSION);
            jsonObject.put("platform", "Android");
            jsonObject.put("phone_type",android.os.Build.MODEL);
            jsonObject.put("system_version",android.os.Build.VERSION.RELEASE);
            // Notification state is queried only when the SDK level is above 19; older devices
            // always report false.
            if (Build.VERSION.SDK_INT > 19) {
                jsonObject.put("is_open_notification",NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
            } else {
                jsonObject.put("is_open_notification",false);
            }
            setProfile(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackTurnPageGuide() {
        try {
            JSONObject json = new JSONObject();
            json.put(POSITION, "翻页引导");
            track2(GET_READ_CONTENT, json);
        } catch (Exception e) {
        }
    }

    /**
     * Reports entering the reader with the book, the chapter and the current eye-protection and
     * night-mode settings from ConfigMgr.
     */
    public static void trackEnterReadPage(int bookId, String bookName, int cid, ConfigChanger configChanger, String buySection) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(BOOK_ID, bookId);
            jsonObject.put(BOOK_NAME, bookName);
            jsonObject.put(CID, cid);
            // auto_open_book is "" when buySection is null or empty, so the key is always present.
            jsonObject.put("auto_open_book", TextUtils.isEmpty(buySection) ? "" : buySection);
            jsonObject.put(IS_PROTECT_EYES, ConfigMgr.getInstance().getReadConfig().mProtectEyes);
            jsonObject.put(IS_NIGHT_READ, ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
            // Background colour and font size come from the render config and are sent only when a
            // ConfigChanger is supplied.
            if (configChanger != null) {
                jsonObject.put(READ_BACKGROUND_COLOR, configChanger.getRenderConfig().getBgColor());
                jsonObject.put(FONT_SIZE, configChanger.getRenderConfig().getFontSize());
            }
            track2("enter_read_page", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Sent as operation_while_reading. button_number is the only field that
     * trackReadingItemOperation does not send.
     */
    public static void trackOperationWhileReading(String itemId, String itemType, String operationType, String buttonName, int buttonNumber) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, itemId);
            jsonObject.put(ITEM_TYPE, itemType);
            jsonObject.put(OPERATION_TYPE, operationType);
            jsonObject.put(BUTTON_NAME, buttonName);
            jsonObject.put(BUTTON_NUMBER, buttonNumber);
            track2(OPERATION_WHILE_READING, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Reports app activation through the SDK's install tracking, with channel and version
     * attached. Exceptions are printed and dropped.
     */
    public static void trackAppInstall2() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("channel_id", Device.CUSTOMER_ID);
            properties.put("version_id", Device.APP_UPDATE_VERSION);
            // 激活
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户注册相关埋点
     *
     * @param register_time 注册使用时长
     */
    public static void trackRegisterTime(long register_time, int folloCount, boolean isQuickLogin, String accountSourceType, String errorMsg) {
        // is_success takes the isQuickLogin argument and retry_num takes folloCount. The event
        // goes through MineRely.sensorsTrack without a flush.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("use_time", register_time);
            jsonObject.put("retry_num", folloCount);
            jsonObject.put("is_success", isQuickLogin);
            jsonObject.put("account", accountSourceType);
            jsonObject.put("errorMsg", errorMsg);

            MineRely.sensorsTrack("register_time", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as trackOperationWhileReading, minus button_number; clickItemName fills
     * button_name.
     */
    public static void trackReadingItemOperation(String readingItemId, String clickItemType, String operationType, String clickItemName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, readingItemId);
            jsonObject.put(ITEM_TYPE, clickItemType);
            jsonObject.put(OPERATION_TYPE, operationType);
            jsonObject.put(BUTTON_NAME, clickItemName);
            track2(OPERATION_WHILE_READING, jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Nulls the session id so the next getDistinctId creates a new one, then asks the SDK to clear
     * its data on exit.
     */
    public static void clearSessionOnExit() {
        distinctId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    public static void trackLaunchReq(int launch_req_num, int launch_req_step, String launch_req_result,
                                      String err_msg, String bookid, int type) {
        // Reports one launch request step with its number, result and error text. The same
        // identifiers as trackDeviceInfo are attached, and the book id goes under "bookid".
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req_num", launch_req_num);
            jsonObject.put("req_step", launch_req_step);
            jsonObject.put("req_result", launch_req_result);
            jsonObject.put("err_msg", err_msg);
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", P7Util.encryptP7(DeviceInfor.getAndroidId()));
            jsonObject.put("type", type);
            jsonObject.put("bookid", bookid);

            MineRely.sensorsTrack("launch_req", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    //item曝光
    public static void trackItemShow(String itemId, String showLocation, String itemType, int bookSource) {
        // Item exposure with its location, type and book source; track2 adds the page fields.
        try {
            JSONObject json = new JSONObject();
            json.put(SHOW_LOCATION, showLocation);
            json.put(ITEM_ID, itemId);
            json.put(ITEM_TYPE, itemType);
            json.put(BOOK_SOURCE, bookSource);
            track2(ITEM_SHOW, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //阅读页内容解锁广告位曝光
    public static void trackUnlockAd(String button, String itemId, int chaptersId, int positionNumber, String positionId) {
        // Exposure of the reader's unlock ad slot, sent as get_Item with fixed block, position and
        // content labels. The button and the slot's number and id come from the caller.
        try {
            JSONObject json = new JSONObject();
            json.put(BLOCK, "阅读页");
            json.put(POSITION, "阅读页内容解锁广告位");
            json.put(CONTENT, "内容解锁按钮");
            json.put(POSITION_NUMBER, positionNumber);
            json.put(BUTTON, button);
            json.put(ITEM_ID, itemId);
            json.put(CHAPTERS_ID, chaptersId);
            json.put(POSITION_ID, positionId);
            track2(GET_ITEM_ALT, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用户登录
    public static void loginUser(String userName) {
        // Empty names are ignored, so initSensors can pass the current user name even when nobody
        // is logged in.
        if(TextUtils.isEmpty(userName)){
            return;
        }
        SensorsDataAPI.sharedInstance().login(userName);
    }

    /**
     * The err_code argument is sent as token_len and file_name as tempSb. The event goes through
     * MineRely.sensorsTrack with no page fields added here.
     */
    public static void trackLoadToken(int id, int cid, int err_code, String file_name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("book_id", id);
            jsonObject.put("chapter_id", cid);
            jsonObject.put("token_len", err_code);
            jsonObject.put("tempSb", file_name);
            MineRely.sensorsTrack("load_token", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void initSensors(Context mContext) {
        // Guarded by the static flag, so the SDK is started and the listener and super properties
        // are registered at most once per process.
        if (initialized) {
            // 避免重复初始化
            return;
        }
        initialized = true;
        // A new session id is created before the SDK starts, so the dynamic session_id property
        // already has a value for the first events.
        initSessionId();
        // Uploads go to sensorsLogUrl. Android ID collection follows the current privacy consent,
        // and the SDK's own log, JavaScript bridge and visualized auto-track are switched off.
        SAConfigOptions configOptions = new SAConfigOptions(sensorsLogUrl);
        configOptions.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false)
                .enableCollectAndroidId(PrivacyDialogHelper.isUserAgreed())
                .enableLog(false);
        configOptions.enableVisualizedAutoTrack(false);
        SensorsDataAPI.startWithConfigOptions(mContext, configOptions);
        // The listener writes each tracked event's JSON to the app log under a fixed tag and logs
        // a message if that fails. The account-change callbacks do nothing.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override
            public void trackEvent(org.json.JSONObject eventProperties) {
                try {
                    String sensorTrackEvent = String.valueOf(eventProperties);
                    LOG.I("SensorTrackEvent", sensorTrackEvent);
                } catch (Throwable e) {
                    LOG.E("SensorTrackEventError", e.getMessage());
                }
            }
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
        });
        // Binds the SDK to the stored user when a name exists, then registers the super properties
        // and starts fragment screen tracking. These steps come last so that they run against the
        // started instance.
        loginUser(Account.getInstance().getUserName());
        registerSuperProperties2();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * Events sent while no user name was set, each with its name under "eventName". Vector.add
     * locks the list, and flushCachedEvents holds the same lock while draining, so adds wait until
     * a flush ends.
     */
    public static final Vector<JSONObject> pendingEvents = new Vector<>();

    /**
     * True when the new page matches the current page, whatever page that one came from. Example:
     * current {page_type A, page a, from_page_type B, from_page b}. Entering A/a matches and is
     * ignored, so the current page keeps its from page B, b. Missing keys in the new bundle
     * compare as "".
     */
    private static boolean isSamePage(Bundle bundle) {
        // A null bundle never matches. If the current bundle lacks a key, getString returns null
        // and the comparison fails, so the first page entered always counts as new.
        return bundle != null
                && bundle.getString(PAGE_TYPE, "").equals(pageBundle.getString(PAGE_TYPE))
                && bundle.getString(PAGE, "").equals(pageBundle.getString(PAGE));
    }

    /**
     * For "success", returns the gap between one stage time and the stage before it: attach,
     * request, get-book, chapter, open-book, engine success, report. Example:
     * task_toufang_launch_req with requestTime 1500 and attach 1000 gives 500. An unknown success
     * event gives 0, and any other result gives now minus attach.
     */
    private static long computeTimeCost(String eventName,String msg){
        long time1=0l;
        long time2=0l;
        if("success".equals(msg)){
            if("task_toufang_launch_req".equals(eventName)){
                time1= PluginRely.requestTime;
                time2= IreaderApplication.getApplicationAttachTime();
                return  time1-time2;
            }else if("task_toufang_distribution_req".equals(eventName)){
                time1= PluginRely.getBookTime;
                time2= PluginRely.requestTime;
                return  time1-time2;
            }else if("task_toufang_getchapter_req".equals(eventName)){
                time1= IreaderApplication.getChapterTime();
                time2= PluginRely.getBookTime;
                return  time1-time2;
            }else if("task_toufang_openbook".equals(eventName)){
                time1= IreaderApplication.getOpenBookTime();
                time2= IreaderApplication.getChapterTime();
                return  time1-time2;
            }else if("task_toufang_engineiniti_req".equals(eventName)){
                time1= IreaderApplication.getEngineSucessTime();
                time2= IreaderApplication.getOpenBookTime();
                return  time1-time2;
            }else if("task_toufang_report".equals(eventName)){
                time1= IreaderApplication.getReportTime();
                time2= IreaderApplication.getEngineSucessTime();
                return  time1-time2;
            }else{
                return  0l;
            }
        }else{
            time1= System.currentTimeMillis();
            time2= IreaderApplication.getApplicationAttachTime();
            return time1-time2;
        }

    }

    /**
     * Built during class initialization from the base URL and sensorLogPath, and read once by
     * initSensors.
     */
    private static String sensorsLogUrl=URL.URL_BASE_ZY_SENSORS_LOG+ sensorLogPath;

    /**
     * Current page state read by every tracking call: page_type and page, plus from_page_type and
     * from_page after a change through updatePageBundle. It starts empty, so the getters return
     * "none" until a page is set.
     */
    public static Bundle pageBundle = new Bundle();
    /**
     * Guards only the lazy creation of distinctId in getDistinctId. Reads and writes of pageBundle
     * do not take this lock.
     */
    private static final Object pageLock = new Object();

    /**
     * 获取会话id，默认使用缓存，没有的话动态生成
     *
     * @return 会话id
     */
    public static String getDistinctId() {
        // Double-checked creation: the unlocked check skips locking once an id exists, and the
        // second check inside the lock stops two threads from each generating an id.
        if (TextUtils.isEmpty(distinctId)) {
            synchronized (pageLock) {
                if (TextUtils.isEmpty(distinctId)) {
                    initSessionId();
                }
            }
        }

        return distinctId;
    }

    /**
     * Exposure of the add-widget popup, with the location type, whether it was direct, and the
     * content shown.
     */
    public static void trackAddWidgetPopup(String locationType, String content, boolean isDirect) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WINDOW_NAME, "添加续读组件弹窗");
            jsonObject.put("location_type", locationType);
            jsonObject.put("is_direct", isDirect);
            jsonObject.put(CONTENT, content);
            track2(POP_WINDOW, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * 当前页面的标识
     *
     * @return
     */
    public static String getPageType() {
        // Returns "none" only when the key is absent. Unlike getBundleString, a blank stored value
        // comes back as it is.
        return pageBundle.getString(PAGE_TYPE, "none");
    }

    /**
     * Normalizes to "none" for a null bundle, an empty key, an absent key, or a value that is
     * blank after trimming; for example, "  " gives "none". Other values are returned untrimmed.
     */
    private static String getBundleString(Bundle bundle, String key) {
        if (bundle == null || TextUtils.isEmpty(key)) {
            return "none";
        }
        String value = bundle.getString(key, "none");
        if (TextUtils.isEmpty(value.trim())) {
            return "none";
        } else {
            return value;
        }
    }

    /**
     * 当前页面浏览标识
     *
     * @return
     */
    public static String getPage() {
        // Same default rule as getPageType: "none" only when the key is missing.
        return pageBundle.getString(PAGE, "none");
    }

    /**
     * book_id and book_name are added only when they have text; the fixed position label marks the
     * reader's coin touch point.
     */
    public static void trackCoinTouch(String position, String bookId, String bookName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, "阅读器右上角金币触点");
            jsonObject.put(CONTENT, position);
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put(BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put(BOOK_NAME, bookName);
            }
            track2("get_reading_content", jsonObject);
        } catch (Exception e) {

        }
    }


    /**
     * 当前页面浏览标识from
     *
     * @return
     */
    public static String getFromPageType() {
        // Reads "none" both before any page change and when updatePageBundle copied from a page
        // that lacked the key. trackPreferenceEnter uses this to detect that no earlier page
        // exists.
        return pageBundle.getString(FROM_PAGE_TYPE, "none");
    }

    /**
     * 当前页面浏览标识from
     *
     * @return
     */
    public static String getFromPage() {
        return pageBundle.getString(FROM_PAGE, "none");
    }

    /**
     * Exposure of the timer bubble, sent as get_read_content with the caller's label in content.
     */
    public static void trackTimerBubble(String position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, "计时器气泡");
            jsonObject.put(CONTENT, position);
            track2(GET_READ_CONTENT, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * All six arguments are sent as given, including nulls, which make JSONObject.put leave those
     * keys out.
     */
    public static void trackBrowsingHistory(String position, String barTab, String topTab, String top2Tab, String duanjuName, String duanjuId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, position);
            jsonObject.put(BAR_TAB, barTab);
            jsonObject.put(TOP_TAB, topTab);
            jsonObject.put(TOP2_TAB, top2Tab);
            jsonObject.put(DUANJU_NAME, duanjuName);
            jsonObject.put(DUANJU_ID, duanjuId);
            track2("get_browsinghistory_content", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exposure of the single-book continue-reading popup; trackContinueReadClick reports clicks on
     * the same popup.
     */
    public static void trackContinueReadPopup(String continueReadType, String elemantType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WINDOW_NAME, "单本续读弹窗");
            jsonObject.put("continue_read_type", continueReadType);
            jsonObject.put(ELEMENT_TYPE, elemantType);
            track2(POP_WINDOW, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Exposure of an ad overlay item; position, position id and content id come from the caller.
     */
    public static void trackAdFloatItem(String position, String positionId, String contentId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, position);
            jsonObject.put(BLOCK, "Item");
            jsonObject.put(CONTENT, "广告浮层");
            jsonObject.put(POSITION_ID, positionId);
            jsonObject.put(CONTENT_ID, contentId);
            track2(GET_ITEM_ALT, jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * The page argument is replaced by track2 with the current page unless it is one of the page
     * names exempted there.
     */
    public static void trackClickWithPage(String eventName, String page, String position, String button, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PAGE, page);
            jsonObject.put(POSITION, position);
            jsonObject.put(BUTTON, button);
            jsonObject.put(CONTENT, content);
            track2(eventName, jsonObject);
        } catch (Exception e) {

        }
    }

    public static void trackThirtyTaskPopup(String result, String msg, String errMsg) {
        // This is a substring test on the fixed text, not a list lookup: "124002" and "131131"
        // pass, and so does any other substring of that text. A channel that fails the test
        // returns without reporting.
        if (!"124002,131131".contains(Device.CUSTOMER_ID)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(CONTENT, "30日任务关书弹窗");
            json.put(RESULT, result);
            json.put("msg", msg);
            json.put(ERR_MSG, errMsg);
            track2(GET_ITEM_ALT, json);
            // Debug builds also log the event JSON under a fixed tag.
            if (PluginRely.isDebuggable()) {
                LOG.D("thirty_task_event", json.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shared by trackTtsFirst and trackTtsDay: sends result and msg under the given event name,
     * with page fields from track2.
     */
    private static void trackTaskEvent(String eventName, String result, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(RESULT, result);
            jsonObject.put("msg", msg);
            track2(eventName, jsonObject);
        } catch (Exception e) {

        }
    }

    public static void trackPreferenceEnter(String eventName) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.equals(ENTER_PREFERENCE_SELECT_PAGE, eventName)) {
                // Only for the enter event, and only when both from fields read "none": the
                // launch-page label and "firing" are set, and __custom_from_page stops track2 from
                // overwriting them.
                if (TextUtils.equals("none", getFromPageType()) && TextUtils.equals("none", getFromPage())) {
                    jsonObject.put(FROM_PAGE, "启动页");
                    jsonObject.put(FROM_PAGE_TYPE, "firing");
                    jsonObject.put("__custom_from_page", true);
                }
            }
            track2(eventName, jsonObject);
        } catch (JSONException e) {
            // A JSONException is rethrown as a RuntimeException rather than swallowed, so it
            // reaches the caller.
            throw new RuntimeException(e);
        }
    }

    public static void trackPreferenceClick(String eventName, String position, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, position);
            jsonObject.put(CONTENT, content);
            // Applies the same launch-page default as trackPreferenceEnter, but only for the
            // preference-select click event; other click events take their from page from
            // pageBundle.
            if (TextUtils.equals(CLICK_PREFERENCE_SELECT_CONTENT, eventName)) {
                if (TextUtils.equals("none", getFromPageType()) && TextUtils.equals("none", getFromPage())) {
                    jsonObject.put(FROM_PAGE, "启动页");
                    jsonObject.put(FROM_PAGE_TYPE, "firing");
                    jsonObject.put("__custom_from_page", true);
                }
            }
            track2(eventName, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * current_location is added only when the user added the book, and item_type is always the
     * "book" constant.
     */
    public static void trackJoinBookshelf(String itemId, boolean isUserAdd, String currentLocation) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IS_USER_ADD, isUserAdd);  //是否是用户加入
            if (isUserAdd) {
                jsonObject.put(CURRENT_LOCATION, currentLocation);
            }
            jsonObject.put(ITEM_ID, itemId);
            jsonObject.put(ITEM_TYPE,  BOOK);

            track2(JOIN_BOOKSHELF, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Click on the single-book continue-reading popup; content carries which control was pressed.
     */
    public static void trackContinueReadClick(String continueReadType, String elemantType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(WINDOW_NAME, "单本续读弹窗");
            jsonObject.put("continue_read_type", continueReadType);
            jsonObject.put(ELEMENT_TYPE, elemantType);
            jsonObject.put(CONTENT, content);
            track2(CLICK_WINDOW, jsonObject);
        } catch (Exception e) {

        }
    }

    public static void trackUnlockVipClick(String bookId, int cid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, "阅读器普通解锁");
            jsonObject.put(CONTENT, "开通会员 免费畅读");
            jsonObject.put(BOOK_ID, bookId);
            // The chapter index is reported one higher than passed; for example, cid 4 is sent as
            // 5.
            jsonObject.put(CID, cid + 1);
            track2(CLICK_READ_CONTENT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Click inside the reader, sent as click_Item with the fixed reader-page position label.
     */
    public static void trackReadPageItemClick(String readingItemId, int cid, String clickItemName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, READ_PAGE);
            jsonObject.put(ITEM_ID, readingItemId);
            jsonObject.put(CHAPTERS_ID, cid);
            jsonObject.put(BUTTON, clickItemName);
            track2(CLICK_ITEM_UPPER, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Widget creation event with the fixed widget_type label and the location the widget was added
     * from.
     */
    public static void trackWidgetCreate(String locationType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("location_type", locationType);
            jsonObject.put(CONTENT, content);
            track2("task_widget_create", jsonObject);
        } catch (Exception e) {

        }
    }


    /**
     * A bookSource of -1 means none: the book_source key is then left out. The three-argument
     * overload passes -1.
     */
    public static void trackItemClick(String itemId, String clickLocation, String itemType, int bookSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CLICK_LOCATION, clickLocation);
            jsonObject.put(ITEM_ID, itemId);
            jsonObject.put(ITEM_TYPE, itemType);
            if (bookSource != -1) {
                jsonObject.put(BOOK_SOURCE, bookSource);
            }
            track2(ITEM_CLICK, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void trackItemClick(String itemId, String clickLocation, String itemType) {
        trackItemClick(itemId, clickLocation, itemType, -1);
    }


    /**
     * Returns the SDK's increment id, or -1 when the SDK call throws.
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
     * Copies one key from pageBundle into the event, normalized by getBundleString. track2 and
     * trackWithFromPage use it for both the page keys and the from-page keys.
     */
    public static void putFromPageField(JSONObject jsonObject, String key) throws Exception {
        String fromPageType = getBundleString(pageBundle, key);
        jsonObject.put(key, fromPageType);
    }


    /**
     * @param page     当前页面
     * @param block    页面、窗口的板块位名称
     * @param position 项目所在板位
     * @param content  内容
     * @param button   按钮文案/弹窗的按钮名称
     */

    public static void trackGetItem(String page, String block, String position, String content, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PAGE, page);
            jsonObject.put(BLOCK, block);
            jsonObject.put(POSITION, position);
            jsonObject.put(CONTENT, content);
            jsonObject.put(BUTTON, button);

            // Unlike the other get_Item helpers, this one does not pass through track2, so the
            // page argument is not replaced by the current page here.
            MineRely.sensorsTrack(GET_ITEM_ALT, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * page_type and page passed here are still replaced by track2 unless the page is exempt.
     * from_page_type is always refilled from pageBundle, because no __custom_from_page marker is
     * set.
     */
    public static void trackCoinClick(String position, String bookId, String bookName, String page, String pageType, String fromPageType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, "阅读器右上角金币触点");
            jsonObject.put(CONTENT, position);
            if (!TextUtils.isEmpty(page)) {
                jsonObject.put(PAGE, page);
            }
            if (!TextUtils.isEmpty(pageType)) {
                jsonObject.put(PAGE_TYPE, pageType);
            }
            if (!TextUtils.isEmpty(fromPageType)) {
                jsonObject.put(FROM_PAGE_TYPE, fromPageType);
            }
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put(BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put(BOOK_NAME, bookName);
            }
            track2("click_reading_content", jsonObject);
        } catch (Exception e) {

        }
    }


    /**
     * Pauses the SDK timer for eventName; resumeTimer continues it before endTimer sends the
     * event.
     */
    public static void pauseTimer(String eventName) {
        SensorsDataAPI.sharedInstance().trackTimerPause(eventName);
    }


    public static void trackRegisterWithMap(String eventName, int result, String msg, String errMsg, String bookId, Map<String, String> event_params_map) {
        // Arguments shift position: result becomes errCode and msg becomes eventType, so msg feeds
        // both the result field and computeTimeCost. The extra map is null.
        trackToufangEvent(eventName, result, msg, errMsg, bookId, event_params_map, null);
    }

    /**
     * Asks the SDK to upload its queued events now rather than at its next scheduled send.
     */
    public static void flush2() {
        SensorsDataAPI.sharedInstance().flush();
    }


    /**
     * tts首次
     *
     * @param result
     * @param msg
     */
    public static void trackTtsFirst(String result, String msg) {
        // Reports task_ttsfirst with the given result and message through trackTaskEvent.
        trackTaskEvent("task_ttsfirst", result, msg);
    }


    /**
     * Wraps one name and value in an object and passes it through setProfile, so package_id is
     * added as well.
     */
    public static void profileSetSingle(String name, Object objValue) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(name, objValue);
            setProfile(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * popup_Window exposure with a fixed "Page" block; the caller's page name goes into position,
     * not into page.
     */
    public static void trackPopupWindow(String pageName, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put(POSITION, pageName);
            json.put(BLOCK, "Page");
            json.put(CONTENT, content);
            track2(POPUP_WINDOW_UPPER, json);
        } catch (Exception e) {

        }
    }


    /**
     * Widget removal event; the book detail type and content are sent as given.
     */
    public static void trackWidgetDelete(String bookDetailType, String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("widget_type", "续读组件");
            jsonObject.put("book_detail_type", bookDetailType);
            jsonObject.put(CONTENT, content);
            track2("task_widget_delete", jsonObject);
        } catch (Exception e) {

        }
    }


    /**
     * Reports task_ttsday with the given result and message through trackTaskEvent.
     */
    public static void trackTtsDay(String result, String msg) {
        trackTaskEvent("task_ttsday", result, msg);
    }

    /**
     * 拷贝JSONObject的部分字段值
     */
    public static void copyJsonFields(JSONObject dst, JSONObject src, String... fields)
            throws JSONException {
        // Returns before touching src when no fields are given, so src may be null only in that
        // case.
        if (fields.length == 0) {
            return;
        }

        for (String field : fields) {
            // opt returns null for a missing key, so that field is skipped. An explicit JSON null
            // comes back as JSONObject.NULL and is copied.
            Object value = src.opt(field);
            if (value != null) {
                dst.put(field, value);
            }
        }
    }

    /**
     * click_window with a fixed "Item" block. The caller's page name goes into position and the
     * pressed button into button.
     */
    public static void trackWindowClick(String pageName, String content, String button) {
        try {
            JSONObject json = new JSONObject();
            json.put(POSITION, pageName);
            json.put(BLOCK, "Item");
            json.put(CONTENT, content);
            json.put(BUTTON, button);
            track2(CLICK_WINDOW_ALT, json);
        } catch (Exception e) {

        }
    }

    /**
     * close_Window with the item id; the clicked control's label is sent as button_name.
     */
    public static void trackCloseWindow(String itemId, String bundleConstClick) {
        try {
            JSONObject json = new JSONObject();
            json.put(ITEM_ID, itemId);
            json.put(BUTTON_NAME, bundleConstClick);
            track2(CLOSE_WINDOW, json);
        } catch (Exception e) {

        }
    }


    private static void initSessionId() {
        try {
            // Hashes a random UUID joined with the current time. If MD5 throws, the raw joined
            // text is used instead, so distinctId always ends up set.
            distinctId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        } catch (Exception e) {
            distinctId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }


    public static void flushCachedEvents() {
        // Holds the Vector's lock for the whole drain, so no event can be added between the loop
        // and clear() and then lost.
        synchronized (pendingEvents) {
            if (pendingEvents.size() > 0) {
                for (JSONObject jsonTime : pendingEvents) {
                    try {
                        // The name is removed from the stored object so that only the original
                        // properties are resent. A JSONException skips that entry alone.
                        String eventName = jsonTime.getString("eventName");
                        jsonTime.remove("eventName");
                        MineRely.sensorsTrack(eventName, jsonTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // One flush after the loop uploads the whole batch. The list is then emptied,
                // including any entries that failed above.
                flush2();
                pendingEvents.clear();
            }
        }
    }

    /**
     * Click on the reader's unlock ad slot, sent as click_Item with the same fixed labels as the
     * trackUnlockAd exposure, plus content_number.
     */
    public static void trackReadClick(String bundleConstClick, String itemId, int chaptersId, int positionNumber, String contentNumber) {
        try {
            JSONObject json = new JSONObject();
            json.put(BLOCK, "阅读页");
            json.put(POSITION, "阅读页内容解锁广告位");
            json.put(CONTENT, "内容解锁按钮");
            json.put(POSITION_NUMBER, positionNumber);
            json.put(BUTTON, bundleConstClick);  //按钮
            json.put(ITEM_ID, itemId);  //项目id
            json.put(CHAPTERS_ID, chaptersId);
            json.put(CONTENT_NUMBER, contentNumber);
            track2(CLICK_ITEM_UPPER, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Click on an ad overlay item, sent as click_Item with the fixed "Item" block and overlay
     * content label.
     */
    public static void trackAdClick(String pageName, String positionId, String contentId, String buttonName) {
        try {
            JSONObject json = new JSONObject();
            json.put(POSITION, pageName);
            json.put(BLOCK, "Item");
            json.put(CONTENT, "广告浮层");
            json.put(POSITION_ID, positionId);  //位置id
            json.put(CONTENT_ID, contentId);  //内容id
            json.put(BUTTON, buttonName);  //按钮名称
            track2(CLICK_ITEM_UPPER, json);
        } catch (Exception e) {
        }
    }

    public static void placeholderTrack(int placeholder1, int placeholder2, String placeholder3, String placeholder4, String placeholder5, int placeholder6) {

    }
}
