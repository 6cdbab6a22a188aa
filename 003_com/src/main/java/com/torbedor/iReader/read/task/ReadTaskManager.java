/*
 * Singleton that holds the reader's reward tasks built from server JSON, decides which reward
 * popup to offer on exit or add-to-bookshelf, and reports finished tasks to the gold-report
 * endpoint. createTaskFromJson turns one task object into a ReadGoldTask, using fillTaskFromJson
 * for tiered reward lists, and putTask stores it in the tasks map under its key. Read-time updates
 * flow through onReadTimeUpdate to checkNewBookReadTask and then reportTaskWithCallback. That
 * method uses shownTaskKeys to keep a key from being reported twice at once and drops the task
 * when the server answers code 0. Daily limits live in SPHelper and SPHelperTemp and are compared
 * against server-or-phone time. The key_return_all_read_task flag lets at most one popup come back
 * until clearTaskCache resets it.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.dj.guaman.R;
import com.dj.guaman.net.UrlParams;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.dialog.TaskDebugDialog;
import com.torbedor.iReader.task.ReadTimeRecorder;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance; the private constructor keeps other code from creating more
 * instances.
 */
public class ReadTaskManager {
    private static final String TAG = "ReadTaskManager";
    
    public static final int TYPE_TING = 2;
    public static final int TYPE_READING = 1;

    /**
     * Task key to task, where the key is one of the TASK_KEY_* strings chosen by
     * createTaskFromJson. putTask overwrites an entry with the same key, and a successful report
     * removes it.
     */
    private HashMap<String, ReadGoldTask> tasks = new HashMap<>();
    /**
     * Second index from a tab number to a key-to-task map. Only putTaskByType fills it and only
     * getTaskByType reads it, and clearTaskCache leaves it untouched.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> tasksByType = new SparseArray<>();
    private HashMap<String, Long> taskTimestamps = new HashMap<>();
    private NewUsrGiftData newUsrGiftData;
    private NewUserReadTask newUserReadTask;
    private ThirtyTaskData thirtyTaskData;
    private String lastTaskKey;
    /**
     * Set by updateWithdrawReminder. It is null when the response was null or when both placements
     * were already shown today; getWithdrawReminder hands out this same object after changing it.
     */
    private WithdrawReminderBean withdrawReminder;

    public volatile boolean returnedAllReadTask = false;

    /**
     * The JVM initialises this holder class once, on the first getInstance call, so the single
     * instance is created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final ReadTaskManager instance = new ReadTaskManager();
    }

    public static ReadTaskManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Field initialisers run before this body, so tasks and shownTaskKeys already exist when reset
     * clears them.
     */
    private ReadTaskManager() {
        reset();
    }

    /**
     * Created on first use by requestThirtyTaskWithCallbacks and kept for later requests.
     */
    private ThirtyTaskLoader thirtyTaskLoader;

    private void reset() {
        clearTaskCache();
    }

    /**
     * fastjson fills TaskConfig fields by matching JSON names.
     */
    private TaskConfig parseTaskConfig(String jsonString) {
        return JSON.parseObject(jsonString, TaskConfig.class);
    }

