/*
 * Single shared store and reporter for reading reward tasks. fetchTasksWithTypes clears the task
 * map and hands a ReadTaskFetchHandler to ReadTaskFetcher. That handler calls parseTask and the
 * other parse methods to fill taskMap (tasks by string key), the per-book map, and the new-user
 * gift, new-user read task and withdraw-reminder fields that the getters later read. doReportTask
 * and reportSubTask send signed reports to URL_GOLD_REPORT; runningTaskKeys stops doReportTask
 * from sending a second report for a key while one is in flight, and a successful doReportTask
 * removes the task from taskMap. Daily rules (shown-today times, per-book add counts, animation
 * and withdraw-reminder dates, thirty-day task flags) are kept in SPHelper, SPHelperTemp and
 * PluginRely preferences and compared with server-or-phone time.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.dj.chamei.R;
import com.dj.chamei.util.ParamEncoder;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.RequestSigner;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.dialog.DialogLog;
import com.torbedor.iReader.task.BookReadTimeStore;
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

public class ReadTaskManager {
    private static final String TAG = "ReadTaskManager";

    /**
     * Holder idiom: the instance is created when getInstance first loads InstanceHolder.
     */
    private static class InstanceHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }

    public static ReadTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Scene values read by getWithdrawReminder; any other value reads no saved time and leaves it
     * at 0.
     */
    public static final int SCENE_READ = 1;
    public static final int SCENE_CHAPTER_END = 2;

    /**
     * Tasks from the latest fetch, keyed by ReadGoldTask.getKey(). clearTasks empties it at each
     * fetch, and a successful doReportTask removes the reported key.
     */
    HashMap<String, ReadGoldTask> taskMap = new HashMap<>();
    /**
     * Book-only tasks, keyed first by bookId and then by task key. clearTasks does not touch it,
     * so entries from earlier fetches stay until the same book and key are written again.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> bookTaskMap = new SparseArray<>();
    private HashMap<String, Long> timestampMap = new HashMap<>();

    /**
     * reset runs after all field initializers, including runningTaskKeys declared further down, so
     * clearTasks finds both lists non-null.
     */
    private ReadTaskManager() {
        reset();
    }

    /**
     * fastjson maps the JSON text onto the class; a parse error is not caught here and reaches the
     * fetch handler.
     */
    final FloatConfig parseFloatConfig(String floatConfig) {
        return JSON.parseObject(floatConfig, FloatConfig.class);
    }

    final ReadQuitInfo parseReadQuitInfo(String readQuitConfig) {
        return JSON.parseObject(readQuitConfig, ReadQuitInfo.class);
    }

    private String currentTaskKey;
    /**
     * Created on the first requestThirtyTask that passes its early checks, then reused.
     */
    private ThirtyTaskFetcher thirtyTaskFetcher;
    /**
     * Result of the last requestThirtyTask. It is cleared on a failed fetch or a forceRefresh and
     * read by the three thirty-day getters.
     */
    private ThirtyTaskData thirtyTaskData;

    /**
     * 检查任务是否正在上报中
     *
     * @param taskKey
     */
    private boolean isTaskRunning(String taskKey) {
        // An empty key never counts as running, which matches setTaskRunning ignoring empty keys.
        if (TextUtils.isEmpty(taskKey)) {
            return false;
        }
        if (runningTaskKeys != null) {
            return runningTaskKeys.contains(taskKey);
        }
        return false;
    }

    /**
     * The order here is the priority in which getReadQuitTip tries tips: bookshelf task, then exit
     * dialog, then reading task. The keys are compile-time constants, so this initializer sees
     * their values although they are declared lower down.
     */
    private ArrayList<String> popupTaskKeys = new ArrayList<String>() {
        {
            add(KEY_ADD_BOOKSHELF_TASK);
            add(KEY_NEW_USER_EXIT_DIALOG_DATE);
            add(KEY_READING_TASK);
        }
    };
    private ArrayList<String> cachedKeys = new ArrayList<>();
    /**
     * Keys with a doReportTask report in flight or waiting out tryShowNewBookTask's 3-second
     * delay.
     */
    private ArrayList<String> runningTaskKeys = new ArrayList<>();

    /**
     * Compares the time saveTaskTime last wrote for this key with server-or-phone time; a key
     * never saved reads as 0.
     */
    private boolean isShownToday(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        long lastSavedTime = SPHelperTemp.getInstance().getLong(key, 0);
        return isSameDay(lastSavedTime);
    }

    private void reset() {
        clearTasks();
    }

    private boolean hasNewBookTask() {
        ReadGoldTask newBookTask = getTask(TASK_TYPE_NEW_BOOK_READ);
        if (newBookTask != null && newBookTask.getCurrentBook() != null) {
            return true;
        }
        return false;
    }

    /**
     * onFinish follows only an HTTP result whose JSON code is 0. onFailure follows a failed
     * request, any other code, or a body that is not JSON.
     */
    public interface TaskCallback {
        void onFailure();

        void onFinish();
    }

    /**
     * 阅读中调用接口，上报各任务
     *
     * @param progress
     * @param bookId
     * @param readTime
     */
    public void onReadProgress(long progress, int bookId, long readTime) {
        Util.inQuickClick();
        if (taskMap != null) {
            // Only the new-book task is checked while reading; readTime is in milliseconds.
            tryShowNewBookTask(readTime, bookId);
        }
    }

    private void tryShowNewBookTask(long readTime, int bookId) {
        final ReadGoldTask task = taskMap.get(TASK_TYPE_NEW_BOOK_READ);
        // do { } while (false) lets each failed check break straight to the end.
        do {
            if (task == null) {
                break;
            }
            if (isTaskRunning(task.getKey())) {
                break;
            }
            CurrentBook currentBook = task.getCurrentBook();
            if (currentBook != null) {
                boolean unDone = currentBook.isUnfinished();
                // needTime is in minutes. For example, needTime 5 gives 300000 ms, so a readTime
                // of 300001 ms starts the report and 300000 does not.
                int waitTimeMs = currentBook.getNeedTime() * 60 * 1000;
                if (unDone && waitTimeMs < readTime) {//提交并展示新书任务数据
                    // Marks the key running for the 3-second delay so further progress calls do
                    // not queue more reports. The mark is cleared just before doReportTask,
                    // because doReportTask returns at once for a running key.
                    setTaskRunning(true, task.getKey());
                    MineRely.uploadTasks();
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTaskRunning(false, task.getKey());
                            // On success doReportTask removes the task from taskMap, so later
                            // progress calls find no task. onFinish then removes the infobar text
                            // and sends message 210007.
                            doReportTask(task.getKey(), task.getType(), task.getInCrId(),
                                    task.getOneBookCoin(), task.getOneBookTime(), "0", bookId, new TaskCallback() {
                                        @Override
                                        public void onFinish() {
                                            JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                            APP.sendEmptyMessage(210007);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                        }
                    }, 3000);
                    break;
                }
            }
        } while (false);
    }

    /**
     * Also resets KEY_RETURN_ALL_READ_TASK, so after each fetch getReadQuitTip and
     * getAddBookshelfTip can return a tip again. bookTaskMap is left as it is.
     */
    private void clearTasks() {
        if (taskMap != null) taskMap.clear();
        if (runningTaskKeys != null) runningTaskKeys.clear();
        SPHelperTemp.getInstance().setBoolean(KEY_RETURN_ALL_READ_TASK, false);
    }


    private void tryShowNewUserReadingTask(long readTime, int bookId) {
        //新人阅读任务上报
        final ReadGoldTask task = taskMap.get(TASK_TYPE_NEW_USER_READING_TASK);
        do {
            if (task == null) {
                break;
            }
            if (isTaskRunning(task.getKey())) {
                break;
            }
            List<ConfigItem> configs = task.getConfigs();
            if (configs == null) {
                break;
            }
            ConfigItem item = configs.get(0);
            if (item == null) {
                return;
            }
            if (item.getTime() * 1000L < readTime) {
                MineRely.uploadTasks();
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportTask(task.getKey(), task.getType(), task.getInCrId(),
                                task.getOneBookCoin(), task.getOneBookTime(), "0", bookId);
                    }
                }, 3000);
            }
        } while (false);
    }

    /**
     * Saves the server total the fetch handler passes in, per user name and book;
     * getBookReadTotalTime reads it back as seconds.
     */
    final void reportBookReadTime(Integer bookId, Long readTime) {
        BookReadTimeStore.getInstance().saveReadTime(PluginRely.getUserName(), String.valueOf(bookId), readTime);
    }


    /**
     * The running mark set below is cleared by the listener on code 0 and on code 5. A success
     * also removes the task from taskMap before the callback runs.
     */
    private void doReportTask(String taskKey, int taskType, String currTaskId, int coin, int time, String subId, int bookId, TaskCallback callback) {
        if (isTaskRunning(taskKey)) {
            return;
        }
        setTaskRunning(true, taskKey);
        Map<String, String> p = new HashMap<>();
        p.put("usr", Account.getInstance().getUserName());
        p.put("task_type", String.valueOf(taskType));
        try {
            p.put("id", currTaskId);
            if (coin > 0) {
                p.put("reward_amount", String.valueOf(coin));
            }
            // p is signed against the URL first, then encoded with ParamEncoder and appended;
            // appendURLParam runs both before and after.
            String url = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
            RequestSigner.signWithUrl(url, p);
            url = PluginRely.appendURLParam(url + "&" + ParamEncoder.encode(p, "usr"));
            PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int code, Object message, Object... extras) {
                    // 0：请求失败，5：返回数据
                    switch (code) {
                        case 0: {
                            setTaskRunning(false, taskKey);
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                        }
                        case 5: {
                            setTaskRunning(false, taskKey);
                            String body = String.valueOf(message);
                            try {
                                JSONObject bodyObj = new JSONObject(body);
                                // A body without code reads as -1 and counts as failure. A body
                                // that is not JSON also falls through the catch to onFailure.
                                int returnCode = bodyObj.optInt("code", -1);
                                if (returnCode == 0) { //接口返回成功
                                    // 移除已上报的任务
                                    removeTask(taskKey);
                                    onTaskPending(taskKey, coin, time);
                                    if (callback != null) {
                                        callback.onFinish();
                                    }
                                    // This break leaves the switch, so the onFailure call below is
                                    // skipped.
                                    break;
                                }
                            } catch (Exception e) {

                            }
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                        }
                    }
                }
            }, null);

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void removeTask(String taskKey) {
        if (!TextUtils.isEmpty(taskKey) && taskMap != null) {
            taskMap.remove(taskKey);
        }
    }

    private void setTaskRunning(boolean isRunning, String currentTaskKey) {
        if (TextUtils.isEmpty(currentTaskKey)) {
            return;
        }
        if (runningTaskKeys != null) {
            if (isRunning) {
                runningTaskKeys.add(currentTaskKey);
            } else {
                runningTaskKeys.remove(currentTaskKey);
            }
        }
    }

    /**
     * 解析阅读类任务的通用字段及档位配置
     */
    private void parseTaskConfig(JSONObject object, ReadGoldTask task, int taskType) {
        // before_dawn is parsed with fastjson. A parse error leaves it null, and a multiple below
        // 1.0 is raised to 1.0 (0.5 becomes 1.0). When the key exists, the task's beforeDawn is
        // set, possibly to null.
        if (object.has("before_dawn")) {
            String beforeDawnJson = object.optString("before_dawn");
            BeforeDawnConfig beforeDawn = null;
            try {
                beforeDawn = JSON.parseObject(beforeDawnJson, BeforeDawnConfig.class);
            } catch (Throwable e) {
                // 解析失败时不设置
            }
            if (beforeDawn != null && beforeDawn.multiple < 1.0F) {
                beforeDawn.multiple = 1.0F;
            }
            task.setBeforeDawn(beforeDawn);
        }
        task.setInCrId(object.optString("id"));
        task.setShowName(object.optString("main_title"));
        task.setContent(object.optString("sub_title"));
        task.setStatus(object.optInt("status"));
        task.setType(taskType);
        task.setForceWaitTime(object.optInt("forceWaitTime"));
        // Each reward_list entry becomes one ConfigItem in array order. getReadQuitTip takes the
        // first item whose read_time, times 1000, is still ahead of the read time, so the order
        // given here decides which tier is hinted.
        JSONArray rewardList = object.optJSONArray("reward_list");
        if (rewardList != null) {
            for (int i = 0; i < rewardList.length(); i++) {
                ConfigItem item = new ConfigItem();
                JSONObject rewardObj = rewardList.optJSONObject(i);
                item.setId(rewardObj.optString("sub_id"));
                item.setTime(rewardObj.optInt("read_time"));
                item.setCoin(rewardObj.optInt("reward_amount"));
                item.setPendantCycleTime(rewardObj.optInt("pendant_cycle_time"));
                int doneStatus = rewardObj.optInt("done_status");
                int rewardStatus = rewardObj.optInt("reward_status");
                // 1：已领取，2：已完成待领取，0：未完成
                int status = 1;
                if (rewardStatus != 2) {
                    if (doneStatus == 2 && rewardStatus == 1) {
                        item.setReceiveMultiple((float) rewardObj.optDouble("receive_multiple", 1.0));
                        status = 2;
                    } else {
                        status = 0;
                    }
                }
                item.setStatus(status);
                item.setType(rewardObj.optInt("reward_type"));
                item.setVoiceUrl(rewardObj.optString("voice_url"));
                task.addConfigs(item);
            }
        }
    }

    /**
     * 根据 task_type 解析任务，不支持的类型返回 null
     */
    final ReadGoldTask parseTask(JSONObject object) {
        // Key choice: TASK_READ_WELFARE → KEY_READING_TASK, TASK_TING_WELFARE → TASK_TYPE_CANGKU,
        // TASK_ADD_BOOKSHELF_SCHEDULE_WELFARE → KEY_ADD_BOOKSHELF_TASK, 36 →
        // TASK_TYPE_CHAPTER_END_RECOMMEND_BOOK, 40 → TASK_TYPE_NEW_BOOK_READ, 44 →
        // TASK_TYPE_READ_DEPTH, TASK_SERIES_WELFARE → SERIES_READING_TASK. Any other type,
        // TASK_COLLECT_COIN_WELFARE among them, returns null.
        int taskType = object.optInt("task_type");
        ReadGoldTask task;
        if (taskType == TASK_READ_WELFARE || taskType == TASK_TING_WELFARE) {
            task = new ReadGoldTask();
            if (taskType == TASK_TING_WELFARE) {
                task.setKey(TASK_TYPE_CANGKU);
            } else {
                task.setKey(KEY_READING_TASK);
            }
            // showInsertPage is read only for the reading and listening types.
            task.setShowInsertPage(object.optBoolean("showInsertPage"));
            parseTaskConfig(object, task, taskType);
        } else if (taskType == TASK_ADD_BOOKSHELF_SCHEDULE_WELFARE) {
            task = new ReadGoldTask();
            task.setKey(KEY_ADD_BOOKSHELF_TASK);
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            int doneStatus = object.optInt("done_status");
            int rewardStatus = object.optInt("reward_status");
            int status;
            // Same status mapping as the reward tiers, read at task level and without
            // receive_multiple.
            if (rewardStatus == 2) {
                status = 1;
            } else if (doneStatus == 2 && rewardStatus == 1) {
                status = 2;
            } else {
                status = 0;
            }
            task.setStatus(status);
            task.setCoin(object.optInt("reward_amount"));
            task.setPrestigeNum(object.optInt("prestigeNum"));
            task.setType(taskType);
        } else if (taskType == 36) {
            task = new ReadGoldTask();
            task.setKey(TASK_TYPE_CHAPTER_END_RECOMMEND_BOOK);
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            task.setStatus(object.optInt("status"));
            task.setCoin(object.optInt("reward_amount"));
            task.setShowNotClickNum(object.optInt("showNotClickNum"));
            task.setCount(object.optInt("count"));
            task.setType(taskType);
            // Errors in extension or taskStatus are printed and leave that field unset; the task
            // is still returned.
            try {
                task.setExtension(JSON.parseObject(object.optString("extension"), ReadGoldTaskExtension.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                task.setTaskStatus(JSON.parseObject(object.optString("taskStatus"), ReadGoldTaskStatus.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskType == 40) {
            task = new ReadGoldTask();
            task.setKey(TASK_TYPE_NEW_BOOK_READ);
            task.setType(taskType);
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            task.setOneBookTime(object.optInt("oneBookTime"));
            task.setOneBookCoin(object.optInt("oneBookCoin"));
            // Without currentBook the task has no CurrentBook, and tryShowNewBookTask,
            // showNewBookTaskPopup and getAddableNewBookTask all do nothing for it.
            JSONObject currentBookJson = object.optJSONObject("currentBook");
            if (currentBookJson != null) {
                CurrentBook currentBook = new CurrentBook();
                currentBook.setFlag(currentBookJson.optInt("flag"));
                currentBook.setNeedTime(currentBookJson.optInt("needTime"));
                currentBook.setDoStatus(currentBookJson.optInt("doStatus"));
                task.setCurrentBook(currentBook);
            }
        } else if (taskType == 44) {
            task = new ReadGoldTask();
            task.setKey(TASK_TYPE_READ_DEPTH);
            // Only this type is marked book-only, which sends it to bookTaskMap in the fetch
            // handler.
            task.setOnlyBook(true);
            parseTaskConfig(object, task, taskType);
        } else if (taskType == TASK_SERIES_WELFARE) {
            task = new ReadGoldTask();
            task.setKey(SERIES_READING_TASK);
            parseTaskConfig(object, task, taskType);
        } else {
            task = null;
        }
        if (task == null) {
            return null;
        }
        // welfare_type is stored on the task and also passed to WelfareWidgetUtil, once per
        // returned task in config order.
        task.setWelfareType(object.optString("welfare_type"));
        WelfareWidgetUtil.INSTANCE.setWelfarePageConfig(object.optString("welfare_type"));
        return task;
    }

    public void fetchNewUserTasks() {
        // With no view, no popup and bookId 0, only manager state is refreshed; book-only tasks
        // and book read time are skipped.
        fetchTasksWithTypes(null, false, "", 0, TASK_READ_WELFARE);
    }

    public void fetchReadTasks(ReadTaskView readTaskView, boolean showPopup, String name, int bookId) {
        // Reading, listening and add-bookshelf tasks for the book being read.
        fetchTasksWithTypes(readTaskView, showPopup, name, bookId, TASK_READ_WELFARE, TASK_TING_WELFARE, TASK_ADD_BOOKSHELF_SCHEDULE_WELFARE);
    }

    public void fetchAllTasks(ReadTaskView readTaskView) {
        // Series, reading, listening and collect-coin types, for no particular book.
        fetchTasksWithTypes(readTaskView, false, "", 0, TASK_SERIES_WELFARE, TASK_READ_WELFARE, TASK_TING_WELFARE, TASK_COLLECT_COIN_WELFARE);
    }

    public void fetchSeriesTasks(ReadTaskView readTaskView) {
        fetchTasksWithTypes(readTaskView, false, "", 0, TASK_SERIES_WELFARE);
    }

    public void fetchTasksWithTypes(ReadTaskView readTaskView, boolean showPopup, String name, int bookId, int... taskTypes) {
        // Both caches are cleared before the request is sent. Until the handler fills them again,
        // or for good if the request fails, the getters see no tasks.
        CashPackManager.getInstance().clearCache();
        clearTasks();
        new ReadTaskFetcher().fetch(new ReadTaskFetchHandler(this, readTaskView, bookId, showPopup), name, bookId, taskTypes);
    }

    /**
     * 获取 30 日任务
     *
     * @return
     */
    public ThirtyTaskData getThirtyTask() {
        // Returns the cached data only when it exists, is not received, and
        // SP_KEY_USR_THIRTY_TASK_HAS_SHOW is unset.
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        if (thirtyTaskData.isReceived()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示投放关书弹窗");
            }
            return null;
        }
        boolean show = PluginRely.getSPBoolean(SP_KEY_USR_THIRTY_TASK_HAS_SHOW, false);
        if (show) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
            }
            return null;
        }
        return thirtyTaskData;
    }

    /**
     * 获取 30 日任务数据，不做展示条件判断
     *
     * @return
     */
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
     * 记录当天展示过的动画
     */
    public void saveAnimShown(int code) {
        // Only one date_code pair is kept: saving code 2 after code 1 on the same day makes
        // isAnimShownToday(1) false.
        String curDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        SPHelper.getInstance().setString(SP_KEY_LATEST_ANIM_TIME, curDate + "_" + code);
    }

    /**
     * 当天是否已经展示过该动画
     *
     * @return
     */
    public boolean isAnimShownToday(int code) {
        String savedDate = SPHelper.getInstance().getString(SP_KEY_LATEST_ANIM_TIME, "");
        if (TextUtils.isEmpty(savedDate)) {
            return false;
        }
        // Expects exactly two parts, the date and the code; any other count returns false.
        String[] split = savedDate.split("_");
        if (split == null || split.length != 2) {
            return false;
        }
        String date;
        String codeValue;
        try {
            date = split[0];
            codeValue = split[1];
            String curDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
            // True only when the stored code matches and the stored date equals today's date
            // string.
            if (!TextUtils.isEmpty(codeValue)
                    && String.valueOf(code).equals(codeValue)
                    && !TextUtils.isEmpty(date)) {
                return date.equals(curDate);
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 章尾，获取 30 日任务配置
     *
     * @return
     */
    public ThirtyTaskData getChapterEndThirtyTask(long realReadTime) {
        // Three gates in order. The cached data must exist and not be received. realReadTime (ms)
        // must reach chapterEndDayReadTime minutes; for example, 10 minutes needs 600000 ms. The
        // stored chapter-end exposure count, raised by increaseChapterEndExposure, must be below
        // chapterEndShowLimit, so a limit of 3 allows counts 0, 1 and 2.
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }
        if (thirtyTaskData.isReceived()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        // 判断阅读时长是否满足
        if (thirtyTaskData.chapterEndDayReadTime * 60 * 1000 > realReadTime) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "不满足阅读时长条件，不展示章尾：当前时长是" + realReadTime + "--配置时长：" + thirtyTaskData.chapterEndDayReadTime * 60 * 1000);
            }
            return null;
        }

        // 判断是否超过次数
        int exposeTempCounts = SPHelper.getInstance().getInt(SP_KEY_USR_THIRTY_TASK_CHAPTEREND_EXPOSECOUNTS, 0);
        if (PluginRely.isDebuggable()) {
            LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + exposeTempCounts + "---配置次数：" + thirtyTaskData.chapterEndShowLimit);
        }

        if (exposeTempCounts >= thirtyTaskData.chapterEndShowLimit) {
            return null;
        }

        return thirtyTaskData;
    }

    /**
     * 本地是否已标记 30 日任务和拉活任务都已完成
     */
    private boolean isAllDailyTasksDone() {
        // In this class both flags are set only through markThirtyTaskFinished.
        boolean thirtTashFinished = PluginRely.getSPBoolean(SP_KEY_USR_THIRTY_TASK_HAS_FINISH, false);
        boolean improveTasksFinished = PluginRely.getSPBoolean(SP_KEY_USR_IMPROVEACTIVE_TASK_HAS_FINISH, false);
        LOG.D("UserThirtyTask_mgr", "30日任务完成状态：" + thirtTashFinished + "--拉活任务：" + improveTasksFinished);
        return thirtTashFinished && improveTasksFinished;
    }

    /**
     * Uses server time when available, else phone time, the same clock saveTaskTime and
     * recordAddToTaskList write with.
     */
    private boolean isSameDay(long time) {
        return DATE.isSameDayOfMillis(time, Util.getServerTimeOrPhoneTime());
    }

    public void requestThirtyTask(boolean forceRefresh, Runnable onSuccess) {
        // Overload with no failure callback.
        requestThirtyTask(forceRefresh, onSuccess, null);
    }

    public void requestThirtyTask(boolean forceRefresh, final Runnable onSuccess, final Runnable onFail) {
        // Each early exit reports to SensorsDataHelper and runs onFail if one is given; onSuccess
        // never runs on these paths.
        if (NetUtil.isNetInvalid()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求失败", "", "网络不可用");
            if (onFail != null) {
                onFail.run();
            }
            return;
        }

        if (isAllDailyTasksDone()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "本地已经标记30日任务 或 拉活任务 都已完成 不需要再次请求了，不发起请求");
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求失败", "", "已经完成或者已经获取到非首日任务");
            if (onFail != null) {
                onFail.run();
            }
            return;
        }

        if (thirtyTaskFetcher == null) {
            thirtyTaskFetcher = new ThirtyTaskFetcher();
        }
        // Dropping the cached data makes the getters return null until the fetch below succeeds.
        if (forceRefresh) {//强制刷新，不从缓存取
            if (thirtyTaskData != null) {
                thirtyTaskData = null;
            }
        }
        // On success the result replaces the cache, and a received or ended task sets the finished
        // flag for its kind, thirty-day or improve-active. Once both flags are set, the
        // isAllDailyTasksDone check stops further requests. Any other result clears the cache.
        thirtyTaskFetcher.fetch("read_page", (success, thirtyTaskData1) -> {
            if (success && thirtyTaskData1 != null) {
                thirtyTaskData = thirtyTaskData1;
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", thirtyTaskData.toString());
                }

                if (thirtyTaskData.isReceived() || thirtyTaskData.isEnded()) {
                    markThirtyTaskFinished(thirtyTaskData.isThirtyTask());
                }

                SensorsDataHelper.trackThirtyTaskPopup("请求成功", thirtyTaskData.isReceived() ? "已领取" : "未领取", "");

                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                if (thirtyTaskData != null) {
                    thirtyTaskData = null;
                }
                if (onFail != null) {
                    onFail.run();
                }
                SensorsDataHelper.trackThirtyTaskPopup("请求失败", "", "未获取到有效的30日任务");
            }
        });
    }

    public void markThirtyTaskFinished(boolean is30Task) {
        if (is30Task) {
            PluginRely.setSPBoolean(SP_KEY_USR_THIRTY_TASK_HAS_FINISH, true);
        } else {
            PluginRely.setSPBoolean(SP_KEY_USR_IMPROVEACTIVE_TASK_HAS_FINISH, true);
        }
    }

    /**
     * 增加30 日任务章尾展示次数
     */
    public void increaseChapterEndExposure() {
        // Read, add one and write back to SPHelper; getChapterEndThirtyTask compares this count
        // with chapterEndShowLimit.
        int exposeTempCounts = SPHelper.getInstance().getInt(SP_KEY_USR_THIRTY_TASK_CHAPTEREND_EXPOSECOUNTS, 0);
        SPHelper.getInstance().setInt(SP_KEY_USR_THIRTY_TASK_CHAPTEREND_EXPOSECOUNTS, ++exposeTempCounts);
    }

    public WithdrawReminderBean getWithdrawReminder(long readTime, int scene) {
        // Needs a parsed reminder, a readTime (ms) of at least getLimitTime minutes (30 minutes is
        // 1800000 ms), and no saved display time for the scene that falls on today.
        if (withdrawReminder == null) {
            LOG.D("chapter_footer", "提现提醒：数据为空");
            return null;
        }

        if (readTime < withdrawReminder.getLimitTime() * 60000L) {
            LOG.D("chapter_footer", "提现提醒：当前阅读时长" + readTime + "，配置的时长限制：" + withdrawReminder.getLimitTime() * 60 * 1000);
            return null;
        }

        long savedTime = 0;
        if (scene == SCENE_READ) {
            savedTime = SPHelper.getInstance().getLong(SP_KEY_CHAPTEREND_WITHDRAW_REMINDER_TIME, 0);
        } else if (scene == SCENE_CHAPTER_END) {
            savedTime = SPHelper.getInstance().getLong(SP_KEY_RIGHTTOP_WITHDRAW_REMINDER_TIME, 0);
        }
        if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), savedTime)) {
            LOG.D("chapter_footer", "提现提醒：今日已经显示过了，不再显示");
            return null;
        }
        // Writes to the shared bean. readTime is given in whole minutes and never below 1, so
        // 2700000 ms gives 45 and 30000 ms gives 1.
        withdrawReminder.setRealReadTime(Math.max(1, (int) readTime / (60 * 1000)));//分钟级别数据
        return withdrawReminder;
    }

    /**
     * A null object, or both display times already falling on today, leaves no reminder. Otherwise
     * a new bean replaces the old one, with today_read_conf_min defaulting to 30 minutes.
     */
    protected void parseWithdrawReminder(JSONObject withdrawJson) {
        if (withdrawJson == null) {
            LOG.D("chapter_footer", "提现提醒，接口返回为空");
            withdrawReminder = null;
            return;
        }

        long savedTimeChapterEnd = SPHelper.getInstance().getLong(SP_KEY_CHAPTEREND_WITHDRAW_REMINDER_TIME, 0);
        long savedTimeRightTop = SPHelper.getInstance().getLong(SP_KEY_RIGHTTOP_WITHDRAW_REMINDER_TIME, 0);
        boolean isSameDayOfMillis1 = DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), savedTimeChapterEnd);
        boolean isSameDayOfMillis2 = DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), savedTimeRightTop);

        if (isSameDayOfMillis1 && isSameDayOfMillis2) {
            LOG.D("chapter_footer", "提现提醒: 泡和章尾今天都已经曝光过了，将数据置位空");
            withdrawReminder = null;
            return;
        }

        String withdrawUrl = withdrawJson.optString("withdraw_url");//提现直达链接
        int todayReadConfMin = withdrawJson.optInt("today_read_conf_min", 30);//今日阅读时长达到多少分钟后显示（分钟单位）
        // optDouble gives NaN when total_cash is missing.
        float totalCash = (float) withdrawJson.optDouble("total_cash");//累计提现多少元
        withdrawReminder = new WithdrawReminderBean(todayReadConfMin, totalCash, withdrawUrl);
    }

    /**
     * Returns the value reportBookReadTime saved for the current user name and this book.
     */
    public Long getServerBookReadTime(String bookId) {
        return BookReadTimeStore.getInstance().getReadTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    public Long getBookReadTotalTime(Integer bookId, long realBookTime) {
        // 服务端时长单位为秒
        long serverTime = getServerBookReadTime(String.valueOf(bookId)) * 1000L;
        // Example: a stored 120 and realBookTime 30000 ms give 120000 + 30000 = 150000 ms.
        long totalTime = serverTime + realBookTime;
        LOG.D(TAG, "getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + totalTime + "," + "server:" + serverTime + "毫秒," + "realReadTime:" + realBookTime + "毫秒");
        return totalTime;
    }

    /**
     * 弃读挽留 tips，本轮生命周期内只返回一次
     *
     * @param sessionReadTime   连续阅读时长
     * @param realReadTime      单书累计阅读时长
     * @param isBookInShelf     是否在书架中
     * @param isAdTemplateAlive ad template 是否还活着
     * @return {@link ReadTaskTip}
     */
    public ReadTaskTip getReadQuitTip(long sessionReadTime, long realReadTime,
                                      boolean isBookInShelf, boolean isAdTemplateAlive) {
        // 本轮生命周期，已返回过某一 tips 的，则不再处理其他 tips 逻辑
        boolean hasReturnRead = SPHelperTemp.getInstance().getBoolean(KEY_RETURN_ALL_READ_TASK, false);
        if (hasReturnRead) {
            return null;
        }

        // popupTaskKeys sets the priority. The first key that is not shown today, has a task
        // created today and yields a tip wins. The flag then blocks every later tip from this
        // method and getAddBookshelfTip until clearTasks resets it at the next fetch.
        ArrayList<String> list = popupTaskKeys;
        if (list != null && taskMap != null) {
            for (String taskKey : list) {
                if (isShownToday(taskKey)) {
                    // 已经弹过弹窗的任务不再展示
                    continue;
                }

                ReadGoldTask readGoldTask = taskMap.get(taskKey);
                // Tasks whose create time is not today are skipped even when present in taskMap.
                if (readGoldTask != null && isSameDay(readGoldTask.getCreateTimeStamp())) {
                    ReadTaskTip readTaskTip = null;
                    // A break inside a case leaves only the switch, so a case that builds no tip
                    // lets the loop try the next key.
                    switch (taskKey) {
                        case KEY_ADD_BOOKSHELF_TASK: {
                            // 已经加书架的不再进行弹出
                            if (isBookInShelf) {
                                break;
                            }

                            String content;
                            // Prestige and coin both positive give the combined text; prestige 0
                            // falls to the coin-only text, even when coin is also 0.
                            if (readGoldTask.getPrestigeNum() > 0 && readGoldTask.getCoin() > 0) {
                                content = "加入书架可获得" + readGoldTask.getCoin() + "金币" + readGoldTask.getPrestigeNum() + "声望";
                            } else if (readGoldTask.getPrestigeNum() > 0) {
                                content = "加入书架可获得" + readGoldTask.getPrestigeNum() + "声望";
                            } else {
                                content = "加入书架可获得" + readGoldTask.getCoin() + "金币";
                            }
                            readTaskTip = new ReadTaskTip.Builder(taskKey, readGoldTask)
                                    .setTitle("新人福利")
                                    .setContent(content)
                                    .setButton(APP.getString(R.string.add_to_bookshelf))
                                    .build();
                            break;
                        }

                        case KEY_NEW_USER_EXIT_DIALOG_DATE: {
                            // 连续阅读超过 30 分钟不再弹出
                            if (sessionReadTime > 30 * 60 * 1000) {
                                break;
                            }
                            readTaskTip = new ReadTaskTip.Builder(taskKey, readGoldTask)
                                    .build();
                            break;
                        }

                        case KEY_READING_TASK: {
                            // The reading-task hint is built only when no ad template is alive and
                            // AdUtil.needForbiddenAdInSevenDays() is false.
                            if (!isAdTemplateAlive && !AdUtil.needForbiddenAdInSevenDays()) {
                                List<ConfigItem> configs = readGoldTask.getConfigs();
                                if (configs == null) {
                                    break;
                                }
                                for (ConfigItem item : configs) {
                                    // 取出下一个未完成的档位
                                    long time = item.getTime() * 1000L;
                                    if (time > realReadTime) {
                                        // read_time is in seconds. Item time 1800 gives 1800000
                                        // ms; with realReadTime 1260000 the gap is 9 minutes and
                                        // the tip says 9, while 1790000 gives gap 0, shown as 1.
                                        // The break below stops at the first tier still ahead, so
                                        // when that tier is more than 10 minutes away no later
                                        // tier is tried.
                                        int gap = (int) ((time - realReadTime) / (1000 * 60));
                                        // 距下一档位不超过 10 分钟时才提示
                                        if (gap <= 10) {
                                            int coin = item.getCoin();
                                            gap = Math.max(1, gap);
                                            String title = "确认退出吗？";
                                            String content = "再阅读" + gap + "分钟，可获得" + coin + "金币";
                                            readTaskTip = new ReadTaskTip.Builder(taskKey, readGoldTask)
                                                    .setContent(content)
                                                    .setTitle(title)
                                                    .build();
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }

                        default:
                            break;
                    }

                    if (readTaskTip != null) {
                        SPHelperTemp.getInstance().setBoolean(KEY_RETURN_ALL_READ_TASK, true);
                        return readTaskTip;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds only the add-bookshelf tip, with the same once-per-fetch flag, shown-today and
     * created-today checks as getReadQuitTip.
     */
    public ReadTaskTip getAddBookshelfTip(long sessionReadTime, boolean isBookInShelf) {
        boolean hasReturnRead = SPHelperTemp.getInstance().getBoolean(KEY_RETURN_ALL_READ_TASK, false);
        if (hasReturnRead) {
            return null;
        }

        if (isShownToday(KEY_ADD_BOOKSHELF_TASK)) {
            // 已经弹过弹窗的任务不再展示
            return null;
        }

        ReadTaskTip readTaskTip = null;
        if (popupTaskKeys != null && taskMap != null) {
            ReadGoldTask readGoldTask = getTask(KEY_ADD_BOOKSHELF_TASK);
            if (readGoldTask != null) {
                // A task created on another day gives no tip and leaves the flag unset.
                if (!isSameDay(readGoldTask.getCreateTimeStamp())) {
                    return null;
                }
                // 已经加书架的不再进行弹出
                if (!isBookInShelf) {
                    String content;
                    if (readGoldTask.getPrestigeNum() > 0 && readGoldTask.getCoin() > 0) {
                        content = "加入书架可获得" + readGoldTask.getCoin() + "金币" + readGoldTask.getPrestigeNum() + "声望";
                    } else if (readGoldTask.getPrestigeNum() > 0) {
                        content = "加入书架可获得" + readGoldTask.getPrestigeNum() + "声望";
                    } else {
                        content = "加入书架可获得" + readGoldTask.getCoin() + "金币";
                    }
                    readTaskTip = new ReadTaskTip.Builder(KEY_ADD_BOOKSHELF_TASK, readGoldTask)
                            .setTitle("新人福利")
                            .setContent(content)
                            .setButton(APP.getString(R.string.add_to_bookshelf))
                            .build();
                }
            }
        }

        if (readTaskTip != null) {
            SPHelperTemp.getInstance().setBoolean(KEY_RETURN_ALL_READ_TASK, true);
        }

        return readTaskTip;
    }

    /**
     * Null when the latest fetch had no task under this key, or when doReportTask has since
     * reported it.
     */
    public ReadGoldTask getTask(String taskKey) {
        return taskMap.get(taskKey);
    }

    public ReadGoldTask getBookTask(int bookId, String key) {
        // Null when no book-only task was ever stored for this book.
        HashMap<String, ReadGoldTask> goldTaskHashMap = bookTaskMap.get(bookId);
        if (goldTaskHashMap == null) {
            return null;
        }
        return goldTaskHashMap.get(key);
    }

    /**
     * 新书任务存在，且当天该书加入任务列表的次数少于两次时返回新书任务
     */
    public ReadGoldTask getAddableNewBookTask(String bookId) {
        ReadGoldTask newBookTask = getTask(TASK_TYPE_NEW_BOOK_READ);
        // The count comes from getAddToTaskListCount and is raised when pushRecommendBook
        // succeeds. At count 2 the task is withheld for that book for the rest of the day.
        if (newBookTask != null && newBookTask.getCurrentBook() != null && getAddToTaskListCount(bookId) < 2) {
            return newBookTask;
        }
        return null;
    }

    /**
     * A task with the same key replaces the previous one; a null task is ignored.
     */
    public void addTask(ReadGoldTask readGoldTask) {
        if (taskMap != null) {
            if (readGoldTask != null) {
                taskMap.put(readGoldTask.getKey(), readGoldTask);
            }
        }
    }

    /**
     * Creates the book's inner map on first use; the same key replaces the earlier task for that
     * book.
     */
    public void addBookTask(int bookId, ReadGoldTask readGoldTask) {
        if (readGoldTask == null) {
            return;
        }
        HashMap<String, ReadGoldTask> goldTaskHashMap = bookTaskMap.get(bookId);
        if (goldTaskHashMap == null) {
            goldTaskHashMap = new HashMap<>();
            bookTaskMap.put(bookId, goldTaskHashMap);
        }
        goldTaskHashMap.put(readGoldTask.getKey(), readGoldTask);
    }

    /**
     * isShownToday reads this time, so once it is saved for a key, popups and tips for that key
     * are skipped for the rest of the day.
     */
    public void saveTaskTime(String key) {
        if (!TextUtils.isEmpty(key)) {
            SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
        }
    }

    /**
     * 上报子任务
     *
     * @param taskType
     * @param taskId
     * @param subId
     * @param coin
     * @param callback
     */
    public void reportSubTask(int taskType, String taskId, String subId, Float coin, TaskCallback callback) {
        // Unlike doReportTask, it has no running-key guard, leaves taskMap alone, and sends
        // sub_id.
        Map<String, String> p = new HashMap<>();
        p.put("usr", Account.getInstance().getUserName());
        p.put("task_type", String.valueOf(taskType));
        try {
            p.put("id", taskId);
            p.put("sub_id", subId);
            // A null coin throws while unboxing inside the try. The exception is logged, no
            // request is sent and no callback runs. String.valueOf on a Float keeps a decimal, so
            // 10 is sent as 10.0.
            if (coin > 0) {
                p.put("reward_amount", String.valueOf(coin));
            }
            String encryptUrl = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
            RequestSigner.signWithUrl(encryptUrl, p);
            String cryptoUrl = PluginRely.appendURLParam(encryptUrl + "&" + ParamEncoder.encode(p, "usr"));
            PluginRely.getUrlString(false, cryptoUrl, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int code, Object message, Object... extras) {
                    // 0：请求失败，5：返回数据
                    switch (code) {
                        case 0: {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                        }
                        case 5: {
                            String body = String.valueOf(message);
                            try {
                                JSONObject bodyObj = new JSONObject(body);
                                int returnCode = bodyObj.optInt("code", -1);
                                if (returnCode == 0) { //接口返回成功
                                    if (callback != null) {
                                        callback.onFinish();
                                    }
                                    break;
                                }
                            } catch (Exception e) {

                            }
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                        }
                    }
                }
            }, null);

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Only a response with code 0 has an effect, the count recorded for this bookId; any other
     * outcome does nothing.
     */
    public void pushRecommendBook(String taskKey, String taskId, int type, String bookId) {
        Map<String, String> p = new HashMap<>();
        p.put("taskId", taskId);
        p.put("bookId", bookId);
        p.put("usr", Account.getInstance().getUserName());
        RequestSigner.sign(p);
        p.put("type", String.valueOf(type));
        String cryptoUrl = PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + ParamEncoder.encode(p, "usr"));
        cryptoUrl = PluginRely.appendURLParam(cryptoUrl);
        PluginRely.getUrlString(false, cryptoUrl, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int code, Object message, Object... extras) {
                // 5：返回数据
                switch (code) {
                    case 5: {
                        String body = String.valueOf(message);
                        try {
                            JSONObject o = new JSONObject(body);
                            int returnCode = o.optInt("code", -1);
                            if (returnCode == 0) { //接口返回成功
                                // The count is kept under bookId, which is the value
                                // getAddableNewBookTask later looks up.
                                ReadTaskManager.getInstance().recordAddToTaskList(bookId);
                            }
                        } catch (JSONException e) {

                        }
                        break;
                    }
                }
            }
        }, null);
    }

    /**
     * @param taskKey     任务的key
     * @param taskType    任务的类型
     * @param currTaskId  任务id
     * @param coin        金币
     * @param time        阅读时长
     * @param subId       阶段任务id
     * @param srcBookId   阅读的书籍id
     */
    public void reportTask(String taskKey, int taskType, String currTaskId, int coin, int time, String subId, int srcBookId) {
        // doReportTask with no callback.
        doReportTask(taskKey, taskType, currTaskId, coin, time, subId, srcBookId, null);
    }

    /**
     * Task types sent to ReadTaskFetcher and matched in parseTask.
     */
    public final static int TASK_READ_WELFARE = 1006;
    public final static int TASK_TING_WELFARE = 1007;
    public final static int TASK_ADD_BOOKSHELF_SCHEDULE_WELFARE = 14;
    public final static int TASK_SERIES_WELFARE = 61;//连续签到阅读
    public final static int TASK_COLLECT_COIN_WELFARE = 1037;



    /**
     * Set by the fetch handler on each fetch, null when the response had no
     * user_new_seven_reading_task object.
     */
    public NewUserReadTask getNewUserReadTask() {
        return newUserReadTask;
    }

    public void setNewUserReadTask(NewUserReadTask newUserReadTask) {
        this.newUserReadTask = newUserReadTask;
    }

    /**
     * fastjson parse errors are not caught here and reach the fetch handler.
     */
    public void parseNewUserReadTask(JSONObject newTaskJson) {
        newUserReadTask = JSON.parseObject(newTaskJson.toString(), NewUserReadTask.class);
        LOG.I("ReadTaskFetcher", "mNewUserReadTask " + newUserReadTask);
    }

    NewUserReadTask newUserReadTask;
    private NewUsrGiftData newUsrGiftData;

    /**
     * Set by parseNewUsrGift at each fetch; null when the last response had no new_user_gift
     * object.
     */
    public NewUsrGiftData getNewUsrGiftData() {
        LOG.D("new_user_gift", "getNewUsrGiftData mNewUsrGiftData:" + newUsrGiftData);
        return newUsrGiftData;
    }

    /**
     * A null argument is ignored, so in this class only parseNewUsrGift can clear the stored data.
     */
    public void setNewUsrGiftData(NewUsrGiftData newUsrGiftData) {
        if (newUsrGiftData != null) {
            this.newUsrGiftData = newUsrGiftData;
        }
    }

    final static String SP_KEY_CHAPTEREND_WITHDRAW_REMINDER_TIME = "sp_key_chapterend_withdraw_reminder_time";
    final static String SP_KEY_RIGHTTOP_WITHDRAW_REMINDER_TIME = "sp_key_righttop_withdraw_reminder_time";
    final static String SP_KEY_USR_THIRTY_TASK_HAS_FINISH = "sp_key_usr_thirty_task_has_finish";
    final static String SP_KEY_USR_IMPROVEACTIVE_TASK_HAS_FINISH = "sp_key_usr_improveactive_task_has_finish";
    final static String SP_KEY_USR_THIRTY_TASK_HAS_SHOW = "sp_key_usr_thirty_task_has_show";
    final static String SP_KEY_USR_THIRTY_TASK_CHAPTEREND_EXPOSECOUNTS = "sp_key_usr_thirty_task_chapterend_exposecounts";
    final static String SP_KEY_LATEST_ANIM_TIME = "sp_key_latest_anim_time";

    private WithdrawReminderBean withdrawReminder;

    /**
     * KEY_RETURN_ALL_READ_TASK is a flag in SPHelperTemp. The task keys below serve both as
     * taskMap keys and as the SPHelperTemp time keys that isShownToday reads.
     */
    final static String KEY_RETURN_ALL_READ_TASK = "key_return_all_read_task";
    final static String KEY_ADD_BOOKSHELF_TASK = "add_bookshelf_task";
    final static String KEY_READING_TASK = "reading_task";
    final static String KEY_NEW_USER_EXIT_DIALOG_DATE = "show_exit_read_dialog_date";
    final static String TASK_TYPE_NEW_BOOK_READ = "new_book_read_task"; //新书阅读
    final static String TASK_TYPE_NEW_USER_READING_TASK = "new_user_reading_task"; //新手阅读任务
    final static String TASK_TYPE_READ_DEPTH = "read_depth_task"; //阅读深度奖励
    final static String TASK_TYPE_CHAPTER_END_RECOMMEND_BOOK = "chapter_end_recommend_book_task";//章末推书
    final static String SERIES_READING_TASK = "series_reading_task";//阅读连续签到任务
    final static String TASK_TYPE_CANGKU = "ting_task";//听书任务

    /**
     * Prefixes with the bookId appended, giving one timestamp and one count per book in SPHelper.
     */
    final static String SP_KEY_TIME_ADD_TO_TASKLIST = "key_add_to_tasklist_timestamp_";//加入任务列表的时间戳
    final static String SP_KEY_COUNT_ADD_TO_TASKLIST = "key_add_to_tasklist_count_";//加入任务列表的次数

    /**
     * 新书任务未完成时展示提示条和任务弹窗，已完成时延迟上报
     */
    public void showNewBookTaskPopup(ReadTaskView readTaskView, int bookId) {
        // Called from GoldNumUpdater on the UI thread after a fetch with showPopup; readTaskView
        // is non-null there.
        final ReadGoldTask newBookTask = taskMap.get(TASK_TYPE_NEW_BOOK_READ);
        if (newBookTask != null) {
            CurrentBook currentBook = newBookTask.getCurrentBook();
            if (currentBook != null) {
                if (currentBook.isUnfinished()) { //未完成
                    //展示上面的提示条
                    JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK, String.format(APP.getString(R.string.read_task_bottom_info), newBookTask.getOneBookTime(), newBookTask.getOneBookCoin()));
                    // Message 210007 follows the infobar text change, as it does in
                    // tryShowNewBookTask's onFinish after the text is removed.
                    APP.sendEmptyMessage(210007);
                    // The popup is skipped when saveTaskTime has stored a time today under the
                    // new-book key; the infobar text is still set.
                    if (!isShownToday(newBookTask.getKey())) {
                        readTaskView.showTaskPopup(newBookTask);
                    }
                } else if (currentBook.isFinished()) {
                    // A finished book is reported after 3 seconds through reportTask, without the
                    // running mark tryShowNewBookTask uses. doReportTask still returns if the key
                    // is already running.
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportTask(newBookTask.getKey(), newBookTask.getType(), newBookTask.getInCrId(),
                                    newBookTask.getOneBookCoin(), newBookTask.getOneBookTime(), "0", bookId);
                        }
                    }, 3000);
                }
            }
        }
    }

    private void onTaskPending(String taskKey, int coin, int time) {

    }

    /**
     * volatile, set true by the fetch handler when the response's config is missing or empty.
     */
    public volatile boolean configEmpty = false;

    /**
     * Keeps a copy that also holds bookstore_is_show and is_show, which the callback data built in
     * the fetch handler does not set. A null object, or any exception while building, clears it.
     */
    public void parseNewUsrGift(JSONObject new_usr_gift_json) {
        DialogLog.log("解析参数", "json：" + new_usr_gift_json);

        if (new_usr_gift_json == null) {
            newUsrGiftData = null;
            return;
        }
        try {
            NewUsrGiftData data = new NewUsrGiftData();
            data.setShowPosition(new_usr_gift_json.optString("show_position"));
            data.setMaxCash(new_usr_gift_json.optDouble("max_cash"));
            data.setBookStoreIsShow(new_usr_gift_json.optBoolean("bookstore_is_show"));
            data.setShow(new_usr_gift_json.optBoolean("is_show"));
            data.setMonthMaxCash(new_usr_gift_json.optDouble("all_cash"));
            data.setJumpUrl(new_usr_gift_json.optString("redirect_url"));
            data.setChapterNum(new_usr_gift_json.optInt("chapter_val"));
            newUsrGiftData = data;
        } catch (Exception e) {
            newUsrGiftData = null;
        }
    }

    /**
     * 当天该书加入任务列表的次数，非当天则清零
     */
    public int getAddToTaskListCount(String bookId) {
        // Reading also writes: when the stored timestamp is not today, the count is reset to 0 in
        // SPHelper. Example: two pushes yesterday left count 2, and today this returns 0 and
        // stores 0.
        long timestamp = SPHelper.getInstance().getLong(SP_KEY_TIME_ADD_TO_TASKLIST + bookId, 0);
        boolean sameDay = isSameDay(timestamp);
        if (!sameDay) {
            SPHelper.getInstance().setInt(SP_KEY_COUNT_ADD_TO_TASKLIST + bookId, 0);
            return 0;
        }
        int count = SPHelper.getInstance().getInt(SP_KEY_COUNT_ADD_TO_TASKLIST + bookId, 0);
        return count;
    }

    /**
     * 记录加入任务列表
     */
    public void recordAddToTaskList(String bookId) {
        // The count is read (reset if from another day), increased by one, then stamped with now.
        // The first push of a day therefore stores count 1 with today's time.
        int count = getAddToTaskListCount(bookId);
        SPHelper.getInstance().setInt(SP_KEY_COUNT_ADD_TO_TASKLIST + bookId, count + 1);
        SPHelper.getInstance().setLong(SP_KEY_TIME_ADD_TO_TASKLIST + bookId, Util.getServerTimeOrPhoneTime());
    }

    private static JSONArray buildTestTasks() {
        JSONObject json = new JSONObject();
        JSONArray allArray = new JSONArray();
        JSONObject task1 = new JSONObject();
        try {
            task1.put("id", "250530182046307009");
            task1.put("name", "看剧赚金币测试abc");
            task1.put("main_title", "");
            task1.put("sub_title", "");
            task1.put("task_version", 1748600446320L);
            task1.put("task_type", 61);
            task1.put("done_status", 0);
            task1.put("reward_status", 0);
            task1.put("reward_amount", 0);
            task1.put("reward_type", 0);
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
            task1.put("reward_list", reward_list);
            JSONObject pop_report_info = new JSONObject();
            pop_report_info.put("goldPopType", 0);
            pop_report_info.put("timing_type", 0);
            pop_report_info.put("multiple_status", 1);
            pop_report_info.put("multiple_start_time", 0);
            pop_report_info.put("multiple_end_time", 0);
            task1.put("pop_report_info", pop_report_info);
            task1.put("welfare_type", "new");
            allArray.put(task1);
            return allArray;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
