/*
 * Keeps today's reported reading minutes and derives how many of them came from other devices.
 * updateReadTime clamps the value, checks it against getReportedMinutes, and stores it only when
 * it changed. A stored change records the date, updates the other-device minutes and sends a local
 * broadcast. getReportedMinutes clears the stored value once the saved date is no longer today.
 * All state is static, so every caller shares it.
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

public class ReadTimeHelper {
    private static ReadTimeHelper instance;
    public static final String TAG="readTimeHelper";

    /**
     * 15 minutes in milliseconds, 900000.
     */
    public static final int SYNC_INTERVAL_MS = 15*60*1000;

    public static final int NO_VALUE = -1;

    /**
     * 最近一次设置的今天阅读分钟数
     * */
    private static int readMinutes = -1;

    /**
     * 每天阅读分钟数上限
     */
    private static final int MAX_READ_MINUTES = 24 * 60;

    /**
     * 进程是否已经读取过SP文件
     */
    private static volatile boolean synced = false;

    /**
     * 最近一次记录的日期
     * */
    private static String latestDate;

    /**
     * Lazily creates the shared instance; the fields it uses are static, so all instances see the
     * same values.
     */
    public static ReadTimeHelper getInstance(){
        if(instance==null){
            synchronized (ReadTimeHelper.class){
                if(instance==null){
                    instance=new ReadTimeHelper();
                }
            }
        }
        return instance;
    }

    //判断最近访问日期是否是今天
    private boolean isLatestDateToday() {
        String today = DateFormatUtil.formatDate(new Date(System.currentTimeMillis()));
        // The date is read from SPHelper only while memory is empty, so saveLatestDate must update
        // memory and storage together.
        if (TextUtils.isEmpty(latestDate)) {
            latestDate = SPHelper.getInstance().getString("read_time_latest_date", "");
        }
        return today.equals(latestDate);
    }

    /**
     * 将今天保存为最近日期
     */
    private void saveLatestDate() {
        latestDate = DateFormatUtil.formatDate(new Date(System.currentTimeMillis()));
        SPHelper.getInstance().setString("read_time_latest_date", latestDate);
    }

    /**
     * 设置的时长多于本地时长时，将差值记为其他端的阅读分钟数
     */
    private void syncOtherDevicesTime() {
        /*手机端今天没有读书时长*/
         if(Util.getTodayReadingTime()==0){
             // With no local reading today, the whole reported value is credited to other devices.
             SPHelper.getInstance().setInt("read_time_on_other_devices", readMinutes);
             return;
         }

         // Compared in seconds: stored other-device minutes are scaled by 60 to match readMinutes
         // * 60.
         int readTime = Util.getTodayReadingTime() + SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60;

         // Example: 30 min set gives 1800 > 900, so 5 + (1800-900)/60 = 20 is stored. Otherwise the
         // stored value is left unchanged.
         if ( readMinutes * 60 > readTime ) {
             // Integer division truncates, so a gap under 60 adds nothing.
             int minutes = SPHelper.getInstance().getInt("read_time_on_other_devices", 0) + (readMinutes * 60 - readTime) / 60;
             SPHelper.getInstance().setInt("read_time_on_other_devices", minutes);
         }
    }

    /**
     * 设置当前的阅读分钟数
     * */
    public void updateReadTime(int time) {

        LOG.D(TAG,"updateReadTime：  "+time);

        // Negative values are ignored.
        if (time < 0) {
             return;
        }

        //连读 24 小时时要封顶
        if (time > MAX_READ_MINUTES) {
            time = MAX_READ_MINUTES;
        }

        int reportedMinutes = getReportedMinutes();
        // getReportedMinutes also clears stale data on a new day; an unchanged value is skipped so
        // no duplicate broadcast goes out.
        if(reportedMinutes==NO_VALUE||time!=reportedMinutes){
            readMinutes=time;
            // Marks storage as already read, so a later getReportedMinutes does not overwrite this
            // value from SP.
            synced = true;
            SPHelperTemp.getInstance().setInt("read_time_latest_value", readMinutes);
            saveLatestDate();
            syncOtherDevicesTime();

            LOG.D("readTimeHelper","current time: " + readMinutes + " 分钟");

            sendTodayReadTimeBroadcast();
        }else{
            LOG.D(TAG,"updateReadTime： 未发送时长变化广播 ");
        }
    }

    //发送时长变化广播
    public void sendTodayReadTimeBroadcast(){
        Intent intent=new Intent();
        intent.setAction("com.torbedor.iReader.dj.todayReadTimeBroadCast");
        // A local broadcast reaches only receivers inside this app.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);

        LOG.D(TAG,"updateReadTime： ----发送时长变化广播---- ");

    }

    /**
     * 获取今天已设置的阅读分钟数
     * */
    public int getReportedMinutes() {
        int minutes = -1;

        if (isLatestDateToday()) {
            /*进程内从内存取数据*/
            if (readMinutes < 0 && !synced) {/*内存中没有值且进程内没有读取过SP时，从SP读取*/
                synced = true;
                readMinutes = SPHelperTemp.getInstance().getInt("read_time_latest_value", NO_VALUE);
            }
            minutes = readMinutes;
        } else {
            /*日期变化，所有数据做清理*/
            SPHelperTemp.getInstance().setInt("read_time_latest_value", NO_VALUE);
            // The date is not advanced here, so calls keep returning -1 until updateReadTime saves
            // today.
            readMinutes = -1;
       }
        return minutes;
    }

    /**
     * 获取今天本机与其他端阅读时长之和
     */
    public int getTotalReadMinutes(){
        // Same scale as readTime in syncOtherDevicesTime: with 5 stored and 300 local, the result
        // is 600.
        int totalMinutes = SPHelper.getInstance().getInt("read_time_on_other_devices", 0) * 60;
        totalMinutes += Util.getTodayReadingTime();
        return totalMinutes;
    }

}
