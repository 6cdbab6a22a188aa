/*
 * Holds one process-wide store of reward tasks. fetchTasks clears the caches and the popup flag,
 * then starts a request, and TaskFetchCallback feeds each config entry through parseTask into
 * tasksByKey or the per-book tasksByType. Other methods then query this store to build exit
 * popups, the new-book bottom text and popup, withdraw reminders and 30-day task views.
 * reportTaskReward posts completions and drops a task once the server answers code 0. State lives
 * both in memory and under SPHelper/SPHelperTemp keys: per-task "done today" timestamps, a
 * one-popup flag, per-user daily add counts and 30-day flags, while reportedTaskKeys allows one
 * report per task key in flight.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.R;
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
import com.torbedor.iReader.read.task.dialog.TaskDialogLogger;
import com.torbedor.iReader.task.TaskReporter;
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
 * 阅读任务核心管理器。
 * <p>
 * 从服务端拉取阅读任务列表，维护内存 + 本地缓存，处理阅读时长上报、
 * 任务领取、新人礼包弹窗、30日任务弹窗等逻辑。
 */
public class ReadTaskManager {
    private static final String TAG = "ReadTaskManager";

    /** 奖励已领取 */
    public static final int STATUS_COMPLETED = 1;
    /** 奖励可领取 */
    public static final int STATUS_RECEIVABLE = 2;

