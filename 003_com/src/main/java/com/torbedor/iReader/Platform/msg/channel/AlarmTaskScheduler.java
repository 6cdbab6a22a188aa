/*
 * Schedules the message broadcast for the task channel and holds its shared constants. Static
 * helpers work from a fixed list of default task ids: one reports which ids have no existing file
 * behind their TaskStore value, and another builds the tasks/versions query string, adding plugin
 * JSON when task 26 is among them. Each instance wraps a single PendingIntent that broadcasts
 * ACTION_MSG; registerReceiver arms it through AlarmManager and cancelAlarm removes it.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务调度器，通过闹钟定时发送消息广播
 */
public class AlarmTaskScheduler {

    /**
     * KEY_FLAG, KEY_PRE_TIME, KEY_INTERVAL, KEY_DATA, KEY_TASK and KEY_VERSION are the field names
     * MessageTask writes into each task's stored JSON.
     */
    public static final String KEY_FLAG = "flag";

    public static final String KEY_PRE_TIME = "preTime";

    public static final String KEY_INTERVAL = "interval";

    public static final String KEY_DATA = "data";

    public static final String KEY_TASK = "task";

    public static final String KEY_VERSION = "version";

    public static final String KEY_ROUTE = "route";

    public static final String SHELF_MSG_SWITCH = "shelfMsgSwitch";

    public static final String MAA_SWITCH = "maaSwitch";//MAA开关

    public static final String EVEN_END_MAA_SWITCH = "evenEndMaaSwith";

    public static final String THIRD_AD_SWITCH = "thirdAdSwitch";//第三方广告开关

    public static final String THIRD_AD_TIME_OUT = "thirdAdTimeOut";//第三方广告超时时间

    public static final String THIRD_AD_SHOW_TIME = "7.7thirdAdShowTime";

    public static final String CALL_LIBRARY_RISK_SWITCH = "callLibraryRiskSwitch";

    /**
     * Delay before the first repeating alarm fires, one second in milliseconds.
     */
    public static final int START_DELAY_MS = 1000;

    /**
     * Repeat period of the fallback alarm: 1000 * 60 * 5 = 300000 ms, five minutes.
     */
    public static final int REPEAT_INTERVAL_MS = 1000 * 60 * 5;

    public static final String ACTION_MSG = "com.torbedor.iReader.msg";

    public static final int TASK_ID_0 = 0;

    public static final int TASK_ID_1 = 1;

    public static final int TASK_ID_2 = 2;

    public static final int TASK_ID_3 = 3;

    public static final int TASK_ID_4 = 4;

    public static final int TASK_ID_5 = 5;

    public static final int TASK_ID_6 = 6;

    public static final int TASK_ID_7 = 7;

    public static final int TASK_ID_8 = 8;

    public static final int TASK_ID_9 = 9;

    public static final int TASK_ID_10 = 10;

    public static final int TASK_ID_11 = 11;

    public static final int TASK_ID_12 = 12;

    public static final int TASK_ID_13 = 13;

    public static final int TASK_ID_14 = 14;

    public static final int TASK_ID_18 = 18;

    public static final int TASK_ID_19 = 19;

    public static final int TASK_ID_20 = 20;

    public static final int TASK_ID_21 = 21;

    public static final int TASK_ID_26 = 26;//智能插件
    public static final int TASK_ID_27 = 27;

    public static final int TASK_ID_999 = 999;

    /**
     * A new array is built on each call, and its order sets the order of ids in the query from
     * buildTaskQuery.
     */
    private static int[] getDefaultTaskIds() {
        return new int[]{
                TASK_ID_0,
                TASK_ID_1,
                TASK_ID_6,
                TASK_ID_8,
                TASK_ID_9,
                TASK_ID_11,
                TASK_ID_13,
                TASK_ID_26,//智能插件
                TASK_ID_20,
                TASK_ID_27,
        };
    }

    /**
     * Returns null rather than an empty array when every default id has an existing file; if only
     * 8 and 27 lack one, it returns [8, 27] in list order.
     */
    protected static Integer[] getMissingTaskIds() {
        int[] defaultTaskIds = getDefaultTaskIds();
        ArrayList<Integer> missingIds = new ArrayList<Integer>();
        for (int i = 0; i < defaultTaskIds.length; i++) {
            if (!FILE.isExist(TaskStore.getInstance().get(String.valueOf(defaultTaskIds[i])))) {
                missingIds.add(defaultTaskIds[i]);
            }
        }

        if (missingIds.isEmpty()) {
            return null;
        }

        return (Integer[])missingIds.toArray(new Integer[missingIds.size()]);
    }

