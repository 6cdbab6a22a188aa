/*
 * Builds analytics events for ad attribution, app launch, reading and listening time, splash ads
 * and the ad-free reward window, and sends them through the analytics SDK. Most tracking methods
 * start from buildCommonProperties, which fills device identifiers and app version keys. They then
 * either send through MineRely.sensorsTrack and flush, or, when the account user name is empty,
 * copy the properties plus an eventName key into the shared static pendingEvents list.
 * flushPendingEvents later replays that list. Reading, TTS and listening durations are measured
 * from the public static start-time fields, which trackStayDuration reads and then moves forward
 * to each end time. Attribution reports can be repeated on timed posts to the main-thread handler.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReader.ui.activity.AdSwitchConfig;
import com.dj.guaman.device.BoxIdHelper;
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
import com.torbedor.iReader.read.TtsNew.TtsControl;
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
 * 神策埋点
 */
public class AdSensorsTracker {
    /**
     * Shared prefix of the four public event-name constants below.
     */
    private static final String EVENT_PREFIX = "task_dejianbus_";

    /**
     * Keys written by trackAdBatchEvent: the uuid goes under uuid and the error text built by
     * logError goes under extra.
     */
    private static final String UUID_KEY = "uuid";
    private static final String EXTRA_KEY = "extra";
    private static final String ERR_MSG_KEY = "err_msg";
    private static final String REQUEST_ID_KEY = "request_id";

    public static final String UPLOAD_SUCCESS_EVENT = EVENT_PREFIX + "upload_success";
    public static final String UPLOAD_ERROR_EVENT = EVENT_PREFIX + "upload_error";
    public static final String FLUSH_ERROR_EVENT = EVENT_PREFIX + "flush_error";
    public static final String COMPRESS_ERROR_EVENT = EVENT_PREFIX + "compress_error";
    /**
     * 未知来源
     */
    public static final String OTHER_SOURCE = "other";
    /**
     * 外链跳转
     */
    public static final String LINK_TYPE = "link";
    /**
     * 推送弹窗
     */
    public static final String PUSH_TYPE = "push";
    /**
     * 热启动
     */
    public static final String HOT_TYPE = "hot";
    /**
     * 冷启动
     */
    public static final String COLD_TYPE = "cold";
    /**
     * 未知类型
     */
    public static final String OTHER_TYPE = "other";




    /**
     * Trigger values sent as scene_type by trackToufangAscribe. Only SCENE_IMMEDIATE changes
     * behaviour: dispatchTrack then runs the report on the caller's thread instead of the thread
     * pool.
     */
    public static final int LAUNCH_TYPE_FIRST = 1;
    public static final int LAUNCH_TYPE_SECOND = 2;
    public static final int LAUNCH_TYPE_THIRD = 3;
    public static final int LAUNCH_TYPE_FOURTH = 4;
    public static final int LAUNCH_TYPE_FIFTH = 5;
    public static final int SCENE_IMMEDIATE = 6;

    /**
     * Start timestamps in milliseconds, one for each stay-duration kind. trackStayDuration does
     * nothing while the matching one is zero or negative, and sets it to endTime after it sends or
     * queues.
     */
    public static long readStartTime;
    public static long listenStartTime;
    public static long ttsStartTime;
    public static boolean isTracking;
    public static String lastBookId;
    public static String lastPage;

    public static String lastSessionTag;
    public static String lastEventTag;
    public static boolean isFirstLaunchReload;
    public static String lastTrackedEvent;
    public static int pendingCount;
    public static int pendingRetryCount;
    public static int pendingFlushCount;
    public static String pendingEventName;

    /**
     * Events held back while the user name is empty. Each entry holds the event's properties plus
     * an eventName key. The tracking methods add to it, and flushPendingEvents replays it and
     * empties it.
     */
    public static List<JSONObject> pendingEvents = new ArrayList<>();