    /**
     * Copies the common task fields and the optional tiered reward list from one server task
     * object onto the given task. Each reward_list entry becomes a ConfigItem, added in array
     * order, and getExitDialogPopup relies on that order when it picks the next tier.
     */
    private void fillTaskFromJson(JSONObject data, ReadGoldTask task, int taskType) {
        if (data.has("before_dawn")) {
            String before_dawn = data.optString("before_dawn");
            BeforeDawnConfig beforeDawnConfig = null;
            // Any parse failure is swallowed, and the task then gets a null before-dawn config.
            try {
                beforeDawnConfig = JSON.parseObject(before_dawn, BeforeDawnConfig.class);
            } catch (Throwable e) {
            }
            // Raises a ratio below 1 to 1.0, so a configured 0.5 becomes 1.0. A ratio of exactly 1
            // or more is kept as is.
            if (beforeDawnConfig != null && beforeDawnConfig.ratio < 1) {
                beforeDawnConfig.ratio = 1.0f;
            }
            task.setBeforeDawn(beforeDawnConfig);
        }

        task.setInCrId(data.optString("id"));
        task.setShowName(data.optString("main_title"));
        task.setContent(data.optString("sub_title"));
        task.setStatus(data.optInt("status"));
        task.setType(taskType);
        task.setForceWaitTime(data.optInt("forceWaitTime"));

        // If reward_list is missing or not an array, the task gets no ConfigItems at all.
        JSONArray list = data.optJSONArray("reward_list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                ConfigItem configItem = new ConfigItem();
                JSONObject item = list.optJSONObject(i);
                configItem.setId(item.optString("sub_id"));
                configItem.setTime(item.optInt("read_time"));
                configItem.setCoin(item.optInt("reward_amount"));
                configItem.setPendantCycleTime(item.optInt("pendant_cycle_time"));

                int item_status = item.optInt("done_status");
                int item_reward_status = item.optInt("reward_status");
                // Maps the two server flags to one item status. reward_status 2 gives 1,
                // done_status 2 with reward_status 1 gives 2, and every other pair gives 0; for
                // example done_status 1 with reward_status 1 gives 0.
                int status = 0;
                if (item_reward_status == 2) { //领取过了
                    status = 1;
                } else if (item_status == 2 && item_reward_status == 1) {
                    status = 2;
                    // Only an item in status 2 gets a multiple, which defaults to 1.0 when the
                    // field is absent. Other items keep the ConfigItem default.
                    double receiveMultiple = item.optDouble("receive_multiple", 1.0);
                    configItem.setReceiveMultiple((float) receiveMultiple);
                }
                configItem.setStatus(status);
                configItem.setType(item.optInt("reward_type"));
                configItem.setVoiceUrl(item.optString("voice_url"));

                task.addConfigs(configItem);
            }
        }
    }

    /**
     * fastjson fills ReminderConfig by matching JSON names.
     */
    private ReminderConfig parseReminderConfig(String jsonString) {
        return JSON.parseObject(jsonString, ReminderConfig.class);
    }

    /**
     * Passes the reading, listening and add-bookshelf type codes to requestTaskList, forwarding
     * the listener, display flag, tag and size.
     */
    public void requestTasks(TaskPopupListener listener, boolean displayed, String tag, int size) {
        requestTaskList(listener, displayed, tag, size, TASK_TYPE_READING, TASK_TYPE_TING, TASK_TYPE_ADD_BOOKSHELF);
    }

    /**
     * Passes only the series-reading type, with no display flag, an empty tag and size 0.
     */
    public void requestSeriesReadingTask(TaskPopupListener listener) {
        requestTaskList(listener, false, "", 0, TASK_TYPE_READ_SERIES);
    }

    /**
     * Passes only the reading type and no listener.
     */
    public void requestReadingTask() {
        requestTaskList(null, false, "", 0, TASK_TYPE_READING);
    }


    public void requestTaskList(TaskPopupListener listener, boolean displayed, String tag, int size, int... types) {

    }

    /**
     * Passes the series-reading, reading and listening types plus the literal code 1037.
     */
    public void requestSeriesTasks(TaskPopupListener listener) {
        requestTaskList(listener, false, "", 0, TASK_TYPE_READ_SERIES, TASK_TYPE_READING, TASK_TYPE_TING, 1037);
    }

    /**
     * Builds a one-element JSONArray for a series-reading task (task_type 61) with three reward
     * tiers: 60, 180 and 300 seconds paying 100, 500 and 700. Every tier has done_status 1 and
     * reward_status 1, so fillTaskFromJson would give each one status 0. JSONException is rethrown
     * wrapped in RuntimeException.
     */
    private static JSONArray buildTestTaskArray() {
        JSONObject data = new JSONObject();

        JSONArray task_list = new JSONArray();
        JSONObject task = new JSONObject();

        try {
            task.put("id", "250530182046307009");
            task.put("name", "看剧赚金币测试abc");
            task.put("main_title", "");
            task.put("sub_title", "");
            task.put("task_version", 1748600446320L);
            task.put("task_type", 61);
            task.put("done_status", 0);
            task.put("reward_status", 0);
            task.put("reward_amount", 0);
            task.put("reward_type", 0);

            JSONArray reward_list = new JSONArray();
            JSONObject reward1 = new JSONObject();
            reward1.put("sub_id", "1");
            reward1.put("reward_type", 2);
            reward1.put("reward_amount", 100);
            reward1.put("done_status", 1);
            reward1.put("reward_status", 1);
            reward1.put("read_time", 60);
            reward1.put("read_unit", 0);
            reward1.put("voice_url", "http://book.img.example/15");
            reward1.put("done_time", 0);
            reward1.put("reward_time", 0);
            reward1.put("extra_reward_gold", 0);
            reward1.put("pendant_cycle_time", 15);
            reward_list.put(reward1);

            JSONObject reward2 = new JSONObject();
            reward2.put("sub_id", "2");
            reward2.put("reward_type", 2);
            reward2.put("reward_amount", 500);
            reward2.put("done_status", 1);
            reward2.put("reward_status", 1);
            reward2.put("read_time", 180);
            reward2.put("read_unit", 0);
            reward2.put("voice_url", "http://book.img.example/60");
            reward2.put("done_time", 0);
            reward2.put("reward_time", 0);
            reward2.put("extra_reward_gold", 0);
            reward2.put("pendant_cycle_time", 60);
            reward_list.put(reward2);

            JSONObject reward3 = new JSONObject();
            reward3.put("sub_id", "3");
            reward3.put("reward_type", 2);
            reward3.put("reward_amount", 700);
            reward3.put("done_status", 1);
            reward3.put("reward_status", 1);
            reward3.put("read_time", 300);
            reward3.put("read_unit", 0);
            reward3.put("voice_url", "http://book.img.example/60");
            reward3.put("done_time", 0);
            reward3.put("reward_time", 0);
            reward3.put("extra_reward_gold", 0);
            reward3.put("pendant_cycle_time", 60);
            reward_list.put(reward3);

            task.put("reward_list", reward_list);

            JSONObject pop_report_info = new JSONObject();
            pop_report_info.put("goldPopType", 0);
            pop_report_info.put("timing_type", 0);
            pop_report_info.put("multiple_status", 1);
            pop_report_info.put("multiple_start_time", 0);
            pop_report_info.put("multiple_end_time", 0);
            task.put("pop_report_info", pop_report_info);

            task.put("welfare_type", "new");

            task_list.put(task);

            return task_list;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports the new-user reading task once the first reward tier's time is passed. The tier time
     * is in seconds and currReadTime is in milliseconds; for example, a tier of 300 triggers once
     * read time goes above 300000.
     */
    private void checkNewUserReadTask(long currReadTime, int type) {
        ReadGoldTask task = tasks.get(TASK_KEY_NEW_USER_READ);
        if (task == null) {
            return;
        }

        // A key that is in shownTaskKeys already has a report in flight, so nothing more is
        // started.
        if (isTaskShownInSession(task.getKey())) {
            return;
        }

        List<ConfigItem> items = task.getConfigs();
        if (items == null) {
            return;
        }
        // Only the first tier is checked; later tiers in the list are ignored here.
        ConfigItem item = items.get(0);
        if (item == null) {
            return;
        }

        if (item.getTime() * 1000L < currReadTime) {
            MineRely.uploadTasks();
            //等待3s 再请求阅读奖励
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the task's fields when the runnable runs, three seconds later, not
                    // when it was posted.
                    reportTask(task.getKey(), task.getType(), task.getInCrId(), task.getOneBookCoin(), task.getOneBookTime(), "0", type);
                }
            }, 3000);
        }
    }

    /**
     * An empty or null key always counts as not in flight.
     */
    private boolean isTaskShownInSession(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (shownTaskKeys != null) {
            return shownTaskKeys.contains(key);
        }
        return false;
    }

    /**
     * true appends the key and false removes it. ArrayList.remove(Object) drops only the first
     * matching entry.
     */
    private void markTaskShown(boolean isShown, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (shownTaskKeys != null) {
            if (isShown) {
                shownTaskKeys.add(key);
            } else {
                shownTaskKeys.remove(key);
            }
        }
    }

    /**
     * Result hook for reportTaskWithCallback. onFinish runs only after a response with code 0;
     * onFailure runs on a tag-0 event or on a response that is not code 0 or cannot be parsed.
     */
    private interface TaskCallback {

        void onFinish();

        void onFailure();
    }

    // Task keys
    private static final String TASK_KEY_NEW_USER_READ = "new_user_reading_task";
    /**
     * These strings are the tasks-map keys, and isTaskDoneToday and recordTaskTime also use them
     * as SPHelperTemp keys for the day's timestamp.
     */
    private static final String TASK_KEY_NEW_BOOK = "new_book_read_task";
    private static final String TASK_KEY_ADD_BOOKSHELF = "add_bookshelf_task";
    private static final String TASK_KEY_READING = "reading_task";
    private static final String TASK_KEY_TING = "ting_task";
    private static final String TASK_KEY_READ_DEPTH = "read_depth_task";
    private static final String TASK_KEY_READ_SERIES = "series_reading_task";
    private static final String TASK_KEY_CHAPTER_END_RECOMMEND = "chapter_end_recommend_book_task";
    /**
     * This key is also in priorityTaskKeys. createTaskFromJson never gives any task this key, so a
     * task with it can only come in through putTask.
     */
    private static final String TASK_KEY_READING_LAST_REMINDER = "show_exit_read_dialog_date";


    // Task types
    private static final int TASK_TYPE_READ_DEPTH = 44;
    /**
     * Server task_type codes that createTaskFromJson maps to keys: 1006 to reading_task, 1007 to
     * ting_task, 44 to read-depth, 61 to series-reading, 14 to add-bookshelf, 36 to chapter-end
     * recommend and 40 to new-book.
     */
    private static final int TASK_TYPE_READING = 1006;
    private static final int TASK_TYPE_TING = 1007;
    private static final int TASK_TYPE_READ_SERIES = 61;
    private static final int TASK_TYPE_ADD_BOOKSHELF = 14;
    private static final int TASK_TYPE_CHAPTER_END_RECOMMEND = 36;
    private static final int TASK_TYPE_NEW_BOOK = 40;


    /**
     * Sets the order in which getExitDialogPopup tries keys, and the first one that yields a popup
     * wins. The literals match TASK_KEY_ADD_BOOKSHELF, TASK_KEY_READING_LAST_REMINDER and
     * TASK_KEY_READING, which is what lets that method's switch cases match.
     */
    private ArrayList<String> priorityTaskKeys = new ArrayList<String>() {{
        add("add_bookshelf_task");
        add("show_exit_read_dialog_date");
        add("reading_task");
    }};

    private ArrayList<String> pendingTaskKeys = new ArrayList<>();
    /**
     * Keys whose report request is in flight. A key is added before the request goes out and
     * removed when a tag 0 or tag 5 event arrives; clearTaskCache empties the list.
     */
    private ArrayList<String> shownTaskKeys = new ArrayList<>();

    /**
     * True only when the new-book task exists and carries a current-book progress object.
     */
    private boolean hasActiveNewBookTask() {
        ReadGoldTask task = getTask(ReadTaskManager.TASK_KEY_NEW_BOOK);
        return task != null && task.getCurrentBook() != null;
    }

    /**
     * Reads the timestamp that recordTaskTime stored under the same key. A missing entry reads as
     * 0, which falls on a different day than now, so the task counts as not done. An empty key
     * also gives false.
     */
    private boolean isTaskDoneToday(String key) {
        return !TextUtils.isEmpty(key) ? isSameDay(SPHelperTemp.getInstance().getLong(key, 0)) : false;
    }

    /**
     * Further thirty-day requests stop only when both the main flag and the improve-active flag
     * have been set by markThirtyTaskFinished.
     */
    private boolean isThirtyTaskFinished() {
        boolean fgHasFinsh = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        boolean fgHasImproveActiveTaskFinish = PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false);
        LOG.D("UserThirtyTask_mgr", "30日任务完成状态：" + fgHasFinsh
                + "--拉活任务：" + fgHasImproveActiveTaskFinish);
        return fgHasFinsh && fgHasImproveActiveTaskFinish;
    }


    /**
     * Clears the tasks and in-flight keys and resets the one-popup flag, so getExitDialogPopup and
     * getAddBookshelfPopup can return a popup again.
     */
    private void clearTaskCache() {
        if (tasks != null) {
            tasks.clear();
        }

        if (shownTaskKeys != null) {
            shownTaskKeys.clear();
        }
        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }

    private void removeTask(String key) {
        if (!TextUtils.isEmpty(key) && tasks != null) {
            tasks.remove(key);
        }
    }

    /**
     * Compares the given milliseconds with the current server-or-phone time by calendar day, as
     * DATE.isSameDayOfMillis defines it.
     */
    private boolean isSameDay(long timestamp) {
        return DATE.isSameDayOfMillis(timestamp, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Reports the new-book task once read time exceeds the current book's needTime, which is in
     * minutes. For example, needTime 5 triggers above 300000 ms. The book's flag must be set, and
     * a task with no current book never triggers.
     */
    private void checkNewBookReadTask(long currReadTime, int type) {
        ReadGoldTask task = tasks.get(TASK_KEY_NEW_BOOK);
        if (task == null) {
            return;
        }

        if (isTaskShownInSession(task.getKey())) {
            return;
        }

        ReadBookProgress bookProgress = task.getCurrentBook();
        if (bookProgress == null || !bookProgress.isFlagSet()) {
            return;
        }

        if (bookProgress.getNeedTime() * 60 * 1000 < currReadTime) {
            MineRely.uploadTasks();
            //等待3s 再请求新书阅读奖励
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the task was removed or replaced through putTask during the three-second
                    // delay, this stale runnable does nothing.
                    if (tasks.get(TASK_KEY_NEW_BOOK) != task) {
                        return;
                    }
                    reportTaskWithCallback(task.getKey(), task.getType(), task.getInCrId(), task.getOneBookCoin(), task.getOneBookTime(), "0", type, new TaskCallback() {
                        @Override
                        public void onFinish() {
                            // On success, drops the new-book text from the info bar and posts
                            // message 210007, undoing what showNewBookTaskPopup set up.
                            JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                            APP.sendEmptyMessage(210007);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }, 3000);
        }
    }


    public NewUsrGiftData getNewUsrGiftData() {
        LOG.D("new_user_gift", "getNewUsrGiftData mNewUsrGiftData:" + newUsrGiftData);
        return newUsrGiftData;
    }

    /**
     * Returns the reminder only if it exists, read time has reached limitTime minutes, and the
     * placement picked by type (1 for chapter end, 2 for top right) has not been shown today. Any
     * other type reads a timestamp of 0, which is never today. This method only reads those
     * timestamps and does not write them.
     */
    public WithdrawReminderBean getWithdrawReminder(long currReadTime_long, int type) {
        if (withdrawReminder == null) {
            LOG.D("chapter_footer", "提现提醒：数据为空");
            return null;
        }
        if (currReadTime_long < withdrawReminder.getLimitTime() * 60 * 1000L) {
            LOG.D("chapter_footer", "提现提醒：当前阅读时长" + currReadTime_long + "，配置的时长限制：" + withdrawReminder.getLimitTime() * 60 * 1000);
            return null;
        }

        long time = 0;
        if (type == 1) {
            time = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        } else if (type == 2) {
            time = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);
        }
        long currServerTime = PluginRely.getServerTimeOrPhoneTime();
        if (DATE.isSameDayOfMillis(currServerTime, time)) {
            LOG.D("chapter_footer", "提现提醒：今日已经显示过了，不再显示");
            return null;
        }
        // Whole minutes read, rounded down and never less than 1; for example 95000 ms gives 1 and
        // 185000 ms gives 3. The value is written onto the shared bean before it is returned.
        int readTimeCur = (int) currReadTime_long / (60 * 1000);
        withdrawReminder.setRealReadTime(Math.max(1, readTimeCur));
        return withdrawReminder;
    }


    /**
     * Reads the record that saveAnimTime writes as "<date>_<type>". It returns true only when the
     * stored type equals type and the stored date equals today's DATE.getDateYMD string. A missing
     * record, one without exactly one underscore, or one for another type all give false.
     */
    public boolean hasAnimPlayedToday(int type) {
        String record = SPHelper.getInstance().getString("sp_key_latest_anim_time", "");
        if (TextUtils.isEmpty(record)) {
            return false;
        }
        String[] split = record.split("_");
        if (split == null || split.length != 2) {
            return false;
        }
        try {
            String time = split[0];
            String typeStr = split[1];
            String currDateYMD = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
            if (TextUtils.isEmpty(typeStr)) {
                return false;
            }
            if (String.valueOf(type).equals(typeStr) && !TextUtils.isEmpty(time)) {
                return time.equals(currDateYMD);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public NewUserReadTask getNewUserReadTask() {
        return newUserReadTask;
    }

    /**
     * Per-key daily counter; callers pass a book id. If the stored timestamp is not today, the
     * stored count is reset to 0 as a side effect and 0 is returned.
     */
    public int getAddToTaskListCount(String taskKey) {
        long time = SPHelper.getInstance().getLong("key_add_to_tasklist_timestamp_" + taskKey, 0);
        if (!isSameDay(time)) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + taskKey, 0);
            return 0;
        }
        return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + taskKey, 0);
    }

    /**
     * Returns null when nothing has been stored for the tab through putTaskByType.
     */
    public ReadGoldTask getTaskByType(int tab, String key) {
        HashMap<String, ReadGoldTask> map = tasksByType.get(tab);
        if (map == null) {
            return null;
        }

        return map.get(key);
    }

    public ReadGoldTask getTask(String key) {
        return tasks.get(key);
    }

    /**
     * Returns the thirty-day task for the chapter-end slot only when it exists, is not finished,
     * today's read time reaches chapterEndDayReadTime minutes, and the exposure count is below
     * chapterEndShowLimit. For example, with a limit of 3 and a stored count of 3 it returns null.
     * The count is raised only by increaseThirtyTaskExposeCount.
     */
    public ThirtyTaskData getThirtyTaskForChapterEnd(long currReadTime_long) {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        if (thirtyTaskData.chapterEndDayReadTime * 60 * 1000 > currReadTime_long) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "不满足阅读时长条件，不展示章尾：当前时长是" + currReadTime_long + "--配置时长：" + thirtyTaskData.chapterEndDayReadTime * 60 * 1000);
            }
            return null;
        }

        int exposeCount = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + exposeCount + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
        }
        if (exposeCount >= thirtyTaskData.chapterEndShowLimit) {
            return null;
        }

        return thirtyTaskData;
    }


    /**
     * fastjson maps the object's text onto NewUserReadTask by field name and replaces whatever was
     * held before.
     */
    public void parseNewUserReadTask(JSONObject json) {
        newUserReadTask = JSON.parseObject(json.toString(), NewUserReadTask.class);
        LOG.I("ReadTaskFetcher", "mNewUserReadTask " + newUserReadTask);
    }

    /**
     * Shows the raw JSON in TaskDebugDialog first, then replaces the held gift data. A null
     * argument clears it. Missing fields take org.json opt defaults: empty string, false, 0, or
     * NaN for optDouble. Any exception also clears the data.
     */
    public void parseNewUsrGiftData(JSONObject jsonObject) {
        TaskDebugDialog.show("解析参数", "json：" + jsonObject);

        if (jsonObject == null) {
            newUsrGiftData = null;
            return;
        }
        try {
            NewUsrGiftData data = new NewUsrGiftData();
            data.setShowPosition(jsonObject.optString("show_position"));
            data.setMaxCash(jsonObject.optDouble("max_cash"));
            data.setBookStoreIsShow(jsonObject.optBoolean("bookstore_is_show"));
            data.setShow(jsonObject.optBoolean("is_show"));
            data.setMonthMaxCash(jsonObject.optDouble("all_cash"));
            data.setJumpUrl(jsonObject.optString("redirect_url"));
            data.setChapterNum(jsonObject.optInt("chapter_val"));

            newUsrGiftData = data;
        } catch (Exception e) {
            newUsrGiftData = null;
        }

    }


    /**
     * Only the millisecond value and fromWhere reach checkNewBookReadTask; currReadTime_long is
     * not used here, and the new-user check is not run from this method.
     */
    public void onReadTimeUpdate(long currReadTime_long, int fromWhere, long currReadTime_milli) {
        Util.inQuickClick();
        if (tasks != null) {
            checkNewBookReadTask(currReadTime_milli, fromWhere);
        }
    }

    /**
     * Adds the server-side read time, stored in seconds, to the local milliseconds not yet
     * recorded. For example, 120 s plus 45000 ms gives 165000 ms.
     */
    public Long getBookReadTotalTime(Integer bookId, long realReadTimeMillis) {
        long serverReadTimeSeconds = getBookReadTime(String.valueOf(bookId));
        long serverTotalTimeMillis = serverReadTimeSeconds * 1000L;
        long totalTimeMillis = serverTotalTimeMillis + realReadTimeMillis;
        
        LOG.D("ReadTaskManager", "getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + totalTimeMillis + ",server:" + serverTotalTimeMillis + "毫秒,realReadTime:" + realReadTimeMillis + "毫秒");
        
        return totalTimeMillis;
    }

    /**
     * Returns the new-book task only when it has a current book and the book id has been pushed
     * fewer than 2 times today, counted by getAddToTaskListCount.
     */
    public ReadGoldTask getNewBookTaskIfEligible(String bookId) {
        ReadGoldTask task = getTask(TASK_KEY_NEW_BOOK);
        if (task == null || task.getCurrentBook() == null) {
            return null;
        }
        int count = getAddToTaskListCount(bookId);
        if (count >= 2) {
            return null;
        }
        return task;
    }

    public ThirtyTaskData getThirtyTaskData() {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        return thirtyTaskData;
    }

    /**
     * Looks up the read time that ReadTimeRecorder keeps for this user and book;
     * getBookReadTotalTime treats it as seconds.
     */
    public Long getBookReadTime(String bookId) {
        return ReadTimeRecorder.getInstance().getReadTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    /**
     * Sends a signed recommend-book push for the task and book. type is added to the map after
     * signWithServerTime runs, so it is not in the map when signing happens. Only a response with
     * code 0 raises the book's daily count through recordAddToTaskList; failures and unparseable
     * bodies are ignored.
     */
    public void reportRecommendBook(String key, String taskId, int type, String bookId) {
        Map<String, String> pairs = new HashMap<>();
        pairs.put("taskId", taskId);
        pairs.put("bookId", bookId);
        pairs.put("usr", Account.getInstance().getUserName());

        AccountHandler.signWithServerTime(pairs);
        pairs.put("type", String.valueOf(type));

        String url = PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + UrlParams.buildQuery(pairs, "usr"));

        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int tag, Object status, Object... message) {
                switch (tag) {
                    case 5:
                        String response = String.valueOf(status);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optInt("code", -1) == 0) {
                                ReadTaskManager.getInstance().recordAddToTaskList(bookId);
                            }
                        } catch (JSONException e) {
                        }
                        break;
                }
            }
        }, null);
    }
    /**
     * Sets one of the two persisted flags that isThirtyTaskFinished requires together.
     */
    public void markThirtyTaskFinished(boolean isMainThirtyTask) {
        if (isMainThirtyTask) {
            PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
        } else {
            PluginRely.setSPBoolean("sp_key_usr_improveactive_task_has_finish", true);
        }
    }

    /**
     * Same as reportTaskWithCallback with no callback.
     */
    public void reportTask(String key, int type, String id, int coin, int time, String extraInfo, int fromWhere) {
        reportTaskWithCallback(key, type, id, coin, time, extraInfo, fromWhere, null);
    }

    /**
     * Reports a finished task to the gold-report URL. While a request for this key is in flight,
     * further calls return at once. reward_amount is sent only when coin is positive. The query is
     * signed over the base URL and the parameter map, then joined with '&'. Events with a tag
     * other than 0 or 5 leave the key marked as in flight.
     */
    private void reportTaskWithCallback(final String key, final int type, String id, final int coin, final int time, String extraInfo, int fromWhere, final TaskCallback taskCallback) {
        // Check if task was already processed in this session
        if (isTaskShownInSession(key)) {
            return;
        }

        // Mark that this task is being processed
        markTaskShown(true, key);

        Map<String,String> pairs = new HashMap<>();
        pairs.put("usr", Account.getInstance().getUserName());
        pairs.put("task_type", String.valueOf(type));

        try {
            pairs.put("id",id);
            if (coin > 0) {
                pairs.put("reward_amount", String.valueOf(coin));
            }

            String herfRaw = URL.URL_GOLD_REPORT;
            herfRaw = PluginRely.appendURLParam(herfRaw);
            AccountHandler.signWithQueryParams(herfRaw,pairs);

            String url = PluginRely.appendURLParam(herfRaw + "&" + UrlParams.buildQuery(pairs,"usr"));

            PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int tag, Object status, Object... message) {
                    switch (tag) {
                        case 0:
                            markTaskShown(false, key);
                            if (taskCallback != null) {
                                taskCallback.onFailure();
                            }
                            break;
                        case 5:
                            markTaskShown(false, key);
                            String response = String.valueOf(status);
                            boolean success = false;
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.optInt("code", -1) == 0) {
                                    success = true;
                                }
                            } catch (Exception e) {
                            }

                            if (success) {
                                // Removing the task from the map on success means later checks for
                                // the same key find nothing, so it cannot be reported again until
                                // it is put back.
                                removeTask(key);
                                onRewardReported(key, coin, time);
                                if (taskCallback != null) {
                                    taskCallback.onFinish();
                                }
                            } else {
                                if (taskCallback != null) {
                                    taskCallback.onFailure();
                                }
                            }
                            break;
                    }
                }
            },null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void onRewardReported(String key, int coin, int time) {
        // Callback after successful report
    }

    /**
     * Saves the current time under the key, which makes isTaskDoneToday return true for it for the
     * rest of that day.
     */
    public void recordTaskTime(String key) {
        if (!TextUtils.isEmpty(key)) {
            SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
        }
    }

    public void setNewUserReadTask(NewUserReadTask task) {
        this.newUserReadTask = task;
    }

    /**
     * Unlike parseNewUsrGiftData(null), a null argument leaves the held data as it is.
     */
    public void setNewUsrGiftData(NewUsrGiftData data) {
        if (data != null) {
            newUsrGiftData = data;
        }
    }

    /**
     * Rebuilds the reminder from the response. It clears it when the data is null or when both the
     * chapter-end and top-right placements were already shown today. today_read_conf_min defaults
     * to 30, which becomes 1800000 ms in getWithdrawReminder, and a missing total_cash becomes
     * NaN.
     */
    protected void updateWithdrawReminder(JSONObject data) {
        if (data == null) {
            LOG.D("chapter_footer", "提现提醒，接口返回为空");
            withdrawReminder = null;
            return;
        }


        long showTimeOnX4_001_000 = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        long showTimeOnX4_001_006 = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);
        long currServerTime = PluginRely.getServerTimeOrPhoneTime();
        if (DATE.isSameDayOfMillis(currServerTime, showTimeOnX4_001_000) && DATE.isSameDayOfMillis(currServerTime, showTimeOnX4_001_006)) {
            LOG.D("chapter_footer", "提现提醒: 泡和章尾今天都已经曝光过了，将数据置位空");
            withdrawReminder = null;
            return;
        }


        String withdrawUrl = data.optString("withdraw_url");
        int retCondition = data.optInt("today_read_conf_min", 30);
        float totalCash = (float) data.optDouble("total_cash");

        withdrawReminder = new WithdrawReminderBean(retCondition, totalCash, withdrawUrl);

    }

    /**
     * getAddToTaskListCount runs first, so a count left from an earlier day is reset and the new
     * count starts at 1. If the timestamp were written first, the stale count would look like
     * today's and be increased.
     */
    public void recordAddToTaskList(String taskKey) {
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + taskKey, getAddToTaskListCount(taskKey) + 1);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + taskKey, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Creates the inner map for a tab the first time it is used. Null tasks are ignored, and a
     * task with the same key replaces the one already stored.
     */
    public void putTaskByType(int tab, ReadGoldTask task) {
        if (task == null) {
            return;
        }
        HashMap<String, ReadGoldTask> map = tasksByType.get(tab);
        if (map == null) {
            map = new HashMap<>();
            tasksByType.put(tab, map);
        }

        map.put(task.getKey(), task);
    }

    /**
     * Stores the task under its own key, replacing any earlier task with that key.
     */
    public void putTask(ReadGoldTask task) {
        if (tasks != null && task != null) {
            tasks.put(task.getKey(), task);
        }
    }

    /**
     * Builds the add-bookshelf popup on its own. It returns null if a popup was already returned
     * since the last clearTaskCache, if the task was done today, is missing, was not created
     * today, or if the call comes from the 5-second no-click path. This method does not call
     * recordTaskTime.
     */
    public ReadTaskPopup getAddBookshelfPopup(long currReadTime_long, boolean from5sNoClick) {
        final boolean returnedTask = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (returnedTask) {
            return null;
        }
        String taskKey = TASK_KEY_ADD_BOOKSHELF;
        if (isTaskDoneToday(taskKey)) {
            return null;
        }

        if (priorityTaskKeys == null) {
            return null;
        }
        if (tasks == null) {
            return null;
        }

        ReadGoldTask task = getTask(taskKey);
        if (task == null) {
            return null;
        }

        boolean isSameDay = isSameDay(task.getCreateTimeStamp());
        if (!isSameDay) {
            return null;
        }

        if (from5sNoClick) {
            return null;
        }
        String title = "";
        String buttonText = "";

        // Chooses the text by what is positive: both coin and prestige, prestige only, or
        // otherwise coin, even when the coin is 0.
        if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
            title = "加入书架可获得" + task.getCoin() + "金币" + task.getPrestigeNum() + "声望";
        } else if (task.getPrestigeNum() > 0) {
            title = "加入书架可获得" + task.getPrestigeNum() + "声望";
        } else {
            title = "加入书架可获得" + task.getCoin() + "金币";
        }
        buttonText = APP.getString(R.string.add_to_bookshelf);
        ReadTaskPopup popup = new ReadTaskPopup.ReadTaskPopupBuilder(taskKey, task)
                .setTitle("新人福利")
                .setDescription(title)
                .setButtonText(buttonText)
                .build();
        // Setting the flag makes every later call here and in getExitDialogPopup return null until
        // clearTaskCache runs.
        if (popup != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return popup;
    }

    /**
     * Walks priorityTaskKeys in order and returns the first popup built. It skips keys done today,
     * missing, or created on another day. A continue inside the switch moves on to the next key.
     * Once a popup is returned, the shared flag blocks any further popups from this method or
     * getAddBookshelfPopup.
     */
    public ReadTaskPopup getExitDialogPopup(long totalTime, long currReadTime_long, boolean from5sNoClick, boolean hasActiveAd) {
        final boolean returnedTask = SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false);
        if (returnedTask) {
            return null;
        }
        ReadTaskPopup popup = null;
        if (priorityTaskKeys == null || tasks == null) {
            return null;
        }
        for (String taskKey : priorityTaskKeys) {
            if (isTaskDoneToday(taskKey)) {
                continue;
            }
            ReadGoldTask task = tasks.get(taskKey);
            if (task == null) {
                continue;
            }
            boolean isSameDay = isSameDay(task.getCreateTimeStamp());
            if (!isSameDay) {
                continue;
            }

            String title;
            String description;
            String buttonText;

            switch (taskKey) {
                case TASK_KEY_ADD_BOOKSHELF:
                    if (from5sNoClick) {
                        continue;
                    }

                    if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                        description = "加入书架可获得" + task.getCoin() + "金币"+ task.getPrestigeNum() + "声望";
                    } else if (task.getPrestigeNum() > 0) {
                        description = "加入书架可获得" + task.getPrestigeNum() + "声望";
                    } else {
                        description = "加入书架可获得" + task.getCoin() + "金币";
                    }
                    title = "新人福利";
                    buttonText = APP.getString(R.string.add_to_bookshelf);
                    popup = new ReadTaskPopup.ReadTaskPopupBuilder(taskKey, task)
                            .setTitle(title)
                            .setDescription(description)
                            .setButtonText(buttonText)
                            .build();
                    break;
                // The reading offer is skipped while an ad is active or when AdUtil forbids ads
                // for seven days.
                case TASK_KEY_READING:
                    if (hasActiveAd) {
                        continue;
                    }
                    if (AdUtil.needForbiddenAdInSevenDays()) {
                        continue;
                    }

                    List<ConfigItem> items = task.getConfigs();
                    if (items == null) {
                        continue;
                    }
                    // Only the first tier whose target in milliseconds is still ahead is
                    // considered. With tiers of 60, 180 and 300 seconds and 100000 ms read, the
                    // 180-second tier gives 80000 ms left, which is 1 minute, and the offer pays
                    // that tier's coins. If the first unmet tier is more than 10 minutes away, no
                    // popup is built.
                    for (ConfigItem item : items) {
                        long target = item.getTime() * 1000L;
                        if (target > currReadTime_long) {
                            long remaining = target - currReadTime_long;
                            int mins = (int) (remaining / (60 * 1000L));
                            // Less than a full minute left rounds down to 0, which is shown as 1
                            // minute.
                            if (mins <= 0) {
                                mins = 1;
                            }
                            if (mins > 10) {
                                break;
                            }
                            int coin = item.getCoin();
                            description = "再阅读" + mins + "分钟，可获得" + coin + "金币";
                            title = "确认退出吗？";
                            popup = new ReadTaskPopup.ReadTaskPopupBuilder(taskKey, task)
                                    .setDescription(description)
                                    .setTitle(title)
                                    .build();
                            break;
                        }
                    }
                    break;
                case TASK_KEY_READING_LAST_REMINDER:
                    // Returns a popup with no title or text only when total time is at most 30
                    // minutes, that is 1800000 ms.
                    if (totalTime <= 30 * 60 * 1000L) {
                        popup = new ReadTaskPopup.ReadTaskPopupBuilder(taskKey, task)
                                .build();
                    }
                    break;
                default:
                    break;
            }
            if (popup != null) {
                break;
            }
        }
        if (popup != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return popup;
    }

    /**
     * Raises the persisted exposure count that getThirtyTaskForChapterEnd compares with
     * chapterEndShowLimit.
     */
    public void increaseThirtyTaskExposeCount() {
        int exposeCount = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", exposeCount + 1);
    }

    /**
     * Returns the thirty-day task for the popup slot only when it exists, is not finished, and the
     * persisted has-show flag is false. This method only reads that flag and does not set it.
     */
    public ThirtyTaskData getThirtyTaskForPopup() {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }

        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示投放关书弹窗");
            }
            return null;
        }

        if (PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
            }
            return null;
        }

        return thirtyTaskData;
    }

    /**
     * Loads thirty-day task data from the "read_page" source. It calls onFailure right away and
     * logs an analytics event when there is no network or both finished flags are set.
     * needPlayAnim clears the cached data first, so the getters return null while the load runs.
     * The loader is created on the first request.
     */
    public void requestThirtyTaskWithCallbacks(boolean needPlayAnim, Runnable onSuccess, Runnable onFailure) {
        if (NetUtil.isNetInvalid()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求失败","", "网络不可用");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        if (isThirtyTaskFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "本地已经标记30日任务 或 拉活任务 都已完成 不需要再次请求了，不发起请求");
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求失败","", "已经完成或者已经获取到非首日任务");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        if (thirtyTaskLoader == null) {
            thirtyTaskLoader = new ThirtyTaskLoader();
        }

        if (needPlayAnim) {
            if (thirtyTaskData != null) {
                thirtyTaskData = null;
            }
        }

        thirtyTaskLoader.load("read_page", (success, t) -> {
            if (success && t != null) {
            thirtyTaskData = t;
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", thirtyTaskData.toString());
            }

            // A finished or improve-active result sets the main flag when isThirtyTask is true and
            // the improve-active flag otherwise. After both flags are set, later requests stop
            // early.
            if (thirtyTaskData.isFinished() || thirtyTaskData.isImproveActive()) {
                markThirtyTaskFinished(thirtyTaskData.isThirtyTask());
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求成功",thirtyTaskData.isFinished() ? "已领取" : "未领取",  "");
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                // A failed or empty load clears the cached data, so the chapter-end and popup
                // getters return null.
                if (thirtyTaskData != null) {
                    thirtyTaskData = null;
                }
                if (onFailure != null) {
                    onFailure.run();
                }
                SensorsDataHelper.trackThirtyTaskPopup("请求失败","", "未获取到有效的30日任务");
            }
        });
    }

    /**
     * Same as requestThirtyTaskWithCallbacks with no failure callback.
     */
    public void requestThirtyTask(boolean needPlayAnim, Runnable onSuccess) {
        requestThirtyTaskWithCallbacks(needPlayAnim, onSuccess, null);
    }

    /**
     * When the current book's flag is set, it writes the time and coin text into the info bar and
     * shows the popup unless the task was recorded today; the listener must be non-null on this
     * path. Otherwise, if the book's done status is ready, it reports after three seconds. Unlike
     * checkNewBookReadTask, that report does not first check that the task is still the one in the
     * map.
     */
    public void showNewBookTaskPopup(TaskPopupListener listener, int fromWhere) {
        ReadGoldTask task = tasks.get(TASK_KEY_NEW_BOOK);
        if (task == null || task.getCurrentBook() == null) {
            return;
        }

        if (task.getCurrentBook().isFlagSet()) {
            JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK, String.format(APP.getString(R.string.read_task_bottom_info), task.getOneBookTime(), task.getOneBookCoin()));
            APP.sendEmptyMessage(210007);
            if (!isTaskDoneToday(task.getKey())) {
                listener.showTaskPopup(task);
            }
        } else if (task.getCurrentBook().isDoStatusReady()) {
            //阅读够了 延迟3s上报
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportTask(task.getKey(), task.getType(), task.getInCrId(), task.getOneBookCoin(), task.getOneBookTime(), "0", fromWhere);
                }
            }, 3000);
        }
    }

    public void saveAnimTime(int animType) {
        //记录一下动效播放成功的日期并绑定一下类型
        String currDateYMD = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        // Only one record is kept, so saving a new type replaces the date for the previous type.
        // The "<date>_<type>" form is what hasAnimPlayedToday splits on.
        SPHelper.getInstance().setString("sp_key_latest_anim_time", currDateYMD + "_" + animType);
    }

    /**
     * Passes this user's name, the book id as a string, and the local milliseconds to
     * ReadTimeRecorder.
     */
    private void uploadBookReadTime(Integer bookId, Long realReadTimeMills) {
        ReadTimeRecorder.getInstance().uploadReadTime(PluginRely.getUserName() , String.valueOf(bookId), realReadTimeMills);
    }

    /**
     * Builds a ReadGoldTask for a recognised task_type and returns null for any other type.
     * Reading, listening, read-depth and series tasks go through fillTaskFromJson. Add-bookshelf,
     * chapter-end recommend and new-book tasks read their own flat fields.
     */
    private ReadGoldTask createTaskFromJson(JSONObject data) {
        ReadGoldTask task = null;
        int taskType = data.optInt("task_type");
        boolean fetchUserGrowthTask = (taskType == TASK_TYPE_TING || taskType == TASK_TYPE_READING);
        if (fetchUserGrowthTask) {
            task = new ReadGoldTask();
            task.setKey(taskType == TASK_TYPE_TING ? TASK_KEY_TING : TASK_KEY_READING);
            task.setShowInsertPage(data.optBoolean("showInsertPage"));
            fillTaskFromJson(data, task, taskType);
        } else if (taskType == TASK_TYPE_READ_DEPTH) {
            task = new ReadGoldTask();
            task.setKey(TASK_KEY_READ_DEPTH);
            task.setOnlyBook(true);
            fillTaskFromJson(data, task, taskType);
        } else if (taskType == TASK_TYPE_ADD_BOOKSHELF) {
            task = new ReadGoldTask();
            task.setKey(TASK_KEY_ADD_BOOKSHELF);
            task.setInCrId(data.optString("id"));
            task.setShowName(data.optString("main_title"));
            task.setContent(data.optString("sub_title"));
            // Uses the same status mapping as reward items in fillTaskFromJson but sets no
            // multiple, so reward_status 2 gives 1 and done_status 2 with reward_status 1 gives 2.
            int item_status = data.optInt("done_status");
            int item_reward_status = data.optInt("reward_status");
            int status = 0;
            if (item_reward_status == 2) { //领取过了
                status = 1;
            } else if (item_status == 2 && item_reward_status == 1) {
                status = 2;
            }
            task.setStatus(status);
            task.setCoin(data.optInt("reward_amount"));
            task.setPrestigeNum(data.optInt("prestigeNum"));
            task.setType(taskType);

        } else if (taskType == TASK_TYPE_CHAPTER_END_RECOMMEND) {
            task = new ReadGoldTask();
            task.setKey(TASK_KEY_CHAPTER_END_RECOMMEND);
            task.setInCrId(data.optString("id"));
            task.setShowName(data.optString("main_title"));
            task.setContent(data.optString("sub_title"));
            task.setStatus(data.optInt("status"));
            task.setCoin(data.optInt("reward_amount"));
            task.setShowNotClickNum(data.optInt("showNotClickNum"));
            task.setCount(data.optInt("count"));
            task.setType(taskType);

            // A malformed extension or taskStatus only prints a stack trace and leaves that field
            // unset; the task is still returned.
            try {
                ReadGoldTaskExtension extension = JSON.parseObject(data.optString("extension"), ReadGoldTaskExtension.class);
                task.setExtension(extension);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ReadGoldTaskStatus status = JSON.parseObject(data.optString("taskStatus"), ReadGoldTaskStatus.class);
                task.setTaskStatus(status);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (taskType == TASK_TYPE_READ_SERIES) {
            task = new ReadGoldTask();
            task.setKey(TASK_KEY_READ_SERIES);
            fillTaskFromJson(data, task, taskType);

        } else if (taskType == TASK_TYPE_NEW_BOOK) {
            task = new ReadGoldTask();
            task.setKey(TASK_KEY_NEW_BOOK);
            task.setType(taskType);
            task.setInCrId(data.optString("id"));
            task.setShowName(data.optString("main_title"));
            task.setContent(data.optString("sub_title"));
            task.setOneBookTime(data.optInt("oneBookTime"));
            task.setOneBookCoin(data.optInt("oneBookCoin"));
            // Without currentBook the task has no progress object, so checkNewBookReadTask,
            // showNewBookTaskPopup and getNewBookTaskIfEligible all do nothing for it.
            JSONObject currentBookObj = data.optJSONObject("currentBook");
            if (currentBookObj != null) {
                ReadBookProgress bookProgress = new ReadBookProgress();
                bookProgress.setFlag(currentBookObj.optInt("flag"));
                bookProgress.setNeedTime(currentBookObj.optInt("needTime"));
                bookProgress.setDoStatus(currentBookObj.optInt("doStatus"));
                task.setCurrentBook(bookProgress);
            }
        }

        // Every recognised task stores its welfare_type and also passes it to WelfareWidgetUtil;
        // unrecognised types skip both steps.
        if (task != null) {
            task.setWelfareType(data.optString("welfare_type"));
            WelfareWidgetUtil.INSTANCE.setWelfarePageConfig(data.optString("welfare_type"));
        }
        return task;
    }


}