    /**
     * Holder idiom: the JVM initializes SingletonHolder, and so builds the single instance, only
     * on the first getInstance call, and class-initialization locking makes that thread-safe
     * without explicit synchronization.
     */
    private static class SingletonHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }

    public static ReadTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Field initializers run before this body, so tasksByKey and reportedTaskKeys already exist
     * when resetTasks clears them; building the instance also writes the SPHelperTemp one-popup
     * flag back to false.
     */
    private ReadTaskManager() {
        resetTasks();
    }

    private NewUsrGiftData newUsrGiftData;
    /**
     * Package-visible so TaskFetchCallback can set it to null directly when a response carries no
     * usable seven-day reading task.
     */
    NewUserReadTask newUserReadTask;
    private WithdrawReminderBean withdrawReminder;
    private ThirtyTaskData thirtyTaskData;
    private String extraTaskKey;

    // ──────── 任务缓存 ────────
    HashMap<String, ReadGoldTask> tasksByKey = new HashMap<>();
    /**
     * Holds tasks that apply to one book only (isOnlyBook), keyed first by book id and then by
     * task key. clearTasks leaves this map alone, so entries stay across fetches until
     * putTypedTask replaces one with the same key.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> tasksByType = new SparseArray<>();
    private HashMap<String, Long> taskTimestamps = new HashMap<>();
    /** 30日任务接口请求器 */
    private TaskRequester requester;
    /** 服务端未返回任务配置时置为 true */
    public volatile boolean tasksLoaded = false;
    // ──────── 阅读退出弹窗优先级队列 ────────
    private ArrayList<String> priorityTaskKeys = new ArrayList<String>() {
        {
            // The order here is the popup priority. getReadExitPopup walks these keys in sequence
            // and stops at the first that yields a popup, so the bookshelf popup beats the exit
            // prompt, which beats the reading-task nudge.
            add("add_bookshelf_task");
            add("show_exit_read_dialog_date");
            add("reading_task");
        }
    };
    private ArrayList<String> extraTaskKeys = new ArrayList<>();
    /** 正在上报中的任务 Key 列表 */
    private ArrayList<String> reportedTaskKeys = new ArrayList<>();

    /**
     * Outcome hook for reportTaskReward and reportSubTask: onFinish only when the server answers
     * code 0, onFailure for a failed request, a non-zero code or a body that cannot be parsed.
     */
    public interface ReadTaskCallback {
        void onFinish();
        void onFailure();
    }

    /** 标记或取消标记上报中的任务（防止重复上报） */
    private void markReported(boolean reported, String taskKey) {
        // Empty keys are never tracked. remove drops one occurrence, and both places that add a
        // key check isReported first, so the list holds each in-flight key at most once.
        if (TextUtils.isEmpty(taskKey)) return;
        if (reportedTaskKeys == null) return;
        if (reported) {
            reportedTaskKeys.add(taskKey);
        } else {
            reportedTaskKeys.remove(taskKey);
        }
    }

    // ═══════════════════════════════════════════════════════
    //  新人红包数据
    // ═══════════════════════════════════════════════════════

    public void setNewUsrGiftData(final NewUsrGiftData newUsrGiftData) {
        // A null argument is ignored, so this setter cannot clear the data; parseNewUsrGift is the
        // path that resets it to null.
        if (newUsrGiftData != null) {
            this.newUsrGiftData = newUsrGiftData;
        }
    }

    /** 获取新人红包数据，并打印调试日志 */
    public NewUsrGiftData getNewUsrGiftData() {
        LOG.D("new_user_gift", "getNewUsrGiftData mNewUsrGiftData:" + newUsrGiftData);
        return newUsrGiftData;
    }

    // ═══════════════════════════════════════════════════════
    //  任务 JSON 解析
    // ═══════════════════════════════════════════════════════

    /**
     * 解析单个任务 JSON，根据 task_type 分发不同解析逻辑。
     * <ul>
     *   <li>1006/1007 — 阅读任务 / 听书任务</li>
     *   <li>14 — 加入书架任务</li>
     *   <li>40 — 新书阅读任务</li>
     *   <li>61 — 系列短剧任务</li>
     *   <li>36 — 章节末尾推荐任务</li>
     *   <li>44 — 阅读深度任务</li>
     * </ul>
     */
    public final ReadGoldTask parseTask(JSONObject task) {
        ReadGoldTask bean = null;
        // optInt yields 0 for a missing or non-numeric task_type, which matches no case, so such
        // entries fall through to the null return below.
        int taskType = task.optInt("task_type");
        switch (taskType) {
            case 14:
                bean = parseBookshelfTask(task, taskType);
                break;
            case 40:
                bean = parseTimingReadTask(task, taskType);
                break;
            case 61:
                bean = parseSeriesTask(task, taskType);
                break;
            case 1006:
            case 1007:
                bean = parseReadGoldTask(task, taskType);
                break;
            case 36:
                bean = parseChapterRecommendTask(task, taskType);
                break;
            case 44:
                bean = parseReadDepthTask(task, taskType);
                break;
        }
        // 未知任务类型不解析
        if (bean == null) {
            return null;
        }
        // welfare_type is copied onto the task and is also handed to WelfareWidgetUtil for every
        // recognized task, so with several tasks in one response those calls happen in config
        // order.
        bean.setWelfareType(task.optString("welfare_type"));
        WelfareWidgetUtil.INSTANCE.setWelfarePageConfig(task.optString("welfare_type"));
        return bean;
    }

    /** 解析阅读 / 听书任务（1006/1007），含 BeforeDawn 字段 */
    private ReadGoldTask parseReadGoldTask(JSONObject task, int taskType) {
        ReadGoldTask readTask = new ReadGoldTask();
        // Type 1007 is stored under "ting_task", and 1006, the only other type routed here, under
        // "reading_task"; the key decides which tasksByKey slot the task later replaces.
        if (taskType == 1007) {
            readTask.setKey("ting_task");
        } else {
            readTask.setKey("reading_task");
        }
        readTask.setShowInsertPage(task.optBoolean("showInsertPage"));
        // Everything else, including id, titles, status, type and the reward tiers, comes from the
        // shared parser.
        parseCommonFields(task, readTask, taskType);
        return readTask;
    }

    /**
     * 解析通用字段（before_dawn、ID、标题、状态、阅读奖励列表）。
     * 供阅读 / 听书任务、阅读深度任务、系列任务共用。
     */
    private void parseCommonFields(JSONObject body, ReadGoldTask task, int taskType) {
        // before_dawn is parsed only when present; a fastjson failure is swallowed, and
        // setBeforeDawn then receives null.
        if (body.has("before_dawn")) {
            String beforeDawnData = body.optString("before_dawn");
            BeforeDawnBean bean = null;
            try {
                bean = JSON.parseObject(beforeDawnData, BeforeDawnBean.class);
            } catch (Throwable ignored) {
                // JSON 解析容错，此处吞掉异常
            }
            // Multipliers below 1 are raised to 1, so a 0.5 from the server is stored as 1.0.
            if (bean != null && bean.rewardMultiple < 1.0f) {
                bean.rewardMultiple = 1.0f;
            }
            task.setBeforeDawn(bean);
        }
        task.setInCrId(body.optString("id"));
        task.setShowName(body.optString("main_title"));
        task.setContent(body.optString("sub_title"));
        task.setStatus(body.optInt("status"));
        task.setType(taskType);
        task.setForceWaitTime(body.optInt("forceWaitTime"));

        // Each reward_list entry becomes one ConfigItem, kept in array order; getReadExitPopup
        // later multiplies read_time by 1000 to compare it with milliseconds.
        JSONArray rewardList = body.optJSONArray("reward_list");
        if (rewardList != null) {
            for (int j = 0; j < rewardList.length(); j++) {
                ConfigItem config = new ConfigItem();
                JSONObject rewardItem = rewardList.optJSONObject(j);
                config.setId(rewardItem.optString("sub_id"));
                config.setTime(rewardItem.optInt("read_time"));
                config.setCoin(rewardItem.optInt("reward_amount"));
                config.setPendantCycleTime(rewardItem.optInt("pendant_cycle_time"));

                int status = STATUS_COMPLETED; // 已领取
                int doneStatus = rewardItem.optInt("done_status");
                int rewardStatus = rewardItem.optInt("reward_status");
                // Server reward_status 2 means claimed and maps to local STATUS_COMPLETED (1), so
                // local and server values differ. done_status 2 with reward_status 1 maps to
                // STATUS_RECEIVABLE (2), with receive_multiple defaulting to 1 when absent.
                // Anything else is 0. Example: done 2 and reward 1 give 2, while done 1 and reward
                // 1 give 0.
                if (rewardStatus != 2) {
                    if (doneStatus == 2 && rewardStatus == 1) {
                        status = STATUS_RECEIVABLE; // 可领取
                        config.setReceiveMultiple(
                                (float) rewardItem.optDouble("receive_multiple", 1));
                    } else {
                        status = 0; // 不可领取
                    }
                }
                config.setStatus(status);
                config.setType(rewardItem.optInt("reward_type"));
                config.setVoiceUrl(rewardItem.optString("voice_url"));
                task.addConfigs(config);
            }
        }
    }

    /** 解析系列短剧任务（61） */
    private ReadGoldTask parseSeriesTask(JSONObject task, int taskType) {
        ReadGoldTask bean = new ReadGoldTask();
        // Series tasks share field parsing with reading tasks; seriesWatchTime is filled later by
        // TaskFetchCallback, not from this JSON.
        bean.setKey("series_reading_task");
        parseCommonFields(task, bean, taskType);
        return bean;
    }

    /** 解析新书阅读任务（40），含 oneBookCoin / oneBookTime / currentBook 进度 */
    private ReadGoldTask parseTimingReadTask(JSONObject task, int taskType) {
        // Unlike the other reward tasks, this one skips parseCommonFields, so status and
        // reward_list are not read; progress comes only from currentBook.
        ReadGoldTask bookMap = new ReadGoldTask();
        bookMap.setKey("new_book_read_task");
        bookMap.setType(taskType);
        bookMap.setInCrId(task.optString("id"));
        bookMap.setShowName(task.optString("main_title"));
        bookMap.setContent(task.optString("sub_title"));
        bookMap.setOneBookTime(task.optInt("oneBookTime"));
        bookMap.setOneBookCoin(task.optInt("oneBookCoin"));
        JSONObject currentBookJson = task.optJSONObject("currentBook");
        // Without currentBook the task is still stored, but hasNewBookTask,
        // getNewBookTaskIfEligible, showNewBookTaskUi and scheduleNewBookUpload all treat it as
        // having no progress to act on.
        if (currentBookJson != null) {
            ReadTaskBookExtension currentBook = new ReadTaskBookExtension();
            currentBook.setFlag(currentBookJson.optInt("flag"));
            currentBook.setNeedTime(currentBookJson.optInt("needTime"));
            currentBook.setDoStatus(currentBookJson.optInt("doStatus"));
            bookMap.setCurrentBook(currentBook);
        }
        return bookMap;
    }

    /** 解析阅读深度任务（44），仅对单本书生效 */
    private ReadGoldTask parseReadDepthTask(JSONObject task, int taskType) {
        ReadGoldTask bookMap = new ReadGoldTask();
        bookMap.setKey("read_depth_task");
        // The onlyBook flag makes TaskFetchCallback store this task in tasksByType under the
        // current book id instead of in tasksByKey.
        bookMap.setOnlyBook(true);
        parseCommonFields(task, bookMap, taskType);
        return bookMap;
    }

    /** 解析章节末尾推荐任务（36），含扩展字段和任务状态 */
    private ReadGoldTask parseChapterRecommendTask(JSONObject task, int taskType) {
        ReadGoldTask bookMap = new ReadGoldTask();
        bookMap.setKey("chapter_end_recommend_book_task");
        bookMap.setInCrId(task.optString("id"));
        bookMap.setShowName(task.optString("main_title"));
        bookMap.setContent(task.optString("sub_title"));
        // Status is taken raw from "status", without the done/reward mapping the other parsers
        // apply, and the coin comes from the top-level reward_amount.
        bookMap.setStatus(task.optInt("status"));
        bookMap.setCoin(task.optInt("reward_amount"));
        bookMap.setShowNotClickNum(task.optInt("showNotClickNum"));
        bookMap.setCount(task.optInt("count"));
        bookMap.setType(taskType);
        // Each embedded JSON string is parsed on its own, so a broken extension does not stop
        // taskStatus from being read; a failure only leaves that field unset.
        try {
            ReadGoldTaskExtension extension = JSON.parseObject(
                    task.optString("extension"), ReadGoldTaskExtension.class);
            bookMap.setExtension(extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ReadGoldTaskStatus taskStatus = JSON.parseObject(
                    task.optString("taskStatus"), ReadGoldTaskStatus.class);
            bookMap.setTaskStatus(taskStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookMap;
    }

    /** 解析加入书架任务（14），含声望值字段 */
    private ReadGoldTask parseBookshelfTask(JSONObject task, int taskType) {
        ReadGoldTask readTask = new ReadGoldTask();
        readTask.setKey("add_bookshelf_task");
        readTask.setInCrId(task.optString("id"));
        readTask.setShowName(task.optString("main_title"));
        readTask.setContent(task.optString("sub_title"));
        int doneStatus = task.optInt("done_status");
        int rewardStatus = task.optInt("reward_status");
        int status = 0;
        // The same mapping as the reward tiers, applied to the task itself. reward_status 2 is
        // tested first, so a claimed task stays STATUS_COMPLETED whatever done_status says.
        if (rewardStatus == 2) {
            status = STATUS_COMPLETED; // 已领取
        } else if (doneStatus == 2 && rewardStatus == 1) {
            status = STATUS_RECEIVABLE; // 可领取
        }
        readTask.setStatus(status);
        readTask.setCoin(task.optInt("reward_amount"));
        // prestigeNum, with the coin, decides which text the bookshelf exit popups show.
        readTask.setPrestigeNum(task.optInt("prestigeNum"));
        readTask.setType(taskType);
        return readTask;
    }

    /** 构造系列任务的测试配置数据 */
    private static JSONArray buildTestTaskConfig() {
        // Builds a one-entry array holding a type 61 task with three reward tiers of 60, 180 and
        // 300 read_time (100, 500 and 700 coins). It is shaped like a config entry, so parseTask
        // and parseCommonFields can read it. A JSONException is rethrown unchecked.
        new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject task = new JSONObject();
        try {
            task.put("id", "250530182046307009");
            task.put("name", "看剧赚金币测试qa");
            task.put("main_title", "");
            task.put("sub_title", "");
            task.put("task_version", 1748600446320L);
            task.put("task_type", 61);
            task.put("done_status", 0);
            task.put("reward_status", 0);
            task.put("reward_amount", 0);
            task.put("reward_type", 0);
            JSONArray rewardList = new JSONArray();
            JSONObject firstReward = new JSONObject();
            firstReward.put("sub_id", "1");
            firstReward.put("reward_type", 2);
            firstReward.put("reward_amount", 100);
            firstReward.put("done_status", 1);
            firstReward.put("reward_status", 1);
            firstReward.put("read_time", 60);
            firstReward.put("read_unit", 0);
            firstReward.put("voice_url", "http://book.img.example/15");
            firstReward.put("done_time", 0);
            firstReward.put("reward_time", 0);
            firstReward.put("extra_reward_gold", 0);
            firstReward.put("pendant_cycle_time", 15);
            rewardList.put(firstReward);
            JSONObject secondReward = new JSONObject();
            secondReward.put("sub_id", "2");
            secondReward.put("reward_type", 2);
            secondReward.put("reward_amount", 500);
            secondReward.put("done_status", 1);
            secondReward.put("reward_status", 1);
            secondReward.put("read_time", 180);
            secondReward.put("read_unit", 0);
            secondReward.put("voice_url", "http://book.img.example/60");
            secondReward.put("done_time", 0);
            secondReward.put("reward_time", 0);
            secondReward.put("extra_reward_gold", 0);
            secondReward.put("pendant_cycle_time", 60);
            rewardList.put(secondReward);
            JSONObject thirdReward = new JSONObject();
            thirdReward.put("sub_id", "3");
            thirdReward.put("reward_type", 2);
            thirdReward.put("reward_amount", 700);
            thirdReward.put("done_status", 1);
            thirdReward.put("reward_status", 1);
            thirdReward.put("read_time", 300);
            thirdReward.put("read_unit", 0);
            thirdReward.put("voice_url", "http://book.img.example/60");
            thirdReward.put("done_time", 0);
            thirdReward.put("reward_time", 0);
            thirdReward.put("extra_reward_gold", 0);
            thirdReward.put("pendant_cycle_time", 60);
            rewardList.put(thirdReward);
            task.put("reward_list", rewardList);
            JSONObject popReportInfo = new JSONObject();
            popReportInfo.put("goldPopType", 0);
            popReportInfo.put("timing_type", 0);
            popReportInfo.put("multiple_status", 1);
            popReportInfo.put("multiple_start_time", 0);
            popReportInfo.put("multiple_end_time", 0);
            task.put("pop_report_info", popReportInfo);
            task.put("welfare_type", "new");
            array.put(task);
            return array;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ═══════════════════════════════════════════════════════
    //  阅读退出弹窗检测
    // ═══════════════════════════════════════════════════════

    /**
     * 按优先级检测阅读退出弹窗（加书架、退出提示、阅读任务），首个满足条件即返回。
     * 返回弹窗后标记本轮已使用弹窗资格。
     */
    public ExitReadPopupData getReadExitPopup(long bookReadTime, long totalRealReadTimeMillis,
                                              boolean isNewUserLogin, boolean isADBModel) {
        // One exit popup per fetch cycle: once any popup is returned, this SPHelperTemp flag is
        // set, and only clearTasks, which runs at construction and on every fetchTasks, resets it.
        // getBookshelfExitPopup shares the same flag.
        boolean hasReturnAll = SPHelperTemp.getInstance().getBoolean(
                "key_return_all_read_task", false);
        if (hasReturnAll) return null;

        ExitReadPopupData result = null;
        if (priorityTaskKeys != null && tasksByKey != null) {
            for (String key : priorityTaskKeys) {
                // A key whose SPHelperTemp timestamp, written by saveTimestamp, falls on today is
                // skipped.
                if (isTaskDoneToday(key)) continue;
                ReadGoldTask task = tasksByKey.get(key);
                if (task == null) continue;
                // 只展示当天创建的任务
                if (!isSameDayAsNow(task.getCreateTimeStamp())) continue;
                switch (key) {
                    case "add_bookshelf_task":
                        // New-user logins get no bookshelf popup; result stays null, so the loop
                        // moves on to the next key.
                        if (!isNewUserLogin) {
                            String prestige = "";
                            // Both rewards are named when both are positive, prestige alone when
                            // only prestige is positive, and otherwise coins. Example: coin 50
                            // with prestige 0 gives the coins-only line, which is also used when
                            // the coin is 0.
                            if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                                prestige = "加入书架可获得" + task.getCoin() + "金币"
                                        + task.getPrestigeNum() + "声望";
                            } else if (task.getPrestigeNum() > 0) {
                                prestige = "加入书架可获得" + task.getPrestigeNum() + "声望";
                            } else {
                                prestige = "加入书架可获得" + task.getCoin() + "金币";
                            }
                            result = new ExitReadPopupData.ExitPopupBuilder(key, task)
                                    .setTitle("新人福利").setContent(prestige)
                                    .setRightBtn(APP.getString(R.string.add_to_bookshelf))
                                    .build();
                        }
                        break;
                    case "show_exit_read_dialog_date":
                        // Shown only when this book's read time is at most 30 minutes (1,800,000
                        // ms); longer sessions skip this prompt.
                        boolean exitDialogShowAfter30min = bookReadTime <= 30 * 60 * 1000;
                        if (exitDialogShowAfter30min) {
                            result = new ExitReadPopupData.ExitPopupBuilder(key, task)
                                    .build();
                        }
                        break;
                    case "reading_task":
                        // Skipped in ADB model and while AdUtil reports the seven-day ad
                        // restriction.
                        if (!isADBModel && !AdUtil.needForbiddenAdInSevenDays()) {
                            List<ConfigItem> confList = task.getConfigs();
                            if (confList != null) {
                                ConfigItem nextItem = null;
                                long minTimeGap = Integer.MAX_VALUE;
                                // Picks the first tier in list order whose need time still lies
                                // ahead. Example: tiers of 60, 180 and 300 with 100,000 ms read:
                                // 60,000 is passed, and 180,000 is chosen with a gap of 80,000 ms.
                                for (ConfigItem configItem : confList) {
                                    long needTime = configItem.getTime() * 1000L;
                                    if (needTime <= totalRealReadTimeMillis) continue;
                                    minTimeGap = needTime - totalRealReadTimeMillis;
                                    nextItem = configItem;
                                    break;
                                }
                                if (nextItem != null) {
                                    int rewardCoins = nextItem.getCoin();
                                    // Whole minutes, rounded down and raised to at least 1.
                                    // Example: a gap of 80,000 ms gives 1, 30,000 ms gives 0 and
                                    // becomes 1, and 700,000 ms gives 11.
                                    int remainTimeMinutes = (int) (minTimeGap / 60_000);
                                    if (remainTimeMinutes <= 0) remainTimeMinutes = 1;
                                    // 只提示 10 分钟内可达成的奖励
                                    if (remainTimeMinutes > 10) break;
                                    String content = "再阅读" + remainTimeMinutes + "分钟，可获得" + rewardCoins + "金币";
                                    result = new ExitReadPopupData.ExitPopupBuilder(key, task).setContent(content)
                                            .setTitle("确认退出吗？")
                                            .build();
                                }
                            }
                        }
                        break;
                }
                // The first key that produced a popup ends the scan.
                if (result != null) {
                    break;
                }
            }
        }
        if (result != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return result;
    }

    // ───────── 阅读任务 UI 通知 ─────────

    /**
     * 显示或更新新书阅读任务的底部提示，并在合适时机触发上报和弹窗。
     * <ul>
     *   <li>flag 为真：更新底部文字，今天未展示过时显示任务弹窗</li>
     *   <li>pending 为真：3 秒后上报</li>
     * </ul>
     */
    public void showNewBookTaskUi(final TaskUiListener listener, final int secondFloorType) {
        // Reads only the cached task, so it shows nothing while a fetch has cleared tasksByKey and
        // not yet refilled it. The listener must be non-null when the popup branch is reached.
        ReadGoldTask task = tasksByKey.get("new_book_read_task");
        if (task != null && task.getCurrentBook() != null) {
            // The two branches exclude each other: a valid doStatus updates the bottom text and
            // may show the popup, a finished book schedules the report, and any other state does
            // nothing.
            if (task.getCurrentBook().isDoStatusValid()) {
                // 更新底部说明文字
                String content = String.format(
                        APP.getString(R.string.read_task_bottom_info),
                        task.getOneBookTime(), task.getOneBookCoin());
                // The text is stored under KEY_NEW_BOOK_TASK, the key scheduleNewBookUpload
                // removes after a successful report, and message 210007 follows each of those
                // changes.
                JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK, content);
                APP.sendEmptyMessage(210007);

                // 今天未展示过时显示弹窗
                if (!isTaskDoneToday(task.getKey())) {
                    listener.showTaskPopup(task);
                }
            } else if (task.getCurrentBook().isFinished()) {
                // 3 秒后延迟上报
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportTask(task.getKey(), task.getType(), task.getInCrId(),
                                task.getOneBookCoin(), task.getOneBookTime(),
                                "0", secondFloorType);
                    }
                }, 3000);
            }
        }
    }

    public void putTask(ReadGoldTask task) {
        // Tasks are keyed by getKey(), so a later task with the same key, such as a second
        // "reading_task", replaces the earlier one.
        if (tasksByKey == null || task == null) {
            return;
        }
        tasksByKey.put(task.getKey(), task);
    }

    /**
     * 拉取最新阅读任务数据：刷新红包数据、清除旧任务缓存后发起网络请求，
     * 结果由 TaskFetchCallback 解析并填充任务数据。
     *
     * @param taskUiListener  数据更新回调
     * @param needShowPop     拉取完成后是否展示新书阅读任务提示
     * @param secondFloorType 书籍 ID，用于按书缓存任务和阅读时长
     * @param taskTypes       任务类型数组
     */
    public void fetchTasks(TaskUiListener taskUiListener,
                           boolean needShowPop, String bookId, int secondFloorType, int... taskTypes) {
        // clearTasks runs before the request, so until the response is parsed getTask returns null
        // and exit popups are allowed again. Each call makes a fresh fetcher and callback, so
        // overlapping fetches write into the same maps.
        RedEnvelopesDataManager.getInstance().loadTactics();
        clearTasks();
        TaskFetcher fetcher = new TaskFetcher();
        // secondFloorType becomes the callback's bookId, which decides whether book read time and
        // per-book tasks are stored.
        TaskFetchCallback callback = new TaskFetchCallback(ReadTaskManager.this,
                taskUiListener, secondFloorType, needShowPop);
        fetcher.fetch(callback, bookId, secondFloorType, taskTypes);
    }

    /** 拉取系列任务、阅读 / 听书任务及 1037 类型任务 */
    public void fetchAllReadTasks(TaskUiListener taskUiListener) {
        // An empty bookId with 0 means no book, so the callback saves no book read time and drops
        // onlyBook tasks.
        fetchTasks(taskUiListener, false, "", 0, 61, 1006, 1007, 1037);
    }

    /** 拉取阅读 / 听书任务和加入书架任务 */
    public void fetchReadAndBookshelfTasks(TaskUiListener taskUiListener, boolean needShowPop,
                                           String bookId, int secondFloorType) {
        fetchTasks(taskUiListener, needShowPop, bookId, secondFloorType, 1006, 1007, 14);
    }

    /** 拉取系列任务 */
    public void fetchSeriesTask(TaskUiListener taskUiListener) {
        fetchTasks(taskUiListener, false, "", 0, 61);
    }

    /**
     * 检查新书阅读任务是否达到上报条件。
     * 如果任务信息还未初始化，什么都不做。
     */
    public void checkReadTasks(long currBookCanReadTime, int secondFloorType, long totalTime) {
        Util.inQuickClick();
        if (tasksByKey != null) {
            // Only the new-book task is checked here; totalTime is compared in milliseconds.
            scheduleNewBookUpload(totalTime, secondFloorType);
        }
    }

    /**
     * 上报任务完成，不处理上报结果。
     *
     * @param taskKey         任务 key
     * @param taskType        任务类型
     * @param taskId          任务 id
     * @param rewardAmount    奖励金币数
     * @param readTime        任务所需阅读时长
     * @param extra           附加参数
     * @param secondFloorType 书籍 ID
     */
    public void reportTask(String taskKey, int taskType, String taskId,
                           int rewardAmount, int readTime, String extra, int secondFloorType) {
        // A null callback means the outcome shows only in the task leaving tasksByKey when the
        // server answers code 0.
        reportTaskReward(taskKey, taskType, taskId, rewardAmount, readTime, extra, secondFloorType, null);
    }

    /**
     * 上报任务完成，上报结果通过 callback 回调。
     *
     * @param taskKey         任务 key
     * @param taskType        任务类型
     * @param taskId          任务 id
     * @param rewardAmount    奖励金币数（大于 0 时上报）
     * @param readTime        任务所需阅读时长
     * @param extra           附加参数
     * @param secondFloorType 书籍 ID
     * @param callback        结果回调，可为 null
     */
    private void reportTaskReward(final String taskKey, final int taskType, final String taskId,
                                  final int rewardAmount, final int readTime, final String extra,
                                  final int secondFloorType, final ReadTaskCallback callback) {
        // A key already in flight returns at once, so a second report of the same task before the
        // first answer is dropped, not queued.
        if (isReported(taskKey)) return;
        markReported(true, taskKey);
        final Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("task_type", String.valueOf(taskType));
        try {
            params.put("id", taskId);
            // reward_amount is omitted when it is zero or negative.
            if (rewardAmount > 0) {
                params.put("reward_amount", String.valueOf(rewardAmount));
            }
            String tURL = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
            // Signing comes after every parameter is set and before the params are encoded into
            // the query string.
            AccountHandler.signWithQueryParams(tURL, params);
            String queryUrl = Util.getUrledParamStr(params, "usr");
            PluginRely.getUrlString(false, PluginRely.appendURLParam(tURL + "&" + queryUrl),
                    new PluginRely.IPluginHttpListener() {
                        @Override
                        public void onHttpEvent(int what, Object obj, Object... args) {
                            // what 5 carries the response body and what 0 a failed request; any
                            // other event is ignored and leaves the in-flight mark in place.
                            switch (what) {
                                case 5:
                                    // The mark is cleared before parsing, so the task can be
                                    // reported again after a non-zero code or a body that is not
                                    // JSON.
                                    markReported(false, taskKey);
                                    String result = String.valueOf(obj);
                                    try {
                                        int jsonCode = new JSONObject(result).optInt("code", -1);
                                        if (jsonCode == 0) {
                                            // Only code 0 removes the task from tasksByKey, so
                                            // later checks such as scheduleNewBookUpload find
                                            // nothing left to report.
                                            removeTask(taskKey);
                                            notifyReportStub(taskKey, rewardAmount, readTime);
                                            if (callback != null) {
                                                callback.onFinish();
                                            }
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }
                                    // A non-zero code and a parse failure both end here as a
                                    // failure.
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    break;
                                case 0:
                                    markReported(false, taskKey);
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, null);
        } catch (Exception exp) {
            LOG.e(exp);
        }
    }

    /**
     * 上报子任务完成（如上滑看剧的一段），结果通过 callback 回调。
     * Unlike reportTaskReward there is no in-flight mark and no task removal, so the same sub
     * task can be reported more than once; reward_amount is sent only when it is positive.
     */
    public void reportSubTask(int taskType, String taskId, String subId, Float coin, final ReadTaskCallback callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("task_type", String.valueOf(taskType));
        params.put("id", taskId);
        params.put("sub_id", subId);
        if (coin > 0) {
            // The Float is unboxed for the test and sent through String.valueOf, so a coin of 100
            // goes out as "100.0".
            params.put("reward_amount", String.valueOf(coin));
        }
        String url = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
        AccountHandler.signWithQueryParams(url, params);
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url + "&" + Util.getUrledParamStr(params, "usr")),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int what, Object obj, Object... args) {
                        // 0：请求失败，5：返回数据; only code 0 counts as done
                        if (callback == null || (what != 0 && what != 5)) {
                            return;
                        }
                        // A what of 0 leaves done false, so a failed request ends in onFailure, as
                        // does a body that cannot be parsed.
                        boolean done = false;
                        try {
                            done = what == 5 && new JSONObject(String.valueOf(obj)).optInt("code", -1) == 0;
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                        if (done) {
                            callback.onFinish();
                        } else {
                            callback.onFailure();
                        }
                    }
                }, null);
    }

    /** 从缓存中移除指定 key 的任务 */
    private void removeTask(String key) {
        // Empty keys are ignored; a missing key is a no-op of HashMap.remove.
        if (TextUtils.isEmpty(key) || tasksByKey == null) return;
        tasksByKey.remove(key);
    }

    /** 上报成功后的处理，当前为空实现 */
    private void notifyReportStub(String taskKey, int rewardAmount, int readTime) {}

    /** 解析浮窗配置 */
    final ReadTaskInfo parseFloatConfig(String fc) {
        // fastjson maps the string straight onto ReadTaskInfo; nothing catches here, so a parse
        // exception propagates out of TaskFetchCallback.onSuccess.
        return JSON.parseObject(fc, ReadTaskInfo.class);
    }

    /** 解析阅读退出弹窗配置 */
    final ReadQuitInfo parseReadQuitInfo(String rqi) {
        return JSON.parseObject(rqi, ReadQuitInfo.class);
    }

    /**
     * 解析提现提醒配置。
     * 包含：今日阅读配置分钟数、总金额、提醒跳转 URL。
     */
    protected void parseWithdrawReminder(JSONObject withdrawWarn) {
        // A missing withdraw_warn clears any earlier reminder, so getWithdrawReminder returns null
        // until a later response brings one.
        if (withdrawWarn == null) {
            LOG.D("chapter_footer", "提现提醒，接口返回为空");
            withdrawReminder = null;
            return;
        }
        long chapterEndShownTime = SPHelper.getInstance().getLong(
                "sp_key_chapterend_withdraw_reminder_time", 0);
        long topRightShownTime = SPHelper.getInstance().getLong(
                "sp_key_righttop_withdraw_reminder_time", 0);
        // If both the chapter-end and top-right spots were already shown today, the data is
        // dropped; the next call re-evaluates from fresh JSON.
        if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), chapterEndShownTime)
                && DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), topRightShownTime)) {
            LOG.D("chapter_footer", "提现提醒: 泡和章尾今天都已经曝光过了，将数据置位空");
            withdrawReminder = null;
            return;
        }
        String jumpUrl = withdrawWarn.optString("withdraw_url");
        // Minutes of reading needed today, 30 when the key is missing; optDouble without a
        // fallback gives NaN when total_cash is absent.
        int minimalReadTime = withdrawWarn.optInt("today_read_conf_min", 30);
        float money = (float) withdrawWarn.optDouble("total_cash");
        withdrawReminder = new WithdrawReminderBean(minimalReadTime, money, jumpUrl);
    }

    /**
     * 解析新人红包配置。
     * 包含：显示位置、最大金额、月度最大金额、跳转 URL、章节值等。
     */
    public void parseNewUsrGift(JSONObject obj) {
        TaskDialogLogger.log("解析参数", "json：" + obj);
        // A null object clears the stored gift, as does any exception while filling the bean.
        if (obj == null) {
            newUsrGiftData = null;
            return;
        }
        try {
            // TaskFetchCallback.handleNewUserGiftResponse reads the same object and builds its own
            // copy for the listener; this bean is the one getNewUsrGiftData returns.
            NewUsrGiftData bean = new NewUsrGiftData();
            bean.setShowPosition(obj.optString("show_position"));
            bean.setMaxCash(obj.optDouble("max_cash"));
            bean.setBookStoreIsShow(obj.optBoolean("bookstore_is_show"));
            bean.setShow(obj.optBoolean("is_show"));
            bean.setMonthMaxCash(obj.optDouble("all_cash"));
            bean.setJumpUrl(obj.optString("redirect_url"));
            bean.setChapterNum(obj.optInt("chapter_val"));
            newUsrGiftData = bean;
        } catch (Exception e) {
            newUsrGiftData = null;
        }
    }

    /** 解析新人阅读任务（7日阅读任务），使用 fastjson 直接解析 */
    public void parseNewUserReadTask(JSONObject obj) {
        // obj must be non-null; TaskFetchCallback checks that before calling and sets the field to
        // null itself otherwise.
        newUserReadTask = JSON.parseObject(obj.toString(), NewUserReadTask.class);
        LOG.I("ReadTaskFetcher", "mNewUserReadTask " + newUserReadTask);
    }

    /** 仅拉取阅读任务（1006） */
    public void fetchReadTask() {
        // A null listener is allowed, since TaskFetchCallback checks it before each use.
        ReadTaskManager.this.fetchTasks(null, false, "", 0, 1006);
    }

    /**
     * 获取新书阅读任务，当天加入次数达到 2 次则不返回
     */
    public ReadGoldTask getNewBookTaskIfEligible(String usrName) {
        // At most two adds per user per day. Example: after two recordAddToTasklist calls today
        // the count is 2, so null is returned until the date changes and the count resets.
        ReadGoldTask task = getTask("new_book_read_task");
        if (task != null && task.getCurrentBook() != null
                && getAddToTasklistCount(usrName) < 2) {
            return task;
        }
        return null;
    }

    /**
     * 检查是否在章尾展示 30 日任务，考虑配置、阅读时长、展示次数等因素
     *
     * @param readDuration 阅读时长（毫秒）
     */
    public ThirtyTaskData getChapterEndThirtyTask(long readDuration) {
        // 本地没有30天任务
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }

        // 如果是已经领取了，也不显示章尾
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示章尾");
            }
            return null;
        }

        // 判断是否满足阅读时长条件
        if (readDuration < thirtyTaskData.chapterEndDayReadTime * 60 * 1000) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr",
                        "不满足阅读时长条件，不展示章尾：" + "当前时长是" + readDuration + "--配置时长："
                                + thirtyTaskData.chapterEndDayReadTime * 60 * 1000);
            }
            return null;
        }
        // This persistent count has no daily reset here and grows only through
        // increaseChapterEndExposeCount, so the chapter-end entry stays hidden while it is at or
        // above chapterEndShowLimit.
        int exposedCount = SPHelper.getInstance()
                .getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);

        if (PluginRely.isDebuggable()) {
            LOG.D("UserThirtyTask_mgr", "30日任务已经曝光次数：" + exposedCount + "---配置次数："
                    + thirtyTaskData.chapterEndShowLimit);
        }

        if (exposedCount >= thirtyTaskData.chapterEndShowLimit) {
            return null;
        }
        return thirtyTaskData;
    }

    /**
     * 获取提现提醒数据，考虑阅读时长、当日是否已展示等因素
     *
     * @param realReadTime 实际阅读时长（毫秒）
     * @param type         类型：1-章尾 2-右上角
     */
    public WithdrawReminderBean getWithdrawReminder(long realReadTime, int type) {
        if (withdrawReminder == null) {
            LOG.D("chapter_footer", "提现提醒：数据为空");
            return null;
        }

        // getLimitTime is in minutes; 30 means realReadTime must reach 1,800,000 ms.
        if (realReadTime < withdrawReminder.getLimitTime() * 60 * 1000L) {
            LOG.D(
                    "chapter_footer",
                    "提现提醒：当前阅读时长" + realReadTime + "，配置的时长限制："
                            + withdrawReminder.getLimitTime() * 60 * 1000);
            return null;
        }

        long time = 0;
        // Types 1 and 2 read separate shown-today stamps. Any other type keeps time at 0, which is
        // not today, so the daily check passes.
        if (type == 1) {
            time = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        } else if (type == 2) {
            time = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);
        }
        if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), time)) {
            LOG.D("chapter_footer", "提现提醒：今日已经显示过了，不再显示");
            return null;
        }

        // Converts to whole minutes with a floor of 1, for example 150,000 ms gives 2 and 20,000
        // ms gives 1. The value is written onto the shared bean, so every later caller sees it
        // until it is overwritten.
        int realtime = Math.max(1, (int) realReadTime / 60 / 1000);
        withdrawReminder.setRealReadTime(realtime);
        return withdrawReminder;
    }

    /** 30 日任务数据 */
    public ThirtyTaskData getThirtyTaskData() {
        // Returns null when no 30-day task was fetched or the last fetch failed; logging happens
        // only in debuggable builds.
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
        }
        return thirtyTaskData;
    }

    /**
     * 获取 30 日任务弹窗数据（已展示过则不重复展示）
     *
     * @return 有效的 30 日任务数据，或 null
     */
    public ThirtyTaskData getThirtyTaskForPopup() {
        // 本地没有30天任务
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "没有30日任务");
            }
            return null;
        }

        // 30天阅读任务已经完成，不展示
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务已经完成，不展示投放关书弹窗");
            }
            return null;
        }

        // 弹窗已展示过就不再弹
        if (PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30日任务弹窗曾经曝光过，不需要再展示");
            }
            return null;
        }
        return thirtyTaskData;
    }

    public ReadGoldTask getTaskByType(int bookId, String typeKey) {
        // Book ids index a SparseArray; a book with no per-book tasks yields null.
        HashMap<String, ReadGoldTask> tasks = tasksByType.get(bookId);
        return tasks == null ? null : tasks.get(typeKey);
    }

    public void putTypedTask(int bookId, ReadGoldTask task) {
        if (task == null) {
            return;
        }
        HashMap<String, ReadGoldTask> tasks = tasksByType.get(bookId);
        // The inner map is created on the first task for a book, and the same task key replaces
        // the earlier entry.
        if (tasks == null) {
            tasks = new HashMap<>();
            tasksByType.put(bookId, tasks);
        }
        tasks.put(task.getKey(), task);
    }


    public ReadGoldTask getTask(String key) {
        // Returns null for any key between clearTasks and the fetch response that refills the map.
        return tasksByKey.get(key);
    }

    public NewUserReadTask getNewUserReadTask() {
        return newUserReadTask;
    }

    public void setNewUserReadTask(NewUserReadTask newUserReadTask) {
        this.newUserReadTask = newUserReadTask;
    }

    private boolean isReported(String taskKey) {
        // Empty keys and a missing list both count as not in flight.
        if (TextUtils.isEmpty(taskKey)) return false;
        if (reportedTaskKeys == null) return false;
        return reportedTaskKeys.contains(taskKey);
    }

    /** 检查任务今天是否已处理过（通过时间戳判断），默认今天未处理 */
    private boolean isTaskDoneToday(String key) {
        if (!TextUtils.isEmpty(key)) {
            // The task key itself is the SPHelperTemp key, as in saveTimestamp; a missing value
            // reads as 0 and is not treated as today.
            long timestamp = SPHelperTemp.getInstance().getLong(key, 0L);
            return isSameDayAsNow(timestamp);
        }
        return false;
    }

    /** 是否存在带当前书进度的新书阅读任务 */
    private boolean hasNewBookTask() {
        ReadGoldTask task = getTask("new_book_read_task");
        return task != null && task.getCurrentBook() != null;
    }

    /** 判断时间戳是否与当前时间在同一天 */
    private boolean isSameDayAsNow(long timestamp) {
        // saveTimestamp writes with the same Util clock that is read here, so writes and checks
        // agree on which day it is.
        long now = Util.getServerTimeOrPhoneTime();
        return DATE.isSameDayOfMillis(timestamp, now);
    }

    /** 记录任务当天已处理的时间戳 */
    public void saveTimestamp(String taskkey) {
        if (TextUtils.isEmpty(taskkey)) return;
        // Writing now under the task key makes isTaskDoneToday true for it until the day changes;
        // for example, after saving "reading_task", getReadExitPopup skips that key for the rest
        // of the day.
        SPHelperTemp.getInstance().setLong(taskkey, Util.getServerTimeOrPhoneTime());
    }

    /** 存储该用户在某书的总阅读时长 */
    final void saveBookReadTime(Integer integer, Long bookReadTime) {
        // Stored through TaskReporter with the current user name and the book id as a string, the
        // same pair getServerBookReadTime queries with.
        TaskReporter.getInstance().report(PluginRely.getUserName(), String.valueOf(integer), bookReadTime);
    }

    /** 读取该用户在某书的服务端阅读时长（秒） */
    public Long getServerBookReadTime(String bookId) {
        return TaskReporter.getInstance().queryReadTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    /** 服务端阅读时长与本次实际阅读时长之和（毫秒） */
    public Long getBookReadTotalTimeMilli(Integer bookId, long realReadTime) {
        // The server value is multiplied by 1000 and added; for example, 120 from the server plus
        // 30,000 ms gives 150,000 ms.
        long serverTime = getServerBookReadTime(String.valueOf(bookId)) * 1000L;
        long totalTime = serverTime + realReadTime;
        LOG.D("ReadTaskManager",
                "getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + totalTime + ",server:" + serverTime
                        + "毫秒,realReadTime:" + realReadTime + "毫秒");
        return totalTime;
    }

    /** 记录动画展示时间，格式：日期_taskType */
    public void saveAnimTime(int taskType) {
        // Overwrites one key, so only the most recent task type is remembered; isAnimShownToday
        // splits this value back on "_".
        String currDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        SPHelper.getInstance().setString("sp_key_latest_anim_time", currDate + "_" + taskType);
    }

    // 构造时清空任务缓存
    private void resetTasks() {
        clearTasks();
    }

    /** 清除所有任务缓存和上报中标记，重置弹窗展示状态 */
    private void clearTasks() {
        // Only the keyed tasks, the in-flight marks and the one-popup flag are reset; tasksByType
        // and the gift, withdraw and 30-day data stay as they are.
        if (tasksByKey != null) {
            tasksByKey.clear();
        }
        if (reportedTaskKeys != null) {
            reportedTaskKeys.clear();
        }
        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }

    /**
     * 检查新书阅读任务的领取时机。
     * 阅读时长超过当前书所需时长时延迟上报，上报成功后移除底部提示。
     */
    private void scheduleNewBookUpload(long totalTime, int secondFloorType) {
        // Runs on each checkReadTasks call, and once a report succeeds the task is removed from
        // tasksByKey, so later calls stop here.
        final ReadGoldTask task = tasksByKey.get("new_book_read_task");
        if (task != null) {
            // The key is marked while the report waits, so calls within those 3 s post nothing.
            if (isReported(task.getKey())) return;
            ReadTaskBookExtension currentBook = task.getCurrentBook();
            if (currentBook != null && currentBook.isDoStatusValid()) {
                // needTime is in minutes and the test is strict; for example, 5 needs totalTime
                // above 300,000 ms.
                if (currentBook.getNeedTime() * 60 * 1000 < totalTime) {
                    markReported(true, task.getKey());
                    // The upload call runs at once, before the delayed report.
                    MineRely.uploadTasks();
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The wait mark is cleared first because reportTaskReward refuses keys
                            // already marked; it then sets its own mark for the request.
                            markReported(false, task.getKey());
                            reportTaskReward(task.getKey(), task.getType(), task.getInCrId(),
                                    task.getOneBookCoin(), task.getOneBookTime(),
                                    "0", secondFloorType, new ReadTaskCallback() {
                                        @Override
                                        public void onFinish() {
                                            // On success the bottom text set by showNewBookTaskUi
                                            // is removed and message 210007 is sent again.
                                            JNIPaintInfobar.removeReplaceText(
                                                    JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                            APP.sendEmptyMessage(210007);
                                        }

                                        @Override
                                        public void onFailure() {
                                        }
                                    });
                        }
                    }, 3000L);
                }
            }
        }
    }

    /**
     * 检查新用户阅读任务的领取时机。逻辑同 scheduleNewBookUpload。
     */
    private void scheduleNewUserReadUpload(long totalTime, int secondFloorType) {
        // Only the first config entry's time is the threshold, compared after multiplying by 1000;
        // for example, 600 needs totalTime above 600,000 ms. No mark is set during the 3 s wait,
        // so each qualifying call posts its own delayed report, and reportTaskReward drops those
        // that arrive while one is in flight.
        final ReadGoldTask task = tasksByKey.get("new_user_reading_task");
        if (task != null) {
            if (isReported(task.getKey())) return;
            List<ConfigItem> configs = task.getConfigs();
            if (configs == null) return;
            ConfigItem configItem = configs.get(0);
            if (configItem == null) return;
            long needTime = configItem.getTime() * 1000L;
            if (needTime < totalTime) {
                MineRely.uploadTasks();
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportTask(task.getKey(), task.getType(), task.getInCrId(),
                                task.getOneBookCoin(), task.getOneBookTime(),
                                "0", secondFloorType);
                    }
                }, 3000L);
            }
        }
    }

    /** 当天加入任务列表次数加一，并记录时间 */
    public void recordAddToTasklist(String key) {
        // The read goes through getAddToTasklistCount, which resets a stale count first. Example:
        // a count of 2 stamped yesterday reads as 0 today and is stored as 1 with a fresh
        // timestamp.
        int count = getAddToTasklistCount(key);
        count++;
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + key, count);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + key,
                Util.getServerTimeOrPhoneTime());
    }

    /** 获取当天加入任务列表的次数，跨天清零 */
    public int getAddToTasklistCount(String usrName) {
        // A timestamp from another day, or none, resets the stored count to 0 before returning.
        if (!isSameDayAsNow(SPHelper.getInstance().getLong(
                "key_add_to_tasklist_timestamp_" + usrName, 0L))) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + usrName, 0);
            return 0;
        }
        return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + usrName, 0);
    }

    /** 章尾 30 日任务曝光次数加一 */
    public void increaseChapterEndExposeCount() {
        // Read and write are separate calls with no locking, so two concurrent increases can store
        // the same value.
        int count = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", count + 1);
    }

    /** 书架退出时的加入书架任务弹窗 */
    public ExitReadPopupData getBookshelfExitPopup(long totalRealReadTimeMillis, boolean isNewUserLogin) {
        boolean hasReturnAll = SPHelperTemp.getInstance().getBoolean(
                "key_return_all_read_task", false);
        // Shares the one-popup flag with getReadExitPopup, so at most one of the two returns a
        // popup per fetch cycle.
        if (hasReturnAll) return null;
        if (isTaskDoneToday("add_bookshelf_task")) return null;

        ExitReadPopupData result = null;
        if (priorityTaskKeys != null && tasksByKey != null) {
            // The same text rules as the bookshelf branch of getReadExitPopup, checked on their
            // own.
            ReadGoldTask task = getTask("add_bookshelf_task");
            if (task != null) {
                // 只展示当天创建的任务
                if (!isSameDayAsNow(task.getCreateTimeStamp())) return null;
                if (!isNewUserLogin) {
                    String prestige = "";
                    if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                        prestige = "加入书架可获得" + task.getCoin() + "金币"
                                + task.getPrestigeNum() + "声望";
                    } else if (task.getPrestigeNum() > 0) {
                        prestige = "加入书架可获得" + task.getPrestigeNum() + "声望";
                    } else {
                        prestige = "加入书架可获得" + task.getCoin() + "金币";
                    }
                    result = new ExitReadPopupData.ExitPopupBuilder("add_bookshelf_task", task)
                            .setTitle("新人福利").setContent(prestige)
                            .setRightBtn(APP.getString(R.string.add_to_bookshelf))
                            .build();
                }
            }
        }
        if (result != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return result;
    }

    /** 判断今天是否已展示过该类型的动画 */
    public boolean isAnimShownToday(int taskType) {
        // Compares against the single value saveAnimTime writes.
        String json = SPHelper.getInstance().getString("sp_key_latest_anim_time", "");
        if (TextUtils.isEmpty(json)) {
            return false; // 空数据一定没展示过
        }
        String[] split = json.split("_");
        // A value without exactly one "_" splits into a length other than 2 and counts as not
        // shown.
        if (split == null || split.length != 2) {
            return false; // 解析失败，认为没展示过
        }
        try {
            String dateStr = split[0];
            String taskTypeStr = split[1];

            String currDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());

            // Both the date and the type must match; for example, type 40 saved today returns true
            // for 40 but false for 36.
            if (TextUtils.isEmpty(taskTypeStr)
                    || !String.valueOf(taskType).equals(taskTypeStr) || TextUtils.isEmpty(dateStr)
                    || !dateStr.equals(currDate)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** 30 日任务和拉活任务是否都已在本地标记完成（均完成时不再请求） */
    private boolean isThirtyTaskAndPullDone() {
        // Requests stop only when both flags are set; either one alone still lets fetchThirtyTask
        // run.
        boolean thirtyTaskDone = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        boolean improveActiveTaskDone = PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false);
        LOG.D("UserThirtyTask_mgr", "30日任务完成状态：" + thirtyTaskDone + "--拉活任务："
                + improveActiveTaskDone);
        return thirtyTaskDone && improveActiveTaskDone;
    }

    /**
     * 本地标记 30 日任务或拉活任务已完成
     */
    public void markThirtyTaskDone(boolean isThirtyTask) {
        // fetchThirtyTask passes isNotSpecialTask here, so true sets the 30-day flag and false the
        // pull-active flag.
        if (isThirtyTask) { //是30日任务
            PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
        } else {
            PluginRely.setSPBoolean("sp_key_usr_improveactive_task_has_finish", true);
        }
    }

    /**
     * 请求 30 日任务数据
     *
     * @param forceRefresh 是否先清除本地已有数据
     * @param onSuccess    成功回调，可为 null
     * @param onFailure    失败回调，可为 null
     */
    public void fetchThirtyTask(boolean forceRefresh, Runnable onSuccess, Runnable onFailure) {
        // Each early exit tracks the reason before running onFailure, and no request is made.
        if (NetUtil.isNetInvalid()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "网络不可用，不发起请求");
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求失败", "", "网络不可用");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }
        if (isThirtyTaskAndPullDone()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr",
                        "本地已经标记30日任务 或 拉活任务 都已完成 不需要再次请求了，不发起请求");
            }
            SensorsDataHelper.trackThirtyTaskPopup("请求失败", "",
                    "已经完成或者已经获取到非首日任务");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }
        // The requester is created lazily and then reused for later calls.
        if (requester == null) {
            requester = new TaskRequester();
        }
        // Clearing before the request makes the getters return null until the answer arrives.
        if (forceRefresh && thirtyTaskData != null) {
            thirtyTaskData = null;
        }
        requester.requestThirtyTask("read_page", (success, data) -> {
            if (success && data != null) {
                this.thirtyTaskData = data;
                if (PluginRely.isDebuggable()) {
                    LOG.D("UserThirtyTask_mgr", data.toString());
                }
                // A finished task, or one whose day threshold is met, is recorded locally so that
                // later fetches can be skipped once both flags are set.
                if (this.thirtyTaskData.isFinished() || this.thirtyTaskData.isDayThresholdMet()) {
                    markThirtyTaskDone(this.thirtyTaskData.isNotSpecialTask());
                }
                SensorsDataHelper.trackThirtyTaskPopup("请求成功",
                        this.thirtyTaskData.isFinished() ? "已领取" : "未领取", "");
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                // Any failure clears the data even without forceRefresh, so a failed refresh hides
                // the 30-day task.
                if (this.thirtyTaskData != null) {
                    this.thirtyTaskData = null;
                }
                if (onFailure != null) {
                    onFailure.run();
                }
                SensorsDataHelper.trackThirtyTaskPopup("请求失败", "",
                        "未获取到有效的30日任务");
            }
        });
    }

    public void fetchThirtyTask(boolean forceRefresh, Runnable onSuccess) {
        // Same as the three-argument form with no failure callback.
        fetchThirtyTask(forceRefresh, onSuccess, null);
    }

    public void reportRecommendBook(final String usrName, String taskId, int type,
                                    String bookId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("taskId", taskId);
        params.put("bookId", bookId);
        params.put("usr", Account.getInstance().getUserName());
        // type is added after signWithHash, so it is not among the params passed to signing.
        AccountHandler.signWithHash(params);
        params.put("type", String.valueOf(type));
        String tURL = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH
                + Util.getUrledParamStr(params, "usr")));
        PluginRely.getUrlString(false, tURL, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object obj, Object... args) {
                // Only a returned body with code 0 counts, and it increments the add count under
                // the usrName argument, while the request's usr comes from Account.
                if (what == 5) {
                    String result = String.valueOf(obj);
                    try {
                        int jsonCode = new JSONObject(result).optInt("code", -1);
                        if (jsonCode == 0) {
                            ReadTaskManager.getInstance().recordAddToTasklist(usrName);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }, null);
    }

}