    /**
     * Retry delays in milliseconds: 10 s, 30 s, 50 s, 70 s, 90 s and 110 s, then 900_000 = 15
     * minutes and 1800_000 = 30 minutes.
     */
    private static final long[] RETRY_DELAYS = {10_000, 30_000, 50_000, 70_000, 90_000, 110_000, 900_000, 1800_000};
    /**
     * Bound to the main looper, so every retry posted here runs on the main thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    // 在多个延迟时间点重复上报投放归因
    public static void scheduleRetries() {
        // All eight posts are made at once, so each delay counts from this call, not from the
        // previous retry: reports fire 10 s, 30 s … 30 min after it. Each post uses
        // SCENE_IMMEDIATE, so trackToufangAscribe runs directly on the main thread. Nothing here
        // removes earlier posts, so a second call adds a second full schedule.
        for (long d : RETRY_DELAYS) {
            MAIN_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchTrack(SCENE_IMMEDIATE);
                }
            }, d);
        }
    }

    /**
     * Sends task_toufang_ascribe with triggerType as scene_type and then flushes. With no user
     * name it returns at once, and unlike the other tracking methods it queues nothing.
     */
    public static void trackToufangAscribe(final int triggerType) {
        try {
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) return;
            // Both now and startTime hold the application attach time, not the current clock.
            // launch_time is therefore the attach time.
            long now = IreaderApplication.getApplicationAttachTime();
            long startTime = now;
            try {
                JSONObject p = buildCommonProperties();
                p.put("scene_type", triggerType);
                p.put("launch_time", startTime);
                // err_msg is added only when PluginRely.oiadErrMsg is non-empty.
                if (!TextUtils.isEmpty(PluginRely.oiadErrMsg)) {
                    p.put("err_msg", PluginRely.oiadErrMsg);
                }
                p.put("tracking_type", "toufang");
                p.put("is_reload", APP.isNewUserFirstLaunch);
                // Drops the event when the app last went to the background on an earlier calendar
                // day than now, unless TTS is playing. A backgroundTime of zero never drops it.
                // Example: backgrounded yesterday at 23:50, a retry fires today at 00:05 with no
                // TTS, so nothing is sent.
                if (APP.backgroundTime > 0L && !DATE.isSameDayOfMillis(System.currentTimeMillis(), APP.backgroundTime) && !TtsControl.isTtsPlaying()) {
                    return;
                }
                MineRely.sensorsTrack("task_toufang_ascribe", p);
                AdSensorsTracker.flushSensors();

            } catch (Exception e) {
                LOG.e(e);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Needs a non-null properties object. With null, the new object from addCommonProperties is
     * not used, optString throws, and the catch ends the call without sending. Common keys are
     * written straight into the caller's object. The event goes directly to SensorsDataAPI, with
     * no user-name check, no queueing and no flush.
     */
    public static void trackEvent(String eventName, JSONObject properties) {
        try {
            addCommonProperties(properties);
            // For these three page names, or when the isNotReplacePage___ flag is set, the
            // caller's page and page_type are kept. Otherwise SensorsTracker.putPageField fills
            // them in. The from_page fields go through putPageField in every case.
            if ("视频频道页".equals(properties.optString("page")) ||
                    "广告点击行为会员插页".equals(properties.optString("page")) ||
                    "体验会员到期提醒会员插页".equals(properties.optString("page")) ||
                    properties.optBoolean("isNotReplacePage___")) {

            } else {
                SensorsTracker.putPageField(properties, "page_type");
                SensorsTracker.putPageField(properties, "page");
            }
            SensorsTracker.putPageField(properties, "from_page_type");
            SensorsTracker.putPageField(properties, "from_page");
            // The internal flag is removed before tracking so it is not sent as a property.
            properties.remove("isNotReplacePage___");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any trigger other than SCENE_IMMEDIATE is handed to ThreadPoolManager.execute2 and returns
     * at once. SCENE_IMMEDIATE runs the report synchronously on the calling thread.
     */
    public static void dispatchTrack(final int triggerType) {
        if (triggerType != SCENE_IMMEDIATE) {
            ThreadPoolManager.execute2(new Runnable() {
                @Override
                public void run() {
                    trackToufangAscribe(triggerType);
                }
            });
        } else {
            trackToufangAscribe(triggerType);
        }
    }

    /**
     * Replays the events queued while the user name was empty, using each entry's stored eventName
     * as the event name and its other keys as properties, then empties the list. A single flush
     * follows, and only when the list is non-empty.
     */
    public static void flushPendingEvents() {
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                try {
                    String eventName = pendingEvents.get(i).getString("eventName");
                    // Removing eventName changes the stored object so the name is not sent as a
                    // property. It does not check the user name again. A JSONException skips only
                    // that entry.
                    pendingEvents.get(i).remove("eventName");
                    MineRely.sensorsTrack(eventName, pendingEvents.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Clears every entry, including any skipped by an exception, so a failed entry is
            // never retried.
            pendingEvents.clear();
            flushSensors();
        }

    }

    /**
     * 免广告奖励弹窗_点击
     */
    public static void trackRewardWindowClick(String name) {
        try {
            // window_name and source_detail are fixed, and name becomes content.
            JSONObject properties = buildCommonProperties();
            properties.put("window_name", "免广告奖励");
            properties.put("content", name);
            properties.put("source_detail", "阅读页看视频免广告弹窗");

            // Queued copy: eventName is put first and then every property key is copied, so
            // flushPendingEvents can recover the event name. Each queueing method below follows
            // this same pattern.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                pendingEvent.put("eventName", "click_window");
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, properties.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                MineRely.sensorsTrack("click_window", properties);
                flushSensors();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackLaunchAdClick(String name, String adType) {
        try {

            // Splash-page ad click. It has no user-name check and no flush. The
            // isNotReplacePage___ flag goes to MineRely.sensorsTrack as is, because this class
            // removes it only in trackEvent.
            JSONObject p = buildCommonProperties();

            p.put("page", "启动页");

            p.put("page_type", "firing"); // 点位，固定为：firing
            p.put("ad_name", name); // 广告名称
            p.put("ad_type", adType); // 广告类型
            p.put("launch_time", PluginRely.getApplicationAttachTime());

            // Milliseconds from application attach to now. Example: attached at 1 000 and called
            // at 4 500 gives 3 500.
            p.put("connsum_usetime", getElapsedSinceLaunch());// 启动到现在的时间差：毫秒
            p.put("connsum_usetime", getElapsedSinceLaunch());
            p.put("isNotReplacePage___", true);
            MineRely.sensorsTrack("task_ad_click", p);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //显式
    public static void trackReadContentGet() {
        try {
            // get_read_content for the fixed ad-free entry on the read page. It is queued rather
            // than sent while there is no user name.
            JSONObject properties = buildCommonProperties();
            properties.put("page_type", "read");
            properties.put("position", "免广告固定入口");
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                pendingEvent.put("eventName", "get_read_content");
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, properties.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                MineRely.sensorsTrack("get_read_content", properties);
                flushSensors();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackReadContentClick(String name) {
        try {
            // Same properties as trackReadContentGet plus content, sent as click_read_content.
            JSONObject properties = buildCommonProperties();
            properties.put("page_type", "read");
            properties.put("position", "免广告固定入口");
            properties.put("content", name);
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                pendingEvent.put("eventName", "click_read_content");
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, properties.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                MineRely.sensorsTrack("click_read_content", properties);
                flushSensors();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void trackWarmBooking(String bookId, String bookName) {
        try {
            // Goes through trackEvent, so the common keys come from addCommonProperties and page
            // fields may be rewritten. Any exception is silently ignored.
            JSONObject properties = new JSONObject();
            properties.put("book_name", bookName);//书籍名称
            properties.put("book_id", bookId); //书籍（id）
            trackEvent("task_warmbooking", properties);
        } catch (Exception e) {

        }
    }

    public static void trackTransSkyReading(String bookId, String bookName) {
        try {
            // Called by trackStayDuration when a stay crosses a day boundary, before the two split
            // duration events.
            JSONObject object = new JSONObject();
            object.put("book_name", bookName);
            object.put("book_id", bookId);
            trackEvent("task_transskyreading", object);
        } catch (Exception e) {

        }
    }


    public static void trackPopWindow(boolean isHave) {
        try {
            // pop_window for the ad-free reward window. is_have_entrancebutton records isHave as a
            // boolean.
            JSONObject properties = buildCommonProperties();
            properties.put("window_name", "免广告奖励");
            properties.put("is_have_entrancebutton", isHave);
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                pendingEvent.put("eventName", "pop_window");
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, properties.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                MineRely.sensorsTrack("pop_window", properties);
                flushSensors();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void logError(String eventName, String uuid, Throwable e) {
        // The text is Throwable.toString, a line separator, then Log.getStackTraceString, which
        // starts with that same first line again. With e null, the first part reads "null".
        StringBuilder sb = new StringBuilder();
        sb.append(e);
        sb.append(System.lineSeparator());
        sb.append(Log.getStackTraceString(e));
        String errMsg = sb.toString();
        trackAdBatchEvent(eventName, uuid, errMsg);
    }

    public static String getDeviceId() {
        // Picks the first non-empty source: IMEI encrypted with P7Util, then OAID, then Android
        // ID, all sent as read, and finally a fixed constant. The same device always yields the
        // same value only while these sources stay unchanged.
        String imei = IMEIHelper.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            return P7Util.encryptP7(imei);
        } else if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
            return DeviceInfor.getOaid();
        } else if (!TextUtils.isEmpty(DeviceInfor.getAndroidId())) {
            return DeviceInfor.getAndroidId();
        } else {
            return "ffffffffffffffffffffffff";
        }
    }

    public static void flushSensors() {
        // Asks the SDK to send its queued events now instead of waiting for its own schedule.
        SensorsDataAPI.sharedInstance().flush();
    }

    private static JSONObject buildCommonProperties() {
        // Always returns a new object. A JSONException stops filling, but the keys put so far are
        // still returned.
        JSONObject p = new JSONObject();
        try {
            // When the carrier switch is on, every call also turns on the SDK's screen-orientation
            // tracking, and $carrier is added only when non-empty.
            if (AdSwitchConfig.isCarrierTrackEnabled()) {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                String carrier = SensorsDataUtils.getCarrier(IreaderApplication.getInstance());
                if (!TextUtils.isEmpty(carrier)) {
                    p.put("$carrier", carrier);

                }
            }
            p.put("device_id", getDeviceId());
            p.put("app_platform", "501656"); // app platform
            p.put("inner_version", Device.APP_UPDATE_VERSION);// 内部版本号
            // version_code is sent as a string, not a number.
            p.put("version_code", String.valueOf(25240356));// 对外版本号

            // imei and imei_v2 are sent encrypted and only when present. oaid and shumei_id are
            // sent only when non-empty. android_id is always put, even when empty.
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI())) {
                p.put("imei", P7Util.encryptP7(IMEIHelper.getIMEI()));
            }

            p.put("app_id", DeviceInfor.getApkPackageName());
            p.put("android_id", DeviceInfor.getAndroidId());
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                p.put("oaid", DeviceInfor.getOaid());
            }
            p.put("brand", Build.BRAND);
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI_2())) {
                p.put("imei_v2", P7Util.encryptP7(IMEIHelper.getIMEI_2()));
            }
            String shumeiId = BoxIdHelper.getShumeiId();
            if (!TextUtils.isEmpty(shumeiId)) {
                p.put("shumei_id", shumeiId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }

    public static void trackStayDuration(long endTime, String bookType, String bookId, String bookName, int cid, String pluginName, String pluginVersion) {
        // bookType picks both the start field and the event: "read" gives readStartTime and
        // read_time, "tts" gives ttsStartTime and tts_time, and any other value, null included,
        // gives listenStartTime and listen_time. plugin_ver comes from
        // PluginManager.getPluginVersion(pluginName).
        try {
            long startTime;
            if (TextUtils.equals(bookType, "read")) {
                startTime = readStartTime;
            } else if (TextUtils.equals(bookType, "tts")) {
                startTime = ttsStartTime;
            } else {
                startTime = listenStartTime;
            }
            // With no start time yet, or a cid of zero or less, nothing is tracked and the start
            // time is left as it is.
            if (startTime <= 0 || cid <= 0) {
                return;
            }
            JSONObject p = buildCommonProperties();

            p.put("start_time", startTime);
            p.put("end_time", endTime);
            // Example: start 1 000 000 and end 1 090 000 give a stay_time of 90 000 ms.
            p.put("stay_time", endTime - startTime);
            p.put("book_type", bookType);
            p.put("book_id", bookId);
            p.put("book_name", bookName);
            p.put("cid", cid);
            // cid_name is built from the number alone, e.g. cid 12 gives 第12章.
            p.put("cid_name", String.format("第%d章", cid)); // 章节名
            p.put("tracking_type", "time");
            p.put("is_reload", APP.isNewUserFirstLaunch);
            if (!TextUtils.isEmpty(pluginName)) {
                p.put("plugin_name", pluginName);
                p.put("plugin_ver", PluginManager.getPluginVersion(pluginName));
            }
            // A queued stay is one event even when it crosses midnight. Splitting happens only on
            // the sent path.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                if (TextUtils.equals(bookType, "read")) {
                    pendingEvent.put("eventName", "read_time");
                } else if (TextUtils.equals(bookType, "tts")) {
                    pendingEvent.put("eventName", "tts_time");
                } else {
                    pendingEvent.put("eventName", "listen_time");
                }
                Iterator<String> keys = p.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, p.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                // 判断是否是同一天，不是同一天则拆分。
                if (DATE.isSameDayOfMillis(startTime, endTime)) {
                    if (TextUtils.equals(bookType, "read")) {
                        MineRely.sensorsTrack("read_time", p);
                    } else if (TextUtils.equals(bookType, "tts")) {
                        MineRely.sensorsTrack("tts_time", p);
                    } else {
                        MineRely.sensorsTrack("listen_time", p);
                    }
                } else {
                    // Across days, this sends one transskyreading event, then two duration events
                    // split at DATE.getDayBegin(). Example with the split at 00:00: start 23:58
                    // and end 00:03 give a first event of 2 minutes ending at 00:00 and a second
                    // of 3 minutes starting at 00:00.
                    trackTransSkyReading(bookId, bookName);
                    // p2 is a separate copy, so the changes made to p for the second day cannot
                    // alter the first-day event object.
                    JSONObject p2 = new JSONObject();
                    Iterator<String> keys = p.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        p2.put(key, p.get(key));
                    }
                    // 第一天的
                    p2.put("end_time", DATE.getDayBegin());
                    p2.put("stay_time", DATE.getDayBegin() - startTime);
                    if (TextUtils.equals(bookType, "read")) {
                        MineRely.sensorsTrack("read_time", p2);
                    } else if (TextUtils.equals(bookType, "tts")) {
                        MineRely.sensorsTrack("tts_time", p2);
                    } else {
                        MineRely.sensorsTrack("listen_time", p2);
                    }
                    // 第二天的
                    p.put("start_time", DATE.getDayBegin());
                    p.put("stay_time", endTime - DATE.getDayBegin());
                    if (TextUtils.equals(bookType, "read")) {
                        MineRely.sensorsTrack("read_time", p);
                    } else if (TextUtils.equals(bookType, "tts")) {
                        MineRely.sensorsTrack("tts_time", p);
                    } else {
                        MineRely.sensorsTrack("listen_time", p);
                    }
                }
                // One flush covers either the single event or the three events of a split.
                flushSensors();
            }
            // Moving the start time to endTime makes the next call measure only the new
            // interval, on the queued path as on the sent one.
            if (TextUtils.equals(bookType, "read")) {
                readStartTime = endTime;
            } else if (TextUtils.equals(bookType, "tts")) {
                ttsStartTime = endTime;
            } else {
                listenStartTime = endTime;
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Can be negative if the system clock was moved back after attach.
     */
    private static long getElapsedSinceLaunch() {
        return System.currentTimeMillis() - PluginRely.getApplicationAttachTime();
    }


    // 任务投放app新启动事件
    public static void trackNewLaunch() {
        try {
            // task_toufang_newlaunch carries only the common keys plus tracking_type, and is
            // queued while there is no user name.
            JSONObject p = buildCommonProperties();
            p.put("tracking_type", "toufang");
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                pendingEvent.put("eventName", "task_toufang_newlaunch");
                Iterator<String> keys = p.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, p.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                MineRely.sensorsTrack("task_toufang_newlaunch", p);
                flushSensors();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // 不带插件信息的停留时长打点
    public static void trackStayDurationShort(long endTime, String bookType, String bookId, String bookName, int cid) {
        // An empty plugin name means plugin_name and plugin_ver are left out.
        trackStayDuration(endTime, bookType, bookId, bookName, cid, "", "");
    }

    // 阅读30秒打点
    public static void trackRead30s(String bookType, String bookId, String bookName) {
        try {
            // Sent and flushed at once, with no user-name check and no queueing.
            JSONObject p = buildCommonProperties();
            p.put("book_type", bookType);
            p.put("book_id", bookId);
            p.put("book_name", bookName);
            p.put("tracking_type", "toufang");
            MineRely.sensorsTrack("task_toufang_read30s", p);
            AdSensorsTracker.flushSensors();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    // 启动APP打点
    public static void trackAppInit(String appStartupReason, String appStartupSource) {
        try {
            // start_type and start_source are the caller's strings as given.
            // is_notification_status records whether notifications are enabled for the app
            // context.
            JSONObject p = buildCommonProperties();
            p.put("start_type", appStartupReason);
            p.put("start_source", appStartupSource);
            p.put("tracking_type", "init");
            p.put("is_reload", APP.isNewUserFirstLaunch);

            p.put("is_notification_status", NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));

            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                // 如果没有用户名，就放进表里等待有用户名后再添加
                JSONObject pendingEvent = new JSONObject();
                pendingEvent.put("eventName", "init_app");
                Iterator<String> keys = p.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    pendingEvent.put(key, p.get(key));
                }
                pendingEvents.add(pendingEvent);
            } else {
                MineRely.sensorsTrack("init_app", p);
                flushSensors();
            }

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private static JSONObject addCommonProperties(JSONObject properties) {
        // Writes the same keys as buildCommonProperties, but into the given object, replacing any
        // caller value under the same key, such as device_id. For null it makes and returns a new
        // object. On a JSONException the keys put so far stay.
        JSONObject p = properties;

        if (p == null) {
            p = new JSONObject();
        }
        try {
            if (AdSwitchConfig.isCarrierTrackEnabled()) {
                SensorsDataAPI.sharedInstance().enableTrackScreenOrientation(true);
                String carrier = SensorsDataUtils.getCarrier(IreaderApplication.getInstance());
                if (!TextUtils.isEmpty(carrier)) {
                    p.put("$carrier", carrier);
                }
            }
            p.put("device_id", getDeviceId());
            p.put("app_platform", "501656"); // app platform
            p.put("inner_version", Device.APP_UPDATE_VERSION);// 内部版本号
            p.put("version_code", String.valueOf(25240356));// 对外版本号

            if (!TextUtils.isEmpty(IMEIHelper.getIMEI())) {
                p.put("imei", P7Util.encryptP7(IMEIHelper.getIMEI()));
            }

            p.put("app_id", DeviceInfor.getApkPackageName());
            p.put("android_id", DeviceInfor.getAndroidId());
            if (!TextUtils.isEmpty(DeviceInfor.getOaid())) {
                p.put("oaid", DeviceInfor.getOaid());
            }
            p.put("brand", Build.BRAND);
            if (!TextUtils.isEmpty(IMEIHelper.getIMEI_2())) {
                p.put("imei_v2", P7Util.encryptP7(IMEIHelper.getIMEI_2()));
            }
            String shumeiId = BoxIdHelper.getShumeiId();
            if (!TextUtils.isEmpty(shumeiId)) {
                p.put("shumei_id", shumeiId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }

    private static void trackAdBatchEvent(String eventName, String uuid, String errMsg) {
        try {
            // Carries only uuid and extra, each only when non-empty, with no common properties and
            // no flush. The event name is also written to the log.
            JSONObject jsonObj = new JSONObject();
            if (!TextUtils.isEmpty(uuid)) {
                jsonObj.put(UUID_KEY, uuid);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObj.put(EXTRA_KEY, errMsg);
            }
            MineRely.sensorsTrack(eventName, jsonObj);
            LOG.I("adEventBatchTrack", "eventName: " + eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动页广告展现
     */
    public static void trackAdShow(String name, String adType) {
        try {
            // Splash-page ad impression with the same properties as trackLaunchAdClick, sent as
            // task_ad_show with no user-name check and no flush.
            JSONObject p = buildCommonProperties();

            p.put("page", "启动页");

            p.put("page_type", "firing"); // 点位，固定为：firing
            p.put("ad_name", name); // 广告名称
            p.put("ad_type", adType); // 广告类型
            p.put("launch_time", PluginRely.getApplicationAttachTime());

            p.put("connsum_usetime", getElapsedSinceLaunch());// 启动到现在的时间差：毫秒
            p.put("isNotReplacePage___", true);
            MineRely.sensorsTrack("task_ad_show", p);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
