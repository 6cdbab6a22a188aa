/*
 * Builds analytics events for app launches, scene attribution, reward and read-page windows,
 * splash ads, and reading, listening and TTS durations, and hands them to MineRely.sensorsTrack or
 * SensorsDataAPI. Most trackers start from buildBaseProperties, which gathers device identifiers,
 * and then add their own fields. When Account has no user name, several trackers copy the fields
 * plus an eventName key into the shared pendingEvents list instead of sending them;
 * flushPendingEvents later replays and empties that list. Duration reports read the static start
 * marks and move them forward through moveStartMark, so a caller must set a mark before any
 * duration can be reported. scheduleSceneReports posts a series of delayed scene reports on the
 * main looper.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.dj.qinxian.SmBoxHolder.PrivacyInitializer;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.util.SensorsDataUtils;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IMEIHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.P7Util;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NotificationSetUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so pendingEvents, the start marks and the flags below are shared by
 * every caller in the process.
 */
public class AdSensorsTracker {

    private static final String UUID_KEY = "uuid";
    /**
     * Prefix shared by the four event-name constants below; for example, UPLOAD_SUCCESS_EVENT is
     * this prefix followed by upload_success.
     */
    private static final String TASK_PREFIX = "task_dejianbus_";

    public static final String UPLOAD_SUCCESS_EVENT = TASK_PREFIX + "upload_success";
    public static final String UPLOAD_ERROR_EVENT = TASK_PREFIX + "upload_error";
    public static final String FLUSH_ERROR_EVENT = TASK_PREFIX + "flush_error";
    public static final String COMPRESS_ERROR_EVENT = TASK_PREFIX + "compress_error";

    /**
     * Start marks for read, TTS and listen sessions, in the same millisecond units as the endTime
     * passed to trackReadingDuration. A value of 0 or less makes trackReadingDuration return
     * without reporting, and each report moves the matching mark to its endTime.
     */
    public static long readStartTime = 0L;
    public static long ttsStartTime = 0L;
    public static long listenStartTime = 0L;
    /**
     * Start-type labels that a caller can pass as the scene of trackAppInit. OTHER_START and
     * OTHER_START_ALT hold the same value.
     */
    public static final String LINK_START = "link";
    public static final String HOT_START = "hot";
    public static final String COLD_START = "cold";
    public static final String PUSH_START = "push";
    public static final String OTHER_START = "other";

    public static final String OTHER_START_ALT = "other";
    public static boolean isFlushing = false;
    // Events recorded while no user is logged in; sent later by flushPendingEvents()
    public static List<JSONObject> pendingEvents = new ArrayList<>();

    public static String pendingEventTag;
    public static int pendingCount = 0;
    public static String pendingUrl;
    public static int pendingState = 0;
    public static String pendingBookName;
    public static String pendingRemark;
    public static String pendingSource;
    public static String pendingTag;

    public static boolean isLaunchedFirst = false;
    public static int sessionIndex = 0;


