/*
 * Reads install attribution for this package from the Huawei app market content provider and sends
 * it as a "HwMarketTrack" event. reportHuaweiTrack returns early unless the current channel is a
 * Huawei store channel. Otherwise, queryHuaweiAttribution fills the static time and track fields
 * once per process, guarded by queryDone. The event is then built from those fields. The track id
 * is itself a JSON string, which is parsed into the channel, callback, task, subtask and RTA id
 * fields.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class HuaweiChannelTracker {
    private static final String logTag = "HwTrack";
    /** 华为应用市场归因查询的URI */
    private static final String HUAWEI_MARKET_URI = "content://com.huawei.appmarket.commondata/item/5";

    /** 点击安装时间 */
    private static String clickTime;
    /** 安装完成时间 */
    private static String installFinishTime;
    /** 开始下载时间 */
    private static String startDownloadTime;
    /** 归因数据 */
    private static String trackId;
    /** 归因-渠道 */
    private static String channel;
    /** 归因-回传参数 */
    private static String callback;
    /** 归因-任务ID */
    private static String taskId;
    /** 归因-子任务ID */
    private static String subTaskId;
    /** 归因-RTAID */
    private static String rtaId;
    /** 是否查询过 */
    private static boolean queryDone = false;


    public static void reportHuaweiTrack() {
        // This is a substring test: it passes when Device.CUSTOMER_ID appears anywhere in the
        // hw_shangdian_channel resource string.
        if (!APP.getString(R.string.hw_shangdian_channel).contains(Device.CUSTOMER_ID)) {
            LOG.I(logTag, "非华为渠道，不通过华为应用市场查询归因信息，华为渠道：" + APP.getString(R.string.hw_shangdian_channel) +
                    "，当前渠道：" + Device.CUSTOMER_ID);
            return;
        }
        // On later calls the query is skipped, and the event is rebuilt from the fields cached by
        // the first call.
        queryHuaweiAttribution();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("click_time", clickTime);
            jsonObject.put("install_finish_time", installFinishTime);
            jsonObject.put("start_download_time", startDownloadTime);
            jsonObject.put("track_id", trackId);
            jsonObject.put("track_channel", channel);
            // track_from is chosen from the cached fields. A non-empty trackId gives "toufang".
            // With no trackId, an empty startDownloadTime gives "threeJump" and a non-empty one
            // such as "12345" gives "nature".
            if (TextUtils.isEmpty(trackId)) {//非投放
                if (TextUtils.isEmpty(startDownloadTime)) {
                    jsonObject.put("track_from", "threeJump");
                } else {
                    jsonObject.put("track_from", "nature");
                }
            } else {//投放
                jsonObject.put("track_from", "toufang");
            }
            // Any exception while building or sending is swallowed, and if a put throws, no event
            // is sent.
            SensorsDataHelper.trackEvent2("HwMarketTrack", jsonObject);
        } catch (Exception e) {
        }

    }

    /**
     * Indexes into the first row of the provider's cursor; column 0 is never read.
     */
    private static final int CLICK_TIME_COLUMN = 1;
    private static final int INSTALL_FINISH_COLUMN = 2;
    private static final int START_DOWNLOAD_COLUMN = 3;
    private static final int TRACK_ID_COLUMN = 4;

    /**
     * 通过华为应用市场查询归因信息，只查询一次：
     * clickTime(点击安装时间）、installFinishTime(安装完成时间）、startDownloadTime(开始下载时间）、trackId(归因信息)
     */
    private static void queryHuaweiAttribution() {
        if (queryDone) {
            return;
        }
        // The flag is set before the query runs, so a query that throws or returns nothing is not
        // repeated during this process.
        queryDone = true;

        Context context = APP.getAppContext();
        Uri uri = Uri.parse(HUAWEI_MARKET_URI);
        String packageName = context.getPackageName();
        LOG.I(logTag, "通过华为应用市场查询归因信息，当前App包名为：" + packageName +
                "，渠道号：" + Device.CUSTOMER_ID);

        Cursor cursor = null;
        try {
            // The package name is the only selection argument, with null projection, selection and
            // sort order; the provider decides which row it returns.
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    new String[]{packageName},
                    null);
            if (cursor != null) {
                // On an empty cursor the getString calls below throw, the catch logs the
                // exception, and the fields stay unset.
                cursor.moveToFirst();
                // More than four columns are needed so that index 4 exists; fewer columns means
                // this market version does not support the query.
                if (cursor.getColumnCount() > TRACK_ID_COLUMN) {
                    clickTime = cursor.getString(CLICK_TIME_COLUMN);
                    LOG.I(logTag, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);

                    installFinishTime = cursor.getString(INSTALL_FINISH_COLUMN);
                    LOG.I(logTag, "当前APP安装完成的时间（秒）" + installFinishTime);

                    startDownloadTime = cursor.getString(START_DOWNLOAD_COLUMN);
                    LOG.I(logTag, "当前APP开始下载的时间（秒）" + startDownloadTime);

                    trackId = cursor.getString(TRACK_ID_COLUMN);
                    LOG.I(logTag, "当前APP付费推广的归因信息：" + trackId);
                } else {
                    LOG.D(logTag, "查询失败，原因是该设备的应用市场不支持该项查询");
                }

            } else {
                LOG.D(logTag, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }
        } catch (Exception e) {
            LOG.E(logTag, "华为应用市场归因查询异常", e);
        } finally {
            // Closing in finally releases the cursor whether reading succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        // optString returns "" for missing keys, so absent keys become empty strings. A track id
        // that is not valid JSON throws in the constructor, and all five parsed fields stay unset.
        if (!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject jsonObject = new JSONObject(trackId);
                channel = jsonObject.optString("channel");
                LOG.I(logTag, "归因信息解析，渠道：" + channel);

                callback = jsonObject.optString("callback");
                LOG.I(logTag, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）：" + callback);

                taskId = jsonObject.optString("taskid");
                LOG.I(logTag, "归因信息解析，任务ID：" + taskId);

                subTaskId = jsonObject.optString("subTaskId");
                LOG.I(logTag, "归因信息解析，子任务ID：" + subTaskId);

                rtaId = jsonObject.optString("RTAID");
                LOG.I(logTag, "归因信息解析，RTAID：" + rtaId);
            } catch (Exception e) {
                LOG.E(logTag, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(logTag, "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }

}
