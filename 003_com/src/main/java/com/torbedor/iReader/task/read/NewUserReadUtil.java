package com.torbedor.iReader.task.read;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.read.task.NewUserReadTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.sign.SignUtil;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.ToastUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 新用户阅读任务工具类
 */
public class NewUserReadUtil {
    public static String TAG = "NewUserReadUtil";

    /**
     * Static and not persisted, so the flag lasts only for this process. Once true,
     * checkReadDuration does nothing more until restart.
     */
    public static boolean isCompleteNewUserReadTask = false;
    /**
     * 是否引导浮层已完成
     */
    public static boolean isGuideUIOver = false;

    /**
     * 检查阅读时长是否达到阅读时长任务的要求
     *
     * @param duration
     */
    public static void checkReadDuration(long duration) {
        ReadTaskManager readTaskManager = ReadTaskManager.getInstance();
        NewUserReadTask newUserReadTask = readTaskManager.getNewUserReadTask();
        // All three must hold: a task exists, it is not yet completed in this process, and the
        // completion toast has not been recorded today.
        if (newUserReadTask != null && !isCompleteNewUserReadTask && checkReadDurationShowedToday()) {
            LOG.I("ReadTaskFetcher", "阅读时长检查：阅读时长 " + duration + " " + newUserReadTask.time_config);
            // Unit 0 means minutes, otherwise seconds. For example, time_config 5 with unit 0
            // needs a duration of 300. The cast to long keeps the multiplication from overflowing
            // int.
            if (duration >= (long) newUserReadTask.time_config * (newUserReadTask.time_config_unit == 0 ? 60 : 1)) {
                // The flag is set before uploading so repeated calls stop here. The date is saved
                // last, which keeps the toast from repeating today.
                isCompleteNewUserReadTask = true;
                TaskMgr.getInstance().uploadTasks();
                showReadTaskCompleteToast(newUserReadTask);
                saveReadDurationShowedToday();
            }
        }
    }

    private static void showReadTaskCompleteToast(NewUserReadTask newUserReadTask) {
        // Shows at least 1 even when time_config is 0, e.g. "5分钟".
        String readDurationStr = Math.max(1, newUserReadTask.time_config) + (newUserReadTask.time_config_unit == 0 ? "分钟" : "秒");
        // Keeps up to two decimals: 1.234 becomes "1.23" and 2.0 becomes "2". reward_type 1 is
        // shown as 元, anything else as 金币.
        String goldReward = new DecimalFormat("#.##").format(newUserReadTask.read_num) + (newUserReadTask.reward_type == 1 ? "元" : "金币");
        ToastUtil.show(String.format("阅读已满%s\n可领取%s", readDurationStr, goldReward));

        try {
            LOG.I("ReadTaskFetcher", "阅读toast时间戳 " + System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_name", "新人阅读任务");
            jsonObject.put("window_name", "新人阅读任务toast弹窗");
            SensorsTracker.trackEventWithPage("get_toast_content", jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * 新用户阅读福利
     * 记录今日浏览书籍并上报曝光
     */
    public static void showNewUserReadWelfare() {
        // The date is saved before reporting, so it is recorded even if tracking fails.
        saveBookBrowserDay();//记录今日显示
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_name", "新人阅读任务");
            jsonObject.put("window_name", "新人阅读任务toast弹窗");
            SensorsTracker.trackEventWithPage("get_toast_content", jsonObject);
        } catch (Exception e) {
        }
    }

    public static void checkFirstReadTask(Activity activity, ReadTaskProgressProxy proxy) {
        if (activity == null) {
            return;
        }
        NewUserReadTask newUserReadTask = ReadTaskManager.getInstance().getNewUserReadTask();
        // Without the "guideNew12" flag the guide is treated as finished and no open-book fetch
        // happens.
        if (SPHelperTemp.getInstance().getBoolean("guideNew12", false)) {
            if (isTodayFirstBrow() && newUserReadTask != null) {
                fetchOpenBook(activity, newUserReadTask, proxy);
            }
        } else {
            NewUserReadUtil.isGuideUIOver = true;
        }
    }

    public static void fetchOpenBook(Activity activity, NewUserReadTask newUserReadTask, ReadTaskProgressProxy proxy) {
    }

    public static void showFirstReadToast(Activity activity, ReadTaskProgressProxy proxy) {
        NewUserReadTask newUserReadTask = ReadTaskManager.getInstance().getNewUserReadTask();
        if (newUserReadTask == null || proxy == null) {
            return;
        }

        boolean isRmb = newUserReadTask.reward_type == 1;
        String coinUnit = isRmb ? "元" : "金币";

        // Keeps up to two decimals: 0.5 stays "0.5" and 3.0 becomes "3".
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        String coinNum = decimalFormat.format(newUserReadTask.open_book_num);
        LOG.D(TAG, "newUserReadTask.open_book_num = " + newUserReadTask.open_book_num);
        // A zero or negative amount gives empty text.
        String showText = newUserReadTask.open_book_num > 0f ? coinNum + coinUnit : "";

        LOG.D(TAG, "showText = " + showText);
        boolean isOldManager = proxy.getManager() instanceof ReadTaskProgressManagerOld;
    }

    public static boolean checkReadDurationShowedToday() {
        // The key carries the user name, so each account keeps its own date. It is compared with
        // today's date ignoring case.
        String oldDay = SPHelperTemp.getInstance().getString("sp_key_latest_book_browser_read_time" + Account.getInstance().getUserName(), "");
        return !SignUtil.getTodayDate().equalsIgnoreCase(oldDay);
    }


    /**
     * 记录今日已完成阅读时长提示
     */
    public static void saveReadDurationShowedToday() {
        SPHelperTemp.getInstance().setString("sp_key_latest_book_browser_read_time" + Account.getInstance().getUserName(), SignUtil.getTodayDate());
    }

    /**
     * 是否为今天第一次浏览书籍
     */
    public static boolean isTodayFirstBrow() {
        String oldDay = SPHelperTemp.getInstance().getString("sp_key_latest_book_browser_open_time" + Account.getInstance().getUserName(), "");
        return !SignUtil.getTodayDate().equalsIgnoreCase(oldDay);
    }

    // 记录书籍浏览的日期
    public static void saveBookBrowserDay() {
        SPHelperTemp.getInstance().setString("sp_key_latest_book_browser_open_time" + Account.getInstance().getUserName(), SignUtil.getTodayDate());
    }

}