    /**
     * Reports a new-launch event with the base device properties and a tracking_type field. If no
     * user is logged in, the event is queued in pendingEvents instead of being sent.
     */
    public static void trackNewLaunch() {
        try {
            JSONObject data = buildBaseProperties();
            data.put("tracking_type", "toufang");
            // With no user name, the event is queued: a new object is built with an eventName key
            // and then every key of data is copied into it. flushPendingEvents reads that key to
            // recover the event name and strips it before sending.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject newProperties = new JSONObject();
                newProperties.put("eventName", "task_toufang_newlaunch");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newProperties.put(key, data.get(key));
                }
                pendingEvents.add(newProperties);
                return;
            }
            MineRely.sensorsTrack("task_toufang_newlaunch", data);
            // Flushes right after tracking so the event is uploaded now rather than left in the
            // library's local batch.
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * scene becomes start_type and id becomes start_source. is_reload copies
     * APP.isNewUserFirstLaunch, and the notification-permission state is read at call time.
     * Logged-out calls are queued under init_app.
     */
    public static void trackAppInit(String scene, String id) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("start_type", scene);
            data.put("start_source", id);
            data.put("tracking_type", "init");
            data.put("is_reload", APP.isNewUserFirstLaunch);
            boolean enabled = NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext());
            data.put("is_notification_status", enabled);
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject newProperties = new JSONObject();
                newProperties.put("eventName", "init_app");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newProperties.put(key, data.get(key));
                }
                pendingEvents.add(newProperties);
                return;
            }
            MineRely.sensorsTrack("init_app", data);
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    private static final String REQUEST_ID_KEY = "request_id";
    private static final String ERR_MSG_KEY = "err_msg";

    /**
     * Scene reports need a logged-in user; without one the method returns early and, unlike the
     * other trackers, queues nothing.
     */
    public static void trackScene(int sceneType) {
        try {
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                return;
            }
            long launchTime = IreaderApplication.getApplicationAttachTime();
            JSONObject data = buildBaseProperties();
            data.put("scene_type", sceneType);
            data.put("launch_time", launchTime);
            // err_msg is added only when PluginRely.oiadErrMsg is non-empty, so most reports carry
            // no such key.
            if (!TextUtils.isEmpty(PluginRely.oiadErrMsg)) {
                data.put(ERR_MSG_KEY, PluginRely.oiadErrMsg);
            }
            data.put("tracking_type", "toufang");
            data.put("is_reload", APP.isNewUserFirstLaunch);
            // The event is sent only if one of three conditions holds: the app was never
            // backgrounded (backgroundTime of 0 or less), it was backgrounded earlier the same
            // day, or TTS is playing. For example, an app backgrounded yesterday with no TTS
            // playing sends nothing.
            if (APP.backgroundTime <= 0
                    || DATE.isSameDayOfMillis(System.currentTimeMillis(), APP.backgroundTime)
                    || TtsPlayerHelper.isPlaying()) {
                MineRely.sensorsTrack("task_toufang_ascribe", data);
                flushSensors();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports that the reward window was shown. isActive is stored as is_have_entrancebutton, and
     * logged-out calls are queued under pop_window.
     */
    public static void trackPopWindow(boolean isActive) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("window_name", "免广告奖励");
            data.put("is_have_entrancebutton", isActive);
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject newProperties = new JSONObject();
                newProperties.put("eventName", "pop_window");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newProperties.put(key, data.get(key));
                }
                pendingEvents.add(newProperties);
                return;
            }
            MineRely.sensorsTrack("pop_window", data);
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports a click in the same window. clickContent is stored as content next to a fixed
     * source_detail, and logged-out calls are queued under click_window.
     */
    public static void trackWindowClick(String clickContent) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("window_name", "免广告奖励");
            data.put("content", clickContent);
            data.put("source_detail", "阅读页看视频免广告弹窗");
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject newProperties = new JSONObject();
                newProperties.put("eventName", "click_window");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newProperties.put(key, data.get(key));
                }
                pendingEvents.add(newProperties);
                return;
            }
            MineRely.sensorsTrack("click_window", data);
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Reports a splash-page ad click. The event is sent whether or not a user is logged in, never
     * goes to pendingEvents and is not flushed, so it waits for the library's own upload.
     * Exceptions are printed rather than passed to LOG.
     */
    public static void trackAdClick(String adJumpType, String clickContent) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("page", "启动页");
            data.put("page_type", "firing");
            data.put("ad_name", adJumpType);
            data.put("ad_type", clickContent);
            data.put("launch_time", PluginRely.getApplicationAttachTime());
            // connsum_usetime is the time since application attach; for example, attach at 1000 ms
            // and now at 4500 ms gives 3500.
            data.put("connsum_usetime", getElapsedSinceAttach());
            data.put("connsum_usetime", getElapsedSinceAttach());
            data.put("isNotReplacePage___", true);
            MineRely.sensorsTrack("task_ad_click", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports a splash-page ad display with the same page fields, launch_time and elapsed time as
     * trackAdClick. It is also sent without queuing or flushing.
     */
    public static void trackAdShow(String adSource, String adType) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("page", "启动页");
            data.put("page_type", "firing");
            data.put("ad_name", adSource);
            data.put("ad_type", adType);
            data.put("launch_time", PluginRely.getApplicationAttachTime());
            data.put("connsum_usetime", getElapsedSinceAttach());
            data.put("isNotReplacePage___", true);
            MineRely.sensorsTrack("task_ad_show", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through trackEvent, so the base device fields are filled in there rather than by
     * buildBaseProperties. Any exception is swallowed without logging.
     */
    public static void trackWarmBooking(String bookId, String bookName) {
        try {
            JSONObject data = new JSONObject();
            data.put("book_name", bookName);
            data.put("book_id", bookId);
            trackEvent("task_warmbooking", data);
        } catch (Exception e) {
        }
    }

    /**
     * Marks a reading session that crossed a day boundary. trackReadingDuration calls it before
     * sending the two split duration events.
     */
    public static void trackTransSkyReading(String bookId, String bookName) {
        try {
            JSONObject data = new JSONObject();
            data.put("book_name", bookName);
            data.put("book_id", bookId);
            trackEvent("task_transskyreading", data);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a lightweight event with no base properties. uuid and extra are added only when
     * non-empty, so two empty arguments produce an event with an empty property object.
     */
    private static void trackAdEvent(String eventName, String uuid, String extra) {
        try {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(uuid)) {
                data.put(UUID_KEY, uuid);
            }
            if (!TextUtils.isEmpty(extra)) {
                data.put(EXTRA_KEY, extra);
            }
            MineRely.sensorsTrack(eventName, data);
            LOG.I("adEventBatchTrack", "eventName: " + eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String EXTRA_KEY = "extra";

    /**
     * The tag is used as the event name and methodName is stored under the uuid key. extra holds
     * the throwable's toString, a line separator and its full stack trace.
     */
    public static void logError(String tag, String methodName, Throwable throwable) {
        trackAdEvent(tag, methodName, throwable + System.lineSeparator() + Log.getStackTraceString(throwable));
    }

    /**
     * Tells the analytics the user's state (1: the device has its account), as a property of every
     * later event.
     */
    public static void reportUserState(int state) {
        try {
            // If building the property object fails, the error is logged and no user_state is
            // registered.
            SensorsDataAPI.sharedInstance().registerSuperProperties(new JSONObject().put("user_state", state));
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * Replays queued events in insertion order. An entry whose eventName cannot be read is
     * skipped, but the list is cleared afterwards either way, so skipped entries are dropped. A
     * single flush follows, and an empty list triggers no flush.
     */
    public static void flushPendingEvents() {
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                try {
                    String eventName = pendingEvents.get(i).getString("eventName");
                    // eventName is removed from the stored object before sending, so it is not
                    // uploaded as an ordinary property.
                    pendingEvents.get(i).remove("eventName");
                    MineRely.sensorsTrack(eventName, pendingEvents.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            pendingEvents.clear();
            flushSensors();
        }
    }

    /**
     * Asks SensorsDataAPI to upload its cached events immediately; every tracker that flushes
     * calls this after its track call.
     */
    public static void flushSensors() {
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * Builds the device-identity block shared by most trackers. If any put throws JSONException,
     * the remaining fields are skipped and the partly filled object is still returned.
     */
    private static JSONObject buildBaseProperties() {
        JSONObject data = new JSONObject();
        try {
            // Carrier lookup and screen-orientation tracking run only after the privacy dialog has
            // been accepted; the identifiers below are added either way.
            if (PrivacyDialogHelper.isUserAgreed()) {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                String carrier = SensorsDataUtils.getCarrier(IreaderApplication.getInstance());
                if (!TextUtils.isEmpty(carrier)) {
                    data.put("$carrier", carrier);
                }
            }
            // device_id comes from getDeviceId's fallback chain, so it is set even when the IMEI,
            // OAID and Android ID are all empty.
            data.put("device_id", getDeviceId());
            data.put("app_platform", "501656");
            data.put("inner_version", Device.APP_UPDATE_VERSION);
            data.put("version_code", String.valueOf(90000256));

            // The IMEI is passed through P7Util.encryptP7 before being stored and is omitted when
            // empty. imei_v2 below follows the same rule for the second IMEI.
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI())) {
                data.put("imei", P7Util.encryptP7(IMEIHelper.getIMEI()));
            }
            data.put("app_id", DeviceInfor.getApkPackageName());
            data.put("android_id", DeviceInfor.getAndroidId());
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                data.put("oaid", DeviceInfor.getOaid());
            }
            data.put("brand", Build.BRAND);
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI_2())) {
                data.put("imei_v2", P7Util.encryptP7(IMEIHelper.getIMEI_2()));
            }

            // The ID from PrivacyInitializer.getShumeiId is optional and added only when
            // non-empty.
            String checkId = PrivacyInitializer.getShumeiId();
            if (!TextUtils.isEmpty(checkId)) {
                data.put("shumei_id", checkId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Picks the first non-empty source in this order: the IMEI (passed through P7Util.encryptP7),
     * then the OAID, then the Android ID. For example, no IMEI and an empty OAID with an Android
     * ID present returns the Android ID.
     */
    public static String getDeviceId() {
        String imei = IMEIHelper.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            return P7Util.encryptP7(imei);
        } else if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
            return DeviceInfor.getOaid();
        } else if (!TextUtils.isEmpty(DeviceInfor.getAndroidId())) {
            return DeviceInfor.getAndroidId();
        }
        // The fixed fallback means this method never returns an empty string.
        return "ffffffffffffffffffffffff";
    }

    /**
     * Both this method and the launch_time field use PluginRely.getApplicationAttachTime, so the
     * elapsed value lines up with the attach time sent alongside it.
     */
    private static long getElapsedSinceAttach() {
        return System.currentTimeMillis() - PluginRely.getApplicationAttachTime();
    }

    /**
     * Eight delays from 10 seconds to 30 minutes. Each delay is measured from the
     * scheduleSceneReports call, not from the previous report, so the reports fire at 10 s, 30 s
     * and so on up to 30 minutes.
     */
    private static final long[] FLUSH_DELAYS_MS = {10000, 30000, 50000, 70000, 90000, 110000, 900000, 1800000};
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each call posts eight more runnables and nothing here removes them, so calling it twice
     * doubles the reports. Each report still passes through trackScene's login and day checks.
     */
    public static void scheduleSceneReports() {
        for (long delayMillis : FLUSH_DELAYS_MS) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportSceneAsync(SCENE_TYPE_SIX);
                }
            }, delayMillis);
        }
    }

    public static final int SCENE_TYPE_ONE = 1;
    public static final int SCENE_TYPE_TWO = 2;
    public static final int SCENE_TYPE_THREE = 3;
    public static final int SCENE_TYPE_FOUR = 4;
    public static final int SCENE_TYPE_FIVE = 5;
    public static final int SCENE_TYPE_SIX = 6;

    /**
     * Scene type six runs trackScene directly on the calling thread, which is the main looper when
     * posted by scheduleSceneReports. All other scene types are handed to
     * ThreadPoolManager.execute2.
     */
    public static void reportSceneAsync(int sceneId) {
        if (sceneId != SCENE_TYPE_SIX) {
            ThreadPoolManager.execute2(new Runnable() {
                @Override
                public void run() {
                    trackScene(sceneId);
                }
            });
        } else {
            trackScene(sceneId);
        }
    }

    /**
     * Reports that the fixed ad-free entry on the read page was shown. Logged-out calls are queued
     * under get_read_content.
     */
    public static void trackReadContentEntry() {
        try {
            JSONObject data = buildBaseProperties();
            data.put("page_type", "read");
            data.put("position", "免广告固定入口");
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject newProperties = new JSONObject();
                newProperties.put("eventName", "get_read_content");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newProperties.put(key, data.get(key));
                }
                pendingEvents.add(newProperties);
                return;
            }
            MineRely.sensorsTrack("get_read_content", data);
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Reports a click on that entry, with clickContent stored as content. Logged-out calls are
     * queued under click_read_content.
     */
    public static void trackReadContentClick(String clickContent) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("page_type", "read");
            data.put("position", "免广告固定入口");
            data.put("content", clickContent);
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject newProperties = new JSONObject();
                newProperties.put("eventName", "click_read_content");
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    newProperties.put(key, data.get(key));
                }
                pendingEvents.add(newProperties);
                return;
            }
            MineRely.sensorsTrack("click_read_content", data);
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Sends directly through SensorsDataAPI.track, bypassing MineRely and pendingEvents. The
     * caller's properties object is modified in place and is not flushed.
     */
    public static void trackEvent(String eventName, JSONObject properties) {
        try {
            fillCommonInfo(properties);

            // Pages flagged with isNotReplacePage___ keep their own page names
            if (!"视频频道页".equals(properties.optString("page"))
                    && !"广告点击行为会员插页".equals(properties.optString("page"))
                    && !"体验会员到期提醒会员插页".equals(properties.optString("page"))
                    && !properties.optBoolean("isNotReplacePage___")) {
                // page_type and page go through SensorsDataHelper.putFromPageField only when the
                // page is not one of the three named pages and the flag is not set.
                SensorsDataHelper.putFromPageField(properties, "page_type");
                SensorsDataHelper.putFromPageField(properties, "page");
            }
            // from_page_type and from_page go through putFromPageField for every event, regardless
            // of the page checks above.
            SensorsDataHelper.putFromPageField(properties, "from_page_type");
            SensorsDataHelper.putFromPageField(properties, "from_page");
            // The marker is removed before tracking so it is never uploaded as a property.
            properties.remove("isNotReplacePage___");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same device fields as buildBaseProperties, but into the caller's object,
     * replacing any values the caller had under those keys. A null argument gets a fresh object,
     * which is returned.
     */
    private static JSONObject fillCommonInfo(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            if (PrivacyDialogHelper.isUserAgreed()) {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                String carrier = SensorsDataUtils.getCarrier(IreaderApplication.getInstance());
                if (!TextUtils.isEmpty(carrier)) {
                    json.put("$carrier", carrier);
                }
            }
            json.put("device_id", getDeviceId());
            json.put("app_platform", "501656");
            json.put("inner_version", Device.APP_UPDATE_VERSION);
            json.put("version_code", String.valueOf(90000256));

            if (!TextUtils.isEmpty(IMEIHelper.getIMEI())) {
                json.put("imei", P7Util.encryptP7(IMEIHelper.getIMEI()));
            }
            json.put("app_id", DeviceInfor.getApkPackageName());
            json.put("android_id", DeviceInfor.getAndroidId());
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                json.put("oaid", DeviceInfor.getOaid());
            }
            json.put("brand", Build.BRAND);
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI_2())) {
                json.put("imei_v2", P7Util.encryptP7(IMEIHelper.getIMEI_2()));
            }

            String checkId = PrivacyInitializer.getShumeiId();
            if (!TextUtils.isEmpty(checkId)) {
                json.put("shumei_id", checkId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Delegates with an empty plugin name, so no plugin_name or plugin_ver fields are added.
     */
    public static void trackReadTime(long endTime, String bookType, String bookId, String bookName, int chapterId) {
        trackReadingDuration(endTime, bookType, bookId, bookName, chapterId, "", "");
    }

    /**
     * Sent and flushed whether or not a user is logged in; this event is never queued.
     */
    public static void trackReadFor30Seconds(String bookType, String bookId, String bookName) {
        try {
            JSONObject data = buildBaseProperties();
            data.put("book_type", bookType);
            data.put("book_id", bookId);
            data.put("book_name", bookName);
            data.put("tracking_type", "toufang");
            MineRely.sensorsTrack("task_toufang_read30s", data);
            flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Reports the time from the matching start mark to endTime, then moves that mark to endTime so
     * consecutive reports do not overlap.
     */
    public static void trackReadingDuration(long endTime, String bookType, String bookId, String bookName, int chapterId,
                                            String pluginName, String pluginVersion) {
        try {
            long startTime = 0;
            // bookType selects the mark: "read" uses readStartTime, "tts" uses ttsStartTime, and
            // any other value, including null, uses listenStartTime.
            if (TextUtils.equals(bookType, "read")) {
                startTime = readStartTime;
            } else if (TextUtils.equals(bookType, "tts")) {
                startTime = ttsStartTime;
            } else {
                startTime = listenStartTime;
            }
            // An unset mark or a chapterId of 0 or less returns without moving the mark, so a
            // later valid call still measures from the old start.
            if (startTime <= 0) {
                return;
            }
            if (chapterId <= 0) {
                return;
            }
            JSONObject data = buildBaseProperties();
            data.put("start_time", startTime);
            data.put("end_time", endTime);
            // Example: a start of 1000 ms and an end of 61000 ms give a stay_time of 60000 ms.
            data.put("stay_time", endTime - startTime);
            data.put("book_type", bookType);
            data.put("book_id", bookId);
            data.put("book_name", bookName);
            data.put("cid", chapterId);
            // The chapter number fills the %d to form the chapter label; for example, chapterId 12
            // inserts 12.
            data.put("cid_name", String.format("第%d章", chapterId));
            data.put("tracking_type", "time");
            data.put("is_reload", APP.isNewUserFirstLaunch);
            // plugin_ver is looked up by PluginManager.getPluginVersion(pluginName).
            if (!TextUtils.isEmpty(pluginName)) {
                data.put("plugin_name", pluginName);
                data.put("plugin_ver", PluginManager.getPluginVersion(pluginName));
            }
            // When logged out, the event name is chosen by the same read/tts/listen rule and the
            // event is queued unsplit, even if it crosses midnight. The mark still moves.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject jsonObject = new JSONObject();
                if (TextUtils.equals(bookType, "read")) {
                    jsonObject.put("eventName", "read_time");
                } else if (TextUtils.equals(bookType, "tts")) {
                    jsonObject.put("eventName", "tts_time");
                } else {
                    jsonObject.put("eventName", "listen_time");
                }
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, data.get(key));
                }
                pendingEvents.add(jsonObject);
                moveStartMark(bookType, endTime);
                return;
            }
            // A session contained in one day goes out as a single event; otherwise it is split in
            // two at DATE.getDayBegin().
            boolean sameDayOfMillis = DATE.isSameDayOfMillis(startTime, endTime);
            if (sameDayOfMillis) {
                if (TextUtils.equals(bookType, "read")) {
                    MineRely.sensorsTrack("read_time", data);
                } else if (TextUtils.equals(bookType, "tts")) {
                    MineRely.sensorsTrack("tts_time", data);
                } else {
                    MineRely.sensorsTrack("listen_time", data);
                }
            } else {
                // The session crossed midnight: report the part before and the part after the day start separately
                trackTransSkyReading(bookId, bookName);
                JSONObject temp = new JSONObject();
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    temp.put(key, data.get(key));
                }
                // The first half ends at the day start. If getDayBegin returns midnight of the end
                // day, a session from 23:50 to 00:10 is sent as two events of 10 minutes each.
                temp.put("end_time", DATE.getDayBegin());
                temp.put("stay_time", DATE.getDayBegin() - startTime);
                if (TextUtils.equals(bookType, "read")) {
                    MineRely.sensorsTrack("read_time", temp);
                } else if (TextUtils.equals(bookType, "tts")) {
                    MineRely.sensorsTrack("tts_time", temp);
                } else {
                    MineRely.sensorsTrack("listen_time", temp);
                }
                data.put("start_time", DATE.getDayBegin());
                data.put("stay_time", endTime - DATE.getDayBegin());
                if (TextUtils.equals(bookType, "read")) {
                    MineRely.sensorsTrack("read_time", data);
                } else if (TextUtils.equals(bookType, "tts")) {
                    MineRely.sensorsTrack("tts_time", data);
                } else {
                    MineRely.sensorsTrack("listen_time", data);
                }
            }
            // One flush covers both halves of a split session.
            flushSensors();
            // Move the start mark forward to endTime so the next report covers only the time after
            // this one. The not-logged-in path moves the mark the same way before it returns.
            moveStartMark(bookType, endTime);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Moves the start mark that bookType reads ("read", "tts", any other: listen) to endTime. */
    private static void moveStartMark(String bookType, long endTime) {
        if (TextUtils.equals(bookType, "read")) {
            readStartTime = endTime;
        } else if (TextUtils.equals(bookType, "tts")) {
            ttsStartTime = endTime;
        } else {
            listenStartTime = endTime;
        }
    }
}
