/*
 * Keeps today's read time in minutes in a process-wide static, backed by a temporary preference
 * and a date stamp so the value is dropped when the day changes. updateReadTime clamps and stores
 * a new value, stamps the date, and estimates minutes read on other devices from the gap with the
 * local reading time. It then sends a local broadcast. getCachedReadTime restores the stored value
 * at most once per process and returns INVALID_TIME on a new day.
 */
package com.torbedor.iReader.sign;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

/**
 * 阅读时长
 */
public class ReadTimeHelper {

    public static final int INVALID_TIME = -1;
    private static String latestDate;
    private static ReadTimeHelper instance;
    private static int readMinutes = INVALID_TIME;
    public static final int FIFTEEN_MINUTES_MS = 15 * 60 * 1000;
    private static final int MINUTES_PER_DAY = 24 * 60;

    private volatile static boolean restored = false;
    public static final String TAG = "readTimeHelper";

    /**
     * 根据当前阅读时长推算其他设备的阅读时长
     */
    private void syncOtherDeviceTime() {
        if (Util.getTodayReadingTime() == 0) {
            // 本地今日尚无阅读记录，全部计为其他设备
            SPHelper.getInstance().setInt("read_time_on_other_devices", readMinutes);
            return;
        }
        int otherTime = SPHelper.getInstance().getInt("read_time_on_other_devices", 0);
        // Util.getTodayReadingTime is treated as seconds, since minute counts are multiplied by 60
        // before they are added to or compared with it.
        int totalTime = Util.getTodayReadingTime() + otherTime * 60;
        // Example: 1800 s read locally plus 10 other-device minutes gives 2400 s. A readMinutes of
        // 50 is 3000 s, so other-device minutes become 10 + 600/60 = 20. Integer division drops
        // leftover seconds, and this path only ever raises the other-device count.
        if (readMinutes * 60 > totalTime) {
            // 其他端阅读时间未同步到本地
            otherTime += (readMinutes * 60 - totalTime) / 60;
            SPHelper.getInstance().setInt("read_time_on_other_devices", otherTime);
        }
    }

    private void saveLatestDate() {
        String today = SignDateFormat.format2(new Date(System.currentTimeMillis()));
        latestDate = today;
        SPHelper.getInstance().setString("read_time_latest_date", today);
    }

    private boolean isToday() {
        String today = SignDateFormat.format2(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(latestDate)) {
            // latestDate is loaded from preferences only while it is empty, then kept in memory.
            latestDate = SPHelper.getInstance().getString("read_time_latest_date", "");
        }
        return today.equals(latestDate);
    }

    public static ReadTimeHelper getInstance() {
        if (null == instance) {
            synchronized (ReadTimeHelper.class) {
                if (null == instance) {
                    instance = new ReadTimeHelper();
                }
            }
        }
        return instance;
    }

    public int getCachedReadTime() {
        int ret = INVALID_TIME;
        boolean fromCache = isToday();
        if (fromCache) {
            // restored limits the disk restore to once per process. updateReadTime also sets it,
            // so a fresh in-memory value is not replaced by the stored one.
            if (readMinutes < 0 && !restored) {
                restored = true;
                readMinutes = SPHelperTemp.getInstance().getInt("read_time_latest_value", INVALID_TIME);
            }
            ret = readMinutes;
        } else {
            SPHelperTemp.getInstance().setInt("read_time_latest_value", INVALID_TIME);
            readMinutes = INVALID_TIME;
        }
        return ret;
    }

    public void broadcastChange() {
        Intent intent = new Intent();
        intent.setAction("com.torbedor.iReader.dj.todayReadTimeBroadCast");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        LOG.D(TAG, "updateReadTime： ----发送时长变化广播---- ");
    }


    public void updateReadTime(int minutes) {

        LOG.D(TAG, "updateReadTime：  " + minutes);

        if (minutes < 0) {
            return;
        }
        if (minutes > MINUTES_PER_DAY) {//不超过1天
            minutes = MINUTES_PER_DAY;
        }
        int last = getCachedReadTime();
        // An unchanged value returns early, so nothing is written and no broadcast is sent.
        if (last != INVALID_TIME && minutes == last) {
            LOG.D(TAG, "updateReadTime： 未发送时长变化广播 ");
            return;
        }
        readMinutes = minutes;
        restored = true;
        SPHelperTemp.getInstance().setInt("read_time_latest_value", minutes);
        saveLatestDate();
        syncOtherDeviceTime();
        LOG.D(TAG, "current time: " + readMinutes + " 分钟");
        broadcastChange();
    }

    public int getTotalReadTime() {
        // The result is in seconds: local seconds plus other-device minutes times 60.
        return Util.getTodayReadingTime() + SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60;
    }
}
