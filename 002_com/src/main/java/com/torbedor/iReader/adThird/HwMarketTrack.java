/*
 * Reads install-attribution data from an app-market content provider and reports it as an
 * analytics event. reportTrack runs only for matching channel builds. It calls queryAttribution,
 * which runs at most once per process: it copies four cursor columns into static fields and parses
 * the attribution JSON into channel and task fields. reportTrack then packs those fields into a
 * JSON event, labels the install source, and sends it through SensorsDataHelper.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class HwMarketTrack {
    private static final String TAG = "HwTrack";
    private static final String HW_MARKET_URI = "content://com.huawei.appmarket.commondata/item/5";

    /**
     * Zero-based cursor column indices; the query result must have more than ATTRIBUTION_COLUMN
     * columns, so at least five, before any of them is read.
     */
    private static final int CLICK_TIME_COLUMN = 1;
    private static final int INSTALL_FINISH_COLUMN = 2;
    private static final int START_DOWNLOAD_COLUMN = 3;
    private static final int ATTRIBUTION_COLUMN = 4;

    // 当前APP在广告位点击安装按钮的时间（秒）
    private static String clickTime;

    // 当前APP安装完成的时间（秒）
    private static String installFinishTime;

    // 当前APP开始下载的时间（秒）
    private static String startDownloadTime;

    // 是否查询过，避免多次查询
    private static boolean queried;

    // 当前APP付费推广的归因信息
    private static String attributionJson;

    /**
     * Filled only by parsing attributionJson; channel is sent in the event, and the other four are
     * only logged.
     */
    private static String channel;
    private static String callback;
    private static String taskId;
    private static String subTaskId;
    private static String rtaId;

    /*
     * 获取归因信息接口
     */
    public static void reportTrack() {
        // A substring test: the build proceeds when its customer id appears anywhere inside the
        // configured channel string resource.
        if (!APP.getString(R.string.hw_shangdian_channel).contains(Device.CUSTOMER_ID)) {
            LOG.I(TAG, "非华为渠道，不通过华为应用市场查询归因信息，华为渠道：" + APP.getString(R.string.hw_shangdian_channel)
                    + "，当前渠道：" + Device.CUSTOMER_ID);
            return;
        }

        // Fills the static fields on the first call only; later calls reuse what the first query
        // found.
        queryAttribution();

        // 上报event
        try {
            // Fields still null because the query failed or returned nothing are left out of the
            // JSON, since putting a null value removes the key.
            JSONObject json = new JSONObject();
            // 当前APP在广告位点击安装按钮的时间
            json.put("click_time", clickTime);
            // 当前APP安装完成的时间
            json.put("install_finish_time", installFinishTime);
            // 当前APP开始下载的时间
            json.put("start_download_time", startDownloadTime);
            // 当前APP付费推广的归因信息
            json.put("track_id", attributionJson);
            // 当前APP付费推广的渠道信息
            json.put("track_channel", channel);
            // 区分下载来源
            if (TextUtils.isEmpty(attributionJson)) {
                if (TextUtils.isEmpty(startDownloadTime)) {
                    json.put("track_from", "threeJump");
                } else {
                    json.put("track_from", "nature");
                }
            } else {
                json.put("track_from", "toufang");
            }
            SensorsDataHelper.trackEvent2("HwMarketTrack", json);
        } catch (Exception e) {
        }
    }

    private static void queryAttribution() {
        if (queried) {
            return;
        }
        // Set before the query runs, so a failed or empty query is never retried in this process.
        queried = true;

        Context context = APP.getAppContext();
        Uri uri = Uri.parse(HW_MARKET_URI);
        String packageName = context.getPackageName();
        LOG.I(TAG, "通过华为应用市场查询归因信息，当前App包名为：" + packageName + "，渠道号：" + Device.CUSTOMER_ID);
        Cursor cursor = null;
        try {
            // The package name goes in as the selection argument, and the provider is expected to
            // return this app's row.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{packageName}, null);
            if (cursor != null) {
                // Reads come from the first row; with more than five columns but no rows,
                // getString throws and the catch below logs it.
                cursor.moveToFirst();
                if (cursor.getColumnCount() > ATTRIBUTION_COLUMN) {
                    // 当前APP在广告位点击安装按钮的时间
                    clickTime = cursor.getString(CLICK_TIME_COLUMN);
                    LOG.I(TAG, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);

                    // 当前APP安装完成的时间
                    installFinishTime = cursor.getString(INSTALL_FINISH_COLUMN);
                    LOG.I(TAG, "当前APP安装完成的时间（秒）" + installFinishTime);

                    // 当前APP开始下载的时间
                    startDownloadTime = cursor.getString(START_DOWNLOAD_COLUMN);
                    LOG.I(TAG, "当前APP开始下载的时间（秒）" + startDownloadTime);

                    // 当前APP付费推广的归因信息
                    attributionJson = cursor.getString(ATTRIBUTION_COLUMN);
                    LOG.I(TAG, "当前APP付费推广的归因信息：" + attributionJson);
                } else {
                    LOG.D(TAG, "查询失败，原因是该设备的应用市场不支持该项查询");
                }
            } else {
                LOG.D(TAG, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }
        } catch (Exception e) {
            LOG.E(TAG, "华为应用市场归因查询异常", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Parsed only when the provider returned a non-empty string; optString gives an empty
        // string for any key the JSON lacks, and a parse error leaves all five fields unchanged.
        if (!TextUtils.isEmpty(attributionJson)) {
            try {
                JSONObject attrJson = new JSONObject(attributionJson);
                channel = attrJson.optString("channel");
                LOG.I(TAG, "归因信息解析，渠道：" + channel);
                callback = attrJson.optString("callback");
                LOG.I(TAG, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）：" + callback);
                taskId = attrJson.optString("taskid");
                LOG.I(TAG, "归因信息解析，任务ID：" + taskId);
                subTaskId = attrJson.optString("subTaskId");
                LOG.I(TAG, "归因信息解析，子任务ID：" + subTaskId);
                rtaId = attrJson.optString("RTAID");
                LOG.I(TAG, "归因信息解析，RTAID：" + rtaId);
            } catch (Exception e) {
                LOG.E(TAG, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(TAG, "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }
}