    /**
     * Only ids 0, 1, 9 and 27 pass isAllowedTask; the int argument is boxed, so contains compares
     * by value.
     */
    private static ArrayList<Integer> ALLOWED_TASK_IDS = new ArrayList<Integer>();

    static {
        ALLOWED_TASK_IDS.add(TASK_ID_0);
        ALLOWED_TASK_IDS.add(TASK_ID_1);
        ALLOWED_TASK_IDS.add(TASK_ID_9);
        ALLOWED_TASK_IDS.add(TASK_ID_27);
    }

    public static boolean isAllowedTask(int taskId) {
        return ALLOWED_TASK_IDS.contains(taskId);
    }

    protected static String buildTaskQuery() {
        int[] defaultTaskIds = getDefaultTaskIds();
        // tasks=1,2,3&versions=0,0,0
        StringBuilder tasks = new StringBuilder();
        StringBuilder versions = new StringBuilder();
        int version = 0;
        // For the shown list this yields tasks=0,1,6,8,9,11,13,26,20,27&versions= followed by ten
        // zeros, each loop pass appending a trailing comma that deleteCharAt later strips.
        int tasksLength = defaultTaskIds == null ? 0 : defaultTaskIds.length;

        tasks.append("tasks=");
        versions.append("&versions=");

        boolean isNeedPlugin = false;
        for (int i = 0; i < tasksLength; i++) {
            // Finding id 26 is what makes the query carry the default plugin JSON as a data
            // parameter.
            if (defaultTaskIds[i] == TASK_ID_26) {
                isNeedPlugin = true;
            }
            tasks.append(defaultTaskIds[i] + ",");
            versions.append(version + ",");
        }

        JSONObject pluginData = null;
        if (isNeedPlugin) {
            pluginData = PluginManager.getDefaultPluginJson();
        }

        StringBuilder query = new StringBuilder();
        if (tasksLength > 0) {
            query.append(tasks.deleteCharAt(tasks.length() - 1));
            query.append(versions.deleteCharAt(versions.length() - 1));
            if (pluginData != null) {
                query.append("&data=" + pluginData.toString());
            }
            return query.toString();
        } else {
            return "";
        }
    }

    final Context appContext;

    final TaskLockManager lockManager;

    final Map<Integer, Integer> taskVersions;

    final AlarmManager alarmManager;

    final PendingIntent pendingIntent;

    final TaskCallback listener;

    /**
     * Starts with TASK_ID_6 as its only entry.
     */
    final ArrayList<Integer> enabledTasks;

    String appVersion;

    public void disable() {
        appVersion = "N";
    }

    public AlarmTaskScheduler(Context context, TaskCallback listener, String version) {
        appContext = context.getApplicationContext();
        lockManager = new TaskLockManager();
        taskVersions = new ArrayMap<Integer, Integer>();
        alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action yields a matching PendingIntent, which lets
        // cancelAlarm remove the alarm set here; an explicit mutability flag is required when
        // targeting Android 12 and later.
        pendingIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_MSG),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.listener = listener;
        this.appVersion = version;
        enabledTasks = new ArrayList<Integer>();
        enabledTasks.add(TASK_ID_6);
    }

    public void cancelAlarm() {
        alarmManager.cancel(pendingIntent);
    }

    /**
     * triggerTime is an offset in milliseconds from now; RTC alarms use wall-clock time and do not
     * wake a sleeping device.
     */
    public void registerReceiver(long triggerTime) {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            try {
                // setExact exists from API 19; if it throws, the code falls back to a repeating
                // alarm that ignores triggerTime, fires one second from now and then fires every
                // five minutes.
                alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + triggerTime, pendingIntent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
                        + START_DELAY_MS, REPEAT_INTERVAL_MS, pendingIntent);
            }
        } else {
            // Before API 19 only the repeating form is used, so triggerTime has no effect.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
                    + START_DELAY_MS, REPEAT_INTERVAL_MS, pendingIntent);
        }
    }
}
