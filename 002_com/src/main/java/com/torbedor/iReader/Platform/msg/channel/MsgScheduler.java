/*
 * Defines the JSON keys and task ids shared by MsgTask and MsgBackupStore, plus static helpers
 * that build the task request query string and find tasks with no backup file. An instance owns an
 * AlarmManager and a broadcast PendingIntent for ACTION, which registerReceiver schedules and
 * cancelAlarm removes. getAllTaskIds is the single list of requested ids used by both static
 * helpers.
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

public class MsgScheduler {
    /**
     * Action of the broadcast intent fired by the alarm; a receiver must filter on this string to
     * be woken.
     */
    public static final String ACTION = "com.torbedor.iReader.msg";

    public static final int SECOND_MS = 1000;
    /**
     * Field names of the persisted task record as written by MsgTask.toJsonString and rewritten by
     * MsgBackupStore.touch and update.
     */
    public static final String KEY_TASK = "task";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_PRE_TIME = "preTime";
    public static final String KEY_VERSION = "version";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_DATA = "data";

    public static final String KEY_MAA_SWITCH = "maaSwitch";
    public static final String KEY_EVEN_END_MAA_SWITCH = "evenEndMaaSwith";
    public static final String KEY_CALL_LIBRARY_RISK_SWITCH = "callLibraryRiskSwitch";
    public static final String KEY_SHELF_MSG_SWITCH = "shelfMsgSwitch";
    public static final String KEY_THIRD_AD_SWITCH = "thirdAdSwitch";
    public static final String KEY_THIRD_AD_TIMEOUT = "thirdAdTimeOut";
    public static final String KEY_THIRD_AD_SHOW_TIME = "7.7thirdAdShowTime";
    public static final String KEY_ROUTE = "route";

    public static final int TASK_ZERO = 0;
    public static final int TASK_ONE = 1;
    public static final int TASK_TWO = 2;
    public static final int TASK_THREE = 3;
    public static final int TASK_FOUR = 4;
    public static final int TASK_FIVE = 5;
    public static final int TASK_SIX = 6;
    public static final int TASK_SEVEN = 7;
    public static final int TASK_SENTINEL = 999;
    public static final int TASK_EIGHT = 8;
    public static final int TASK_NINE = 9;
    public static final int TASK_TEN = 10;
    public static final int TASK_ELEVEN = 11;
    public static final int TASK_TWELVE = 12;
    public static final int TASK_THIRTEEN = 13;
    public static final int TASK_FOURTEEN = 14;
    public static final int TASK_NINETEEN = 19;
    public static final int TASK_EIGHTEEN = 18;
    public static final int TASK_TWENTY = 20;
    public static final int TASK_TWENTY_ONE = 21;
    public static final int TASK_TWENTY_SIX = 26;
    public static final int TASK_TWENTY_SEVEN = 27;

    /**
     * Filled by the static block with 0, 1, 9, 10 and 27; isSupported tests membership in it.
     */
    private static ArrayList<Integer> supportedTasks;
    /**
     * 5 * 60 * 1000 = 300000 ms, the period of the repeating fallback alarm.
     */
    public static final int REPEAT_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Held as the application context, so the scheduler does not keep the caller's own context
     * alive.
     */
    final Context context;
    /**
     * Not final because markDisabled replaces it with "N".
     */
    String userId;
    final MsgListener listener;
    final AlarmManager alarmManager;
    final PendingIntent pendingIntent;
    /**
     * Starts with TASK_SIX as its only entry.
     */
    final ArrayList<Integer> enabledTasks;
    final TaskLockPool lockPool;
    final Map<Integer, Integer> taskTimes;

    public MsgScheduler(Context context, MsgListener listener, String userId) {
        this.context = context.getApplicationContext();
        lockPool = new TaskLockPool();
        taskTimes = new ArrayMap<>();
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with the same action intent lets cancelAlarm match and cancel this
        // PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        this.listener = listener;
        this.userId = userId;
        this.enabledTasks = new ArrayList<>();
        this.enabledTasks.add(TASK_SIX);
    }

    static {
        supportedTasks = new ArrayList<>();
        supportedTasks.add(TASK_ZERO);
        supportedTasks.add(TASK_ONE);
        supportedTasks.add(TASK_NINE);
        supportedTasks.add(TASK_TEN);
        supportedTasks.add(TASK_TWENTY_SEVEN);
    }

    /**
     * Example: "tasks=0,1,6,8,9,10,11,13,26,20,27&versions=0,0,0,0,0,0,0,0,0,0,0". Versions are
     * always "0". When 26 is present and plugin JSON exists, "&data=" plus the raw JSON is appended
     * without URL encoding. With no ids, the result is "".
     */
    protected static String buildParams() {
        // Each id is appended with a trailing comma, which is removed after the loop, e.g. ids 0
        // and 1 give "tasks=0,1," and then "tasks=0,1".
        int[] allTaskIds = getAllTaskIds();
        StringBuilder taskIds = new StringBuilder();
        StringBuilder versions = new StringBuilder();
        JSONObject path = null;
        int size = allTaskIds == null ? 0 : allTaskIds.length;
        taskIds.append("tasks=");
        versions.append("&versions=");
        boolean isHasPath = false;
        for (int i = 0; i < size; ++i) {
            if (allTaskIds[i] == TASK_TWENTY_SIX) {
                isHasPath = true;
            }
            taskIds.append(allTaskIds[i] + ",");
            versions.append("0,");
        }
        // The plugin JSON is looked up only when TASK_TWENTY_SIX is in the id list; a null result
        // leaves the data part out.
        if (isHasPath) {
            path = PluginManager.getDefaultPluginJson();
        }
        String params;
        if (size > 0) {
            taskIds.deleteCharAt(taskIds.length() - 1);
            versions.deleteCharAt(versions.length() - 1);
            if (path != null) {
                params = taskIds.toString() + versions.toString() + "&data=" + path.toString();
            } else {
                params = taskIds.toString() + versions.toString();
            }
        } else {
            params = "";
        }
        return params;
    }

    public static boolean isSupported(int taskId) {
        return supportedTasks.contains(taskId);
    }

    /**
     * Returns null rather than an empty array when every task has a backup file; e.g. if only the
     * file for task 6 is absent the result is [6].
     */
    protected static Integer[] getMissingTasks() {
        int[] allTasks = getAllTaskIds();
        ArrayList<Integer> missingTask = new ArrayList<>();
        for (int i = 0; i < allTasks.length; ++i) {
            if (!FILE.isExist(MsgBackupStore.getInstance().getBackupPath(String.valueOf(allTasks[i])))) {
                missingTask.add(allTasks[i]);
            }
        }
        Integer[] result = null;
        if (!missingTask.isEmpty()) {
            result = missingTask.toArray(new Integer[missingTask.size()]);
        }
        return result;
    }

    /**
     * Returns a new array on each call; this order fixes the order of ids and versions in
     * buildParams.
     */
    private static int[] getAllTaskIds() {
        return new int[]{TASK_ZERO, TASK_ONE, TASK_SIX, TASK_EIGHT, TASK_NINE, TASK_TEN, TASK_ELEVEN, TASK_THIRTEEN, TASK_TWENTY_SIX, TASK_TWENTY, TASK_TWENTY_SEVEN};
    }

    public void markDisabled() {
        this.userId = "N";
    }

    public void cancelAlarm() {
        alarmManager.cancel(pendingIntent);
    }

    /**
     * setExact exists from API 19 (KITKAT); it sets a one-shot RTC alarm at now plus delayTime,
     * which does not wake a sleeping device. If it throws, or on older versions, a repeating alarm
     * starts one second from now and fires every REPEAT_INTERVAL_MS, ignoring delayTime.
     */
    public void registerReceiver(long delayTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                alarmManager.setExact(AlarmManager.RTC,
                        System.currentTimeMillis() + delayTime,
                        pendingIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                alarmManager.setRepeating(AlarmManager.RTC,
                        System.currentTimeMillis() + SECOND_MS,
                        REPEAT_INTERVAL_MS,
                        pendingIntent);
            }
        } else {
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + SECOND_MS,
                    REPEAT_INTERVAL_MS,
                    pendingIntent);
        }
    }
}
