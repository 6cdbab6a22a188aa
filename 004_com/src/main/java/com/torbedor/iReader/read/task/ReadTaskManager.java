/*
 * Process-wide singleton that holds the gold tasks and reward side data fetched from the server
 * for the reader. fetchTasks clears the task map and the pending report keys, then
 * ReadTaskManager$FetchCallback writes the parsed response back through the package-level parse
 * and put methods. Reader code then queries the stored state for exit popups, paragraph and
 * chapter end rewards, withdraw reminders and the 30-day task, and the report methods send
 * finished tasks to the server and drop them on success. Once-a-day limits are kept in preference
 * helpers keyed by task key or book id and compared with the time from getServerTimeOrPhoneTime.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.dj.muxiang.R;
import com.dj.muxiang.util.UrlParamBuilder;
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
import com.torbedor.iReader.read.surpriseredpacket.SurpriseRedPacketModel;
import com.torbedor.iReader.read.task.dialog.NewUserGiftDialogLog;
import com.torbedor.iReader.task.ReadTimeStore;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the reading / listening gold tasks fetched from the server and the related popup data.
 */
public class ReadTaskManager {
    private static final String TAG = "ReadTaskManager";


    /**
     * Package-visible so the fetch callback can clear it directly; otherwise replaced whole by
     * parseNewUserReadTask or setNewUserReadTask.
     */
    NewUserReadTask newUserReadTask;
    /**
     * The style numbers that getWithdrawReminder compares against: 1 is the chapter end reminder,
     * 2 the top right reminder.
     */
    public static final int REMINDER_STYLE_CHAPTER_END = 1;
    public static final int REMINDER_STYLE_TOP_RIGHT = 2;


    /**
     * Holder idiom: INSTANCE is created when getInstance first touches the holder class, and class
     * initialisation guarantees this happens once even across threads.
     */
    private static class InstanceHolder {
        private static final ReadTaskManager INSTANCE = new ReadTaskManager();
    }

    public static ReadTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }



    /**
     * Reports the new user reading task once the first reward time has been read.
     */

    private void scheduleNewUserReport(long changeTime, final int bookId) {
        // Returns quietly when no such task is cached or a report for its key is still waiting for
        // a reply.
        final ReadGoldTask task = tasks.get("new_user_reading_task");
        if (task != null) {
            if (isRequesting(task.getKey())) {
                return;
            }
            List<ConfigItem> configItemList = task.getConfigs();
            if (configItemList == null) {
                return;
            }

            // Only the first reward config item decides whether the report is scheduled.
            final ConfigItem configItem = configItemList.get(0);
            if (configItem == null) {
                return;
            }
            // The item time is in seconds and changeTime in milliseconds, so for example a time of
            // 60 schedules the report once changeTime passes 60000.
            if (configItem.getTime() * 1000L < changeTime) {
                MineRely.uploadTasks();
                // uploadTasks runs at once and the report follows 3 s later on the current
                // handler, with no completion listener.
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportGoldTaskDefault(task.getKey(), task.getType(), task.getInCrId(), task.getOneBookCoin(), task.getOneBookTime(), "0", bookId);
                    }
                }, 3 * 1000L);
            }
        }
    }

    /**
     * Reports the new book reading task once the required reading time (in minutes) has passed.
     */
    private void scheduleNewBookReport(long changeTime, final int bookId) {
        // Same flow as the new user report, but gated on the current book's needed minutes and
        // followed by an info bar update on success.
        final ReadGoldTask task = tasks.get("new_book_read_task");
        if (task != null) {
            if (isRequesting(task.getKey())) {
                return;
            }
            // Without a current book extension, or with a do status that is not valid, nothing is
            // scheduled.
            final ReadTaskBookExtension currentBook = task.getCurrentBook();
            if (currentBook == null || !currentBook.isDoStatusValid()) {
                return;
            }
            // needTime is in minutes: needTime 5 gives 5 * 60 * 1000 = 300000 ms, so the report is
            // posted once more than 300000 ms have been read. Each qualifying call posts another
            // delayed report until the task is removed or replaced.
            if (currentBook.getNeedTime() * 60 * 1000 < changeTime) {
                // uploadTasks() is called at once and the report is posted 3 s later. isRequesting
                // is checked again inside reportGoldTask when the delayed report runs, and a task
                // that a report already removed is not reported again.
                MineRely.uploadTasks();
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The identity check drops the report when, during the 3 s delay, a new
                        // fetch replaced the cached task or a successful report removed it.
                        if (tasks.get("new_book_read_task") != task) {
                            return;
                        }
                        reportGoldTask(task.getKey(), task.getType(), task.getInCrId(), task.getOneBookCoin(), task.getOneBookTime(), "0", bookId, new ReportListener() {
                            @Override
                            public void onFinish() {
                                // On success the new book replace text is removed from the info
                                // bar and message 210007 is sent, the same message
                                // showNewBookPopup sends after setting that text.
                                JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK);
                                APP.sendEmptyMessage(210007);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                }, 3 * 1000L);

            }
        }
    }


    /**
     * Clears the cached tasks and requests the given task types from the server.
     *
     * @param callback       receives the parsed results
     * @param refreshGoldNum whether the new book popup may be shown after loading
     * @param from           request source
     * @param bookId         current book id, 0 when not reading a book
     * @param taskType       requested task types
     */
    public void fetchTasks(final ReadGoldTaskListener callback, final boolean refreshGoldNum, String from, int bookId, final int... taskType) {
        // The helper's createBook runs before the cache is cleared. From here until the callback
        // fills the map, getTask returns null for every key and key_return_all_read_task is false.
        ReadTaskHelper.getInstance().createBook();
        clearTaskCache();
        // One taskType array decides both what is requested and, through the callback, whether
        // chapter end data is parsed (type 1020).
        new CoinTaskFetcher().fetch(new ReadTaskManager$FetchCallback(this, callback, bookId, taskType, refreshGoldNum), from, bookId, taskType);
    }


    public void fetchTasksWithDefaults(ReadGoldTaskListener callback, boolean refreshGoldNum, String from, int bookId) {
        // Requests the types that parseTask turns into reading_task (1006), ting_task (1007) and
        // add_bookshelf_task (14).
        fetchTasks(callback, refreshGoldNum, from, bookId, 1006, 1007, 14);
    }


    public ReadGoldTask getTask(String key) {
        return tasks.get(key);
    }

    /**
     * Per-book lookup for book-only tasks; null when the book has no map or the key is absent.
     */
    public ReadGoldTask getTaskByType(int bookId, String key) {
        HashMap<String, ReadGoldTask> tasks = tasksByType.get(bookId);
        return tasks == null ? null : tasks.get(key);
    }

    /**
     * Creates the book's inner map on first use; a task with the same key replaces the earlier
     * one. clearTaskCache does not empty these maps.
     */
    public void putTaskByType(int bookId, ReadGoldTask task) {
        if (task == null) {
            return;
        }
        HashMap<String, ReadGoldTask> tasks = tasksByType.get(bookId);
        if (tasks == null) {
            tasks = new HashMap<>();
            tasksByType.put(bookId, tasks);
        }
        tasks.put(task.getKey(), task);
    }

    /**
     * A null task is ignored; the key comes from the task itself.
     */
    public void putTask(ReadGoldTask task) {
        if (tasks != null && task != null) {
            tasks.put(task.getKey(), task);
        }
    }

    /**
     * Same report without a completion listener, so success and failure only change the task map
     * and the pending keys.
     */
    public void reportGoldTaskDefault(final String key, int type, final String inCrId, final int coin, final int time, String need, int bookId) {
        reportGoldTask(key, type, inCrId, coin, time, need, bookId, null);
    }

    /**
     * Sends one task completion to the gold report URL and removes the task from the shared map
     * when the server answers with code 0.
     */
    private void reportGoldTask(final String key, int type, final String inCrId, final int coin, final int time, String need, int bookId, final ReportListener listener) {
        // A second call for the same key returns here while a report is waiting, because the key
        // is marked before the request and cleared only on event 0 or 5.
        if (isRequesting(key)) {
            return;
        }
        markRequesting(true, key);
        Map<String, String> maps = new HashMap<>();
        // The parameters are usr, task_type, id and, only when coin > 0, reward_amount; the map
        // goes with the base URL to signWithQueryParams before the query is built from it.
        maps.put("usr", Account.getInstance().getUserName());
        maps.put("task_type", String.valueOf(type));
        try {
            maps.put("id", inCrId);
            if (coin > 0) {
                maps.put("reward_amount", String.valueOf(coin));
            }

            String baseUrl = PluginRely.appendURLParam(URL.URL_GOLD_REPORT);
            AccountHandler.signWithQueryParams(baseUrl, maps);
            String query = UrlParamBuilder.buildQuery(maps, "usr");
            String url = PluginRely.appendURLParam(baseUrl + "&" + query);

            PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int eventIndex, Object obj, Object... objects) {
                    // Event 0 is handled as a failed request: the pending mark is cleared and the
                    // listener gets onFailure. Event indexes other than 0 and 5 are ignored and
                    // leave the mark as it is.
                    if (eventIndex == 0) {
                        markRequesting(false, key);
                        if (listener != null) {
                            listener.onFailure();
                        }
                        return;
                    }
                    if (eventIndex == 5) {
                        // The mark is cleared before the body is read, so whatever the body says
                        // the key can be reported again.
                        markRequesting(false, key);
                        String body = String.valueOf(obj);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            // Only code 0 is success. The task leaves the map, so exit popups and
                            // delayed reports stop seeing it. A missing code defaults to -1, and a
                            // body that is not JSON falls through to onFailure like any other
                            // code.
                            if (code == 0) {
                                removeTask(key);
                                onReportResult(key, coin, time);
                                if (listener != null) {
                                    listener.onFinish();
                                }
                                return;
                            }

                        } catch (Exception e) {
                            // treated as a failed report below
                        }
                        if (listener != null) {
                            listener.onFailure();
                        }

                    }
                }
            }, null);


        } catch (Exception e) {
            // Errors while building or sending the request are only logged; no listener method is
            // called for them.
            LOG.e(e);
        }
    }

    private void onReportResult(String key, int coin, int time) {

    }

    /**
     * onFinish follows a code 0 reply; onFailure follows a failed request, a non-zero code or a
     * body that cannot be parsed.
     */
    private interface ReportListener {
        void onFailure();

        void onFinish();

    }

    /**
     * Parses one entry of the task config list; unsupported task types return null.
     */
    final ReadGoldTask parseTask(JSONObject object) {
        ReadGoldTask task = null;
        // optInt gives 0 for a missing task_type, which matches no branch, so the entry yields
        // null.
        final int taskType = object.optInt("task_type");
        // 1006 and 1007 share one parser and differ only in the key; both read showInsertPage.
        if (taskType == 1006 || taskType == 1007) {
            task = new ReadGoldTask();
            if (taskType == 1007) {
                task.setKey("ting_task");
            } else {
                task.setKey("reading_task");
            }
            boolean showInsertPage = object.optBoolean("showInsertPage");
            task.setShowInsertPage(showInsertPage);
            parseCommonTaskFields(object, task, taskType);
        } else if (taskType == 14) {
            task = new ReadGoldTask();
            task.setKey("add_bookshelf_task");
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            int done_status = object.optInt("done_status");
            int reward_status = object.optInt("reward_status");

            // Same status mapping as reward items: reward_status 2 gives 1, done_status 2 with
            // reward_status 1 gives 2, anything else gives 0. For example done 2 with reward 2
            // gives 1, because the reward check comes first.
            if (reward_status == 2) {
                task.setStatus(1);
            } else if (done_status == 2 && reward_status == 1) {
                task.setStatus(2);
            } else {
                task.setStatus(0);
            }
            task.setCoin(object.optInt("reward_amount"));
            task.setPrestigeNum(object.optInt("prestigeNum"));
            task.setType(taskType);
        } else if (taskType == 40) {
            task = new ReadGoldTask();
            task.setKey("new_book_read_task");
            task.setType(taskType);
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            task.setOneBookTime(object.optInt("oneBookTime"));
            task.setOneBookCoin(object.optInt("oneBookCoin"));
            // Without currentBook the task is still stored, but the scheduling, popup and
            // getNewBookTaskIfReady methods skip it.
            JSONObject currBookObject = object.optJSONObject("currentBook");
            if (currBookObject != null) {
                ReadTaskBookExtension currentBook = new ReadTaskBookExtension();
                currentBook.setFlag(currBookObject.optInt("flag"));
                currentBook.setNeedTime(currBookObject.optInt("needTime"));
                currentBook.setDoStatus(currBookObject.optInt("doStatus"));
                task.setCurrentBook(currentBook);
            }
        } else if (taskType == 36) {
            task = new ReadGoldTask();
            task.setKey("chapter_end_recommend_book_task");
            task.setInCrId(object.optString("id"));
            task.setShowName(object.optString("main_title"));
            task.setContent(object.optString("sub_title"));
            task.setStatus(object.optInt("status"));
            task.setCoin(object.optInt("reward_amount"));
            task.setShowNotClickNum(object.optInt("showNotClickNum"));
            task.setCount(object.optInt("count"));
            task.setType(taskType);
            // extension and taskStatus are bound separately, so a failure in one leaves only that
            // field unset.
            try {
                String extensionStr = object.optString("extension");
                ReadGoldTaskExtension extension = JSON.parseObject(extensionStr, ReadGoldTaskExtension.class);
                task.setExtension(extension);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String recommendBookRecord = object.optString("taskStatus");
                ReadGoldTaskStatus taskStatus = JSON.parseObject(recommendBookRecord, ReadGoldTaskStatus.class);
                task.setTaskStatus(taskStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskType == 44) {
            // This is the only branch that marks a task book-only, which sends it to the per-book
            // map in the fetch callback.
            task = new ReadGoldTask();
            task.setKey("read_depth_task");
            task.setOnlyBook(true);
            parseCommonTaskFields(object, task, taskType);

        } else if (taskType == 61) {
            task = new ReadGoldTask();
            task.setKey("series_reading_task");

            parseCommonTaskFields(object, task, taskType);
        }

        // The task gets welfare_type only when one was built, but WelfareWidgetUtil receives it
        // for every entry, including unsupported types.
        if (task != null) {
            task.setWelfareType(object.optString("welfare_type"));
        }
        WelfareWidgetUtil.INSTANCE.setWelfarePageConfig(object.optString("welfare_type"));

        return task;
    }

    private void parseCommonTaskFields(JSONObject object, ReadGoldTask task, int taskType) {
        // When before_dawn is absent, setBeforeDawn is not called at all. When present, a parse
        // error stores null and a multiple below 1.0 is raised, so 0.5 becomes 1.0.
        if (object.has("before_dawn")) {
            String beforeTaskStr = object.optString("before_dawn");
            BeforeDawnBean bean = null;
            try {
                bean = JSON.parseObject(beforeTaskStr, BeforeDawnBean.class);
            } catch (Throwable e) {
                bean = null;
            }
            if (bean != null && bean.rewardMultiple < 1.0f) {// the multiple is never below 1
                bean.rewardMultiple = 1.0f;
            }
            task.setBeforeDawn(bean);
        }
        task.setInCrId(object.optString("id"));
        task.setShowName(object.optString("main_title"));
        task.setContent(object.optString("sub_title"));
        task.setStatus(object.optInt("status"));
        task.setType(taskType);
        task.setForceWaitTime(object.optInt("forceWaitTime"));
        // Each reward_list entry becomes a ConfigItem in list order. read_time is in seconds, as
        // the * 1000L in the scheduling and popup code shows.
        JSONArray array = object.optJSONArray("reward_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ConfigItem configItem = new ConfigItem();

                JSONObject temp = array.optJSONObject(i);
                configItem.setId(temp.optString("sub_id"));
                configItem.setTime(temp.optInt("read_time"));
                configItem.setCoin(temp.optInt("reward_amount"));
                configItem.setPendantCycleTime(temp.optInt("pendant_cycle_time"));

                int done_status = temp.optInt("done_status");
                int reward_status = temp.optInt("reward_status");
                if (reward_status == 2) {// received
                    configItem.setStatus(1);
                } else if (done_status == 2 && reward_status == 1) {// done, not yet received
                    configItem.setStatus(2);
                    // The multiple is read only for this state and defaults to 1 when missing.
                    configItem.setReceiveMultiple((float) temp.optDouble("receive_multiple", 1));
                } else {
                    configItem.setStatus(0);
                }

                configItem.setType(temp.optInt("reward_type"));
                configItem.setVoiceUrl(temp.optString("voice_url"));

                task.addConfigs(configItem);
            }
        }
    }

    /**
     * Builds a one-entry config array for task type 61 with three reward items, in the shape
     * parseTask and parseCommonTaskFields read.
     */
    private static JSONArray createTestTaskJson() {
        JSONObject result = new JSONObject();
        JSONArray obtain = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("id", "250530182046307009");
            object.put("name", "\u770b\u5267\u8d5a\u91d1\u5e01\u6d4b\u8bd5qa");
            object.put("main_title", "");
            object.put("sub_title", "");
            object.put("task_version", 1748600446320L);
            object.put("task_type", 61);
            object.put("done_status", 0);
            object.put("reward_status", 0);
            object.put("reward_amount", 0);
            object.put("reward_type", 0);
            JSONArray reward_list = new JSONArray();
            JSONObject rewardItem1 = new JSONObject();
            rewardItem1.put("sub_id", "1");
            rewardItem1.put("reward_type", 2);
            rewardItem1.put("reward_amount", 100);
            rewardItem1.put("done_status", 1);
            rewardItem1.put("reward_status", 1);
            rewardItem1.put("read_time", 60);
            rewardItem1.put("read_unit", 0);
            rewardItem1.put("voice_url", "http://img.example/15");
            rewardItem1.put("done_time", 0);
            rewardItem1.put("reward_time", 0);
            rewardItem1.put("extra_reward_gold", 0);
            rewardItem1.put("pendant_cycle_time", 15);
            reward_list.put(rewardItem1);
            JSONObject rewardItem2 = new JSONObject();
            rewardItem2.put("sub_id", "2");
            rewardItem2.put("reward_type", 2);
            rewardItem2.put("reward_amount", 500);
            rewardItem2.put("done_status", 1);
            rewardItem2.put("reward_status", 1);
            rewardItem2.put("read_time", 180);
            rewardItem2.put("read_unit", 0);
            rewardItem2.put("voice_url", "http://img.example/60");
            rewardItem2.put("done_time", 0);
            rewardItem2.put("reward_time", 0);
            rewardItem2.put("extra_reward_gold", 0);
            rewardItem2.put("pendant_cycle_time", 60);
            reward_list.put(rewardItem2);
            JSONObject rewardItem3 = new JSONObject();
            rewardItem3.put("sub_id", "3");
            rewardItem3.put("reward_type", 2);
            rewardItem3.put("reward_amount", 700);
            rewardItem3.put("done_status", 1);
            rewardItem3.put("reward_status", 1);
            rewardItem3.put("read_time", 300);
            rewardItem3.put("read_unit", 0);
            rewardItem3.put("voice_url", "http://img.example/60");
            rewardItem3.put("done_time", 0);
            rewardItem3.put("reward_time", 0);
            rewardItem3.put("extra_reward_gold", 0);
            rewardItem3.put("pendant_cycle_time", 60);
            reward_list.put(rewardItem3);
            object.put("reward_list", reward_list);
            JSONObject pop_report_info = new JSONObject();
            pop_report_info.put("goldPopType", 0);
            pop_report_info.put("timing_type", 0);
            pop_report_info.put("multiple_status", 1);
            pop_report_info.put("multiple_start_time", 0);
            pop_report_info.put("multiple_end_time", 0);
            object.put("pop_report_info", pop_report_info);
            object.put("welfare_type", "new");
            obtain.put(object);

            return obtain;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Binds the raw JSON string with fastjson; the result goes back to the fetch callback and is
     * not stored here.
     */
    final NewUserGoldDialogConfig parseQuitInfo(String content) {
        return JSON.parseObject(content, NewUserGoldDialogConfig.class);
    }

    final TaskConfigInfo parseFloatConfig(String content) {
        return JSON.parseObject(content, TaskConfigInfo.class);
    }


    /**
     * Shared task map keyed by task key. Package-visible so the fetch callback can check it;
     * emptied by clearTaskCache on every fetch and refilled from the response.
     */
    HashMap<String, ReadGoldTask> tasks = new HashMap<>();
    /**
     * Book-only tasks, keyed first by book id. clearTaskCache leaves this untouched, so entries
     * from earlier fetches stay until a task with the same key replaces them.
     */
    private final SparseArray<HashMap<String, ReadGoldTask>> tasksByType = new SparseArray<>();
    private HashMap<String, Long> bookTotalTimes = new HashMap<>();

    /**
     * Locale date string from DateFormat for the day that rewardedPositions belongs to;
     * loadRewardedPositions sets it and saveRewardedRecord compares it with the current date.
     */
    private String lastDate;
    private SurpriseRedPacketModel surpriseRedPacket;

    /**
     * Task keys checked, in order, for the exit-reading popup.
     */
    private ArrayList<String> taskKeys = new ArrayList<String>() {
        {
            add("add_bookshelf_task");
            add("show_exit_read_dialog_date");
            add("reading_task");
        }
    };
    /**
     * Paragraph positions rewarded today, as "bookId-chapter-paragraph".
     */
    private ArrayList<String> rewardedPositions = new ArrayList<>();
    /**
     * Keys of reports sent but not yet answered. reportGoldTask checks before adding, so each key
     * appears at most once.
     */
    private ArrayList<String> pendingRequests = new ArrayList<>();
    /**
     * Set when the server returned no task config.
     */
    public volatile boolean taskListEmpty = false;
    private NewUsrGiftData newUsrGiftData;
    private ParagraphEndConfig paragraphEndConfig;
    private ChapterEndData chapterEndData;
    private WithdrawReminderBean withdrawReminder;
    /**
     * Set only by onThirtyTaskFetched on success; cleared on failure or when fetchThirtyTask is
     * asked to clear the cache.
     */
    private ThirtyTaskData thirtyTaskData;


    /**
     * Created on the first fetchThirtyTask call that passes the network and finished checks.
     */
    private ThirtyTaskFetcher thirtyTaskFetcher;

    /**
     * Starts with an empty cache and with today's rewarded paragraph positions restored from
     * storage.
     */
    private ReadTaskManager() {
        resetTaskState();
    }

    /**
     * Stored under the current user name and the book id as a string; computeBookTotalTime reads
     * it back as seconds.
     */
    final void saveBookReadTime(Integer bookId, Long totalTime) {
        ReadTimeStore.getInstance().saveBookTime(PluginRely.getUserName(), String.valueOf(bookId),
                totalTime);
    }


    /**
     * Called after a successful report so the task is neither offered nor reported again; an empty
     * key is ignored.
     */
    private void removeTask(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (tasks != null) {
            tasks.remove(key);
        }
    }

    /**
     * Stores today's date string and the type, joined by "_", under a single key, so only the type
     * shown last is remembered.
     */
    public void setLatestAnimTime(int type) {
        String currentServerDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
        String value = currentServerDate + "_" + type;
        SPHelper.getInstance().setString("sp_key_latest_anim_time", value);
    }

    public boolean isAnimShownToday(int type) {
        String animTimeValue = SPHelper.getInstance().getString("sp_key_latest_anim_time", "");
        if (TextUtils.isEmpty(animTimeValue)) {
            return false;
        }
        // Passes only when there are exactly two parts, the type part equals the argument and the
        // date part equals today's date. Because one record is kept, showing type 1 and then type
        // 2 on one day makes isAnimShownToday(1) false.
        String[] params = animTimeValue.split("_");
        if (params == null || params.length != 2) {
            return false;
        }
        try {
            String animTimeFromSpDate = params[0];
            String animTimeFromSpType = params[1];
            String currentServerDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime());
            if (TextUtils.isEmpty(animTimeFromSpType) || !String.valueOf(type).equals(animTimeFromSpType)) {
                return false;
            }
            if (TextUtils.isEmpty(animTimeFromSpDate)) {
                return false;
            }

            return animTimeFromSpDate.equals(currentServerDate);
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Requests only type 1006 with no listener, book or popup, so every listener call in the
     * callback is skipped. Like any fetch it first clears all cached tasks, so other types
     * disappear until a fetch returns them again.
     */
    public void fetchRewardTasks() {
        fetchTasks(null, false, "", 0, 1006);
    }

    public void setNewUserReadTask(NewUserReadTask newUserTask) {
        newUserReadTask = newUserTask;
    }

    public void saveTaskTime(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Records the current time under the task key; isTaskShownToday reads it back, so calling
        // this marks that popup as shown for today.
        SPHelperTemp.getInstance().setLong(key, Util.getServerTimeOrPhoneTime());
    }

    public void loadRewardedPositions() {
        // Reads the comma separated keys that saveRewardedRecord stored through AdUtil's today
        // event helper.
        String paid_reader_draw_posiiton = AdUtil.getTodayEvent("sp_key_paragraph_coin_draw_posiiton");
        LOG.APM_I("coin_paragraph_status", "\u4ecesp\u8bfb\u53d6\u4e4b\u524d\u8bb0\u5f55\u7684\u9886\u53d6\u4f4d\u7f6e\uff1a" + (TextUtils.isEmpty(paid_reader_draw_posiiton) ? "null" : paid_reader_draw_posiiton));

        // An empty value or a split failure leaves the list empty.
        if (!TextUtils.isEmpty(paid_reader_draw_posiiton)) {
            try {
                String[] vals = paid_reader_draw_posiiton.split(",");
                if (!Util.isEmpty(vals)) {
                    rewardedPositions.clear();
                    rewardedPositions.addAll(Arrays.asList(vals));
                }
            } catch (Exception e) {
                rewardedPositions.clear();
            }
        } else {
            rewardedPositions.clear();
        }

        // lastDate is set to today even when nothing was loaded, so the next save on the same day
        // writes the full list instead of restarting it.
        lastDate = DateFormat.getDateInstance().format(new Date());
    }

    /**
     * Null is ignored, so this cannot clear the data; parseNewUserGift(null) does that.
     */
    public void setNewUsrGiftData(NewUsrGiftData data) {
        if (data != null) {
            newUsrGiftData = data;
        }
    }


    /**
     * An empty key is never pending and markRequesting skips it, so reports with an empty key get
     * no duplicate guard.
     */
    private boolean isRequesting(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (pendingRequests != null) {
            return pendingRequests.contains(key);
        }
        return false;
    }

    private void markRequesting(boolean isRequesting, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (pendingRequests != null) {
            if (isRequesting) {
                pendingRequests.add(key);
            } else {
                pendingRequests.remove(key);
            }
        }
    }

    /**
     * A stored default of 0 is far in the past and so never counts as today.
     */
    private boolean isSameDay(long millis) {
        return DATE.isSameDayOfMillis(millis, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Both flags must be set; either one alone still lets fetchThirtyTask send requests.
     */
    private boolean isThirtyTaskFinished() {
        boolean isThirtyTaskFinished = PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_finish", false);
        boolean isImproveActiveTaskFinished = PluginRely.getSPBoolean("sp_key_usr_improveactive_task_has_finish", false);
        LOG.D("UserThirtyTask_mgr", "30\u65e5\u4efb\u52a1\u5b8c\u6210\u72b6\u6001\uff1a" + isThirtyTaskFinished + "--\u62c9\u6d3b\u4efb\u52a1\uff1a" + isImproveActiveTaskFinished);
        return isThirtyTaskFinished && isImproveActiveTaskFinished;
    }

    private void resetTaskState() {
        clearTaskCache();
        loadRewardedPositions();
    }

    private boolean hasCurrentBook() {
        ReadGoldTask newBookTask = getTask("new_book_read_task");
        return newBookTask != null && newBookTask.getCurrentBook() != null;
    }

    private boolean isTaskShownToday(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            // A key never saved by saveTaskTime returns 0 and so counts as not shown today.
            long taskTime = SPHelperTemp.getInstance().getLong(key, 0);
            return isSameDay(taskTime);
        }
    }

    /**
     * Empties the shared task map and the pending keys and resets key_return_all_read_task, which
     * lets the exit and add-bookshelf popups be returned again. tasksByType and the parsed side
     * data stay as they are.
     */
    private void clearTaskCache() {
        if (tasks != null) {
            tasks.clear();
        }

        if (pendingRequests != null) {
            pendingRequests.clear();
        }

        SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", false);
    }


    /**
     * On code 0 the add-to-task-list counter stored under bookId is raised. Any other response
     * changes nothing.
     */
    public void pushRecommendBook(final String key, String taskId, int type, String bookId) {
        Map<String, String> maps = new HashMap<>();
        maps.put("taskId", taskId);
        maps.put("bookId", bookId);
        maps.put("usr", Account.getInstance().getUserName());
        // type is put into the map after signWithHash runs, unlike taskId, bookId and usr.
        AccountHandler.signWithHash(maps);
        maps.put("type", String.valueOf(type));

        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_GOLD_RECOMMEND_BOOK_PUSH + UrlParamBuilder.buildQuery(maps, "usr")));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int eventIndex, Object obj, Object... objects) {
                if (eventIndex == 5) {
                    String body = String.valueOf(obj);

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code", -1);
                        // This counter is the one getNewBookTaskIfReady compares against 2.
                        if (code == 0) {
                            ReadTaskManager.getInstance().recordAddToTaskList(bookId);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            }
        }, null);
    }


    protected void parseWithdrawReminder(JSONObject json) {
        // Null input, or both reminders already shown today, clears the stored reminder. If only
        // one place was shown today the bean is still built, and getWithdrawReminder checks each
        // place on its own.
        if (json == null) {
            LOG.D("chapter_footer", "\u63d0\u73b0\u63d0\u9192\uff0c\u63a5\u53e3\u8fd4\u56de\u4e3a\u7a7a");
            withdrawReminder = null;
            return;
        }

        long last_show_chapter_end_toast_millis = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        long top_right_toast_millis = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);

        // both the chapter end and the top right reminder were already shown today
        if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), last_show_chapter_end_toast_millis)
                && DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), top_right_toast_millis)) {
            LOG.D("chapter_footer", "\u63d0\u73b0\u63d0\u9192: \u6ce1\u548c\u7ae0\u5c3e\u4eca\u5929\u90fd\u5df2\u7ecf\u66dd\u5149\u8fc7\u4e86\uff0c\u5c06\u6570\u636e\u7f6e\u4f4d\u7a7a");
            withdrawReminder = null;
            return;
        }

        String url = json.optString("withdraw_url");
        // today_read_conf_min defaults to 30 minutes; getWithdrawReminder turns it into
        // milliseconds.
        int min = json.optInt("today_read_conf_min", 30);
        float total_cash = (float) json.optDouble("total_cash");

        withdrawReminder = new WithdrawReminderBean(min, total_cash, url);
    }

    public void parseNewUserGift(JSONObject json) {
        NewUserGiftDialogLog.log("\u89e3\u6790\u53c2\u6570", "json\uff1a" + json);
        // Null clears the stored gift. Unlike the callback's copy, the data built here also keeps
        // is_show and bookstore_is_show.
        if (json == null) {
            newUsrGiftData = null;
            return;
        }
        try {
            NewUsrGiftData itemNewUsrGiftData = new NewUsrGiftData();
            itemNewUsrGiftData.setShowPosition(json.optString("show_position"));
            itemNewUsrGiftData.setMaxCash(json.optDouble("max_cash"));
            itemNewUsrGiftData.setBookStoreIsShow(json.optBoolean("bookstore_is_show"));
            itemNewUsrGiftData.setShow(json.optBoolean("is_show"));
            itemNewUsrGiftData.setMonthMaxCash(json.optDouble("all_cash"));
            itemNewUsrGiftData.setJumpUrl(json.optString("redirect_url"));
            itemNewUsrGiftData.setChapterNum(json.optInt("chapter_val"));

            newUsrGiftData = itemNewUsrGiftData;
        } catch (Exception e) {
            newUsrGiftData = null;
        }
    }

    public NewUsrGiftData getNewUsrGiftData() {
        LOG.D("new_user_gift", "getNewUsrGiftData mNewUsrGiftData:" + newUsrGiftData);
        return newUsrGiftData;
    }


    public void parseParagraphEnd(JSONObject json) {
        // Replaced or cleared on each fetch that requested type 1020; getParagraphEndBubble reads
        // these fields.
        if (json == null) {
            paragraphEndConfig = null;
            return;
        }
        try {
            ParagraphEndConfig itemParagraphEnd = new ParagraphEndConfig();
            itemParagraphEnd.id = json.optString("id");
            itemParagraphEnd.firstShowChapter = json.optInt("first_show_chapter");
            itemParagraphEnd.firstShowParagraph = json.optInt("first_show_paragraph");
            itemParagraphEnd.spaceParagraph = json.optInt("space_paragraph");
            itemParagraphEnd.taskId = json.optString("task_id");
            itemParagraphEnd.goldNum = json.optInt("gold_num");
            itemParagraphEnd.dayMaxNum = json.optInt("is_day_max_num");

            paragraphEndConfig = itemParagraphEnd;
        } catch (Exception e) {
            paragraphEndConfig = null;
        }
    }

    public ParagraphEndConfig getParagraphEndConfig() {
        return paragraphEndConfig;
    }

    public void parseNewUserReadTask(JSONObject json) {
        // The bound object replaces any earlier task, and getNewUserReadTask returns it.
        newUserReadTask = JSON.parseObject(json.toString(), NewUserReadTask.class);
        LOG.I("ReadTaskFetcher", "mNewUserReadTask " + newUserReadTask);
    }

    public NewUserReadTask getNewUserReadTask() {
        return newUserReadTask;
    }

    /**
     * Parses the chapter end red packet task; only wheels with at least four packets are kept.
     */
    public void parseChapterEnd(JSONObject json) {
        try {
            if (json == null) {
                chapterEndData = null;
                return;
            }
            LOG.APM_D("coin_chapter_end", "\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\uff1a" + json);
            ChapterEndData itemReadChapterEnd = new ChapterEndData();
            itemReadChapterEnd.id = json.optString("id");
            itemReadChapterEnd.style = json.optInt("style");
            itemReadChapterEnd.taskId = json.optString("task_id");
            itemReadChapterEnd.watchVideoTitle = json.optString("watch_video_title");
            itemReadChapterEnd.noWatchVideoTitle = json.optString("no_watch_video_title");
            itemReadChapterEnd.chapterWheelIntervalTime = json.optLong("chapter_wheel_interval_time");
            itemReadChapterEnd.doneStatus = json.optInt("done_status");

            JSONArray detail_list = json.optJSONArray("detail_list");
            if (detail_list != null && detail_list.length() > 0) {
                // Only the first two entries of detail_list are read. A missing second index
                // returns null from optJSONObject and is skipped.
                for (int i = 0; i < 2; i++) {
                    JSONObject wheel_info_json = detail_list.optJSONObject(i);
                    if (wheel_info_json != null) {
                        ChapterEndData.WheelInfo wheelInfo = new ChapterEndData.WheelInfo();
                        wheelInfo.wheel = wheel_info_json.optInt("wheel");
                        wheelInfo.rewardTime = wheel_info_json.optLong("reward_time");
                        JSONArray subList = wheel_info_json.optJSONArray("sub_list");
                        // Only the first four packets are read, so a sub_list of 6 keeps 4.
                        // Entries that are not objects are skipped, which can leave fewer than
                        // four and make the wheel invalid below.
                        if (subList != null && subList.length() >= 4) {
                            ArrayList<ChapterEndData.RewardItem> items = new ArrayList<>();
                            for (int j = 0; j < 4; j++) {
                                JSONObject reward_item_json = subList.optJSONObject(j);
                                if (reward_item_json != null) {
                                    ChapterEndData.RewardItem mRewardItem = new ChapterEndData.RewardItem();
                                    mRewardItem.subId = reward_item_json.optString("sub_id");
                                    mRewardItem.needWatch = reward_item_json.optInt("need_watch");
                                    mRewardItem.goldNum = reward_item_json.optInt("gold_num");
                                    mRewardItem.rewardStatus = reward_item_json.optInt("reward_status");
                                    mRewardItem.rewardTime = reward_item_json.optLong("reward_time");
                                    mRewardItem.sort = reward_item_json.optInt("sort");
                                    items.add(mRewardItem);
                                }
                            }
                            // Uses RewardItem's own ordering, so the stored order does not depend
                            // on the server's list order.
                            Collections.sort(items);
                            wheelInfo.items = items;
                        }
                        final ArrayList<ChapterEndData.RewardItem> items = wheelInfo.items;
                        if (items != null && items.size() >= 4) {
                            // The first valid wheel becomes wheelInfo and the second becomes its
                            // next; if the first entry was invalid, the second becomes wheelInfo
                            // instead.
                            if (itemReadChapterEnd.wheelInfo == null) {
                                itemReadChapterEnd.wheelInfo = wheelInfo;
                            } else {
                                itemReadChapterEnd.wheelInfo.next = wheelInfo;
                            }
                        } else {
                            LOG.APM_D("coin_chapter_end", "\u8fd4\u56de\u7684\u7ae0\u5c3e\u4efb\u52a1\uff0c\u5f53\u524d\u8f6e\u4e0d\u8db3\u56db\u4e2a\u7ea2\u5305\uff0c\u65e0\u6548\u6570\u636e");
                        }
                    }
                }
            }

            LOG.APM_D("coin_chapter_end", "\u89e3\u6790\u6210\u529f\uff1a" + itemReadChapterEnd.toString());
            chapterEndData = itemReadChapterEnd;
        } catch (Exception e) {
            // Any error drops all chapter end data instead of keeping a partly filled object.
            chapterEndData = null;
        }
    }


    public void parseSurpriseRedPacket(JSONObject safeObject) {
        try {
            if (safeObject == null) {
                // Null clears the packet, and a parse error clears it too instead of keeping the
                // previous one.
                surpriseRedPacket = null;
                return;
            }
            if (PluginRely.isDebug()) {
                String log = "parseSurpriseReadPacket: json=" + safeObject;
            }
            SurpriseRedPacketModel model = new SurpriseRedPacketModel();
            model.setId(safeObject.optLong("id"));
            model.setTaskId(safeObject.optInt("task_id"));
            model.setSubTaskId(safeObject.optInt("sub_task_id"));
            model.setShowName(safeObject.optString("show_name"));
            model.setRewardType(safeObject.optInt("reward_type"));
            model.setRewardAmount(safeObject.optString("reward_amount"));
            model.setDoneCondition(safeObject.optInt("done_condition"));
            model.setVideoCount(safeObject.optInt("video_count"));
            model.setTimeInterval(safeObject.optInt("time_interval"));

            this.surpriseRedPacket = model;

        } catch (Exception ex) {
            surpriseRedPacket = null;
        }
    }

    public void onBookReadTime(long changeTime, int bookId, long lastRealReadTime) {
        Util.inQuickClick();

        if (tasks == null) {
            return;
        }

        // Only the new book task is checked here; lastRealReadTime, in milliseconds, is what
        // scheduleNewBookReport compares with the needed minutes.
        scheduleNewBookReport(lastRealReadTime, bookId);

    }

    public void fetchChapterEndTasks(ReadGoldTaskListener callback) {
        // Type 61 is stored as series_reading_task; like every fetch, this clears the other cached
        // tasks first.
        fetchTasks(callback, false, "", 0, 61);
    }

    public void fetchPopupTasks(ReadGoldTaskListener callback) {
        // 1037 is requested, but parseTask has no branch for it, so config entries of that type
        // are dropped.
        fetchTasks(callback, false, "", 0,
                61,
                1006, 1007,
                1037);
    }


    public void showNewBookPopup(ReadGoldTaskListener callback, int bookId) {
        // There are two cases. A valid do status sets the info bar text and may open the popup; a
        // finished book is reported after 3 s. Any other status, a missing task or a missing
        // current book does nothing.
        ReadGoldTask task = tasks.get("new_book_read_task");
        if (task != null && task.getCurrentBook() != null) {
            if (task.getCurrentBook().isDoStatusValid()) {
                final String content = APP.getString(R.string.read_task_bottom_info);
                String formatContent = String.format(content, task.getOneBookTime(), task.getOneBookCoin());
                JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK
                        , formatContent);
                APP.sendEmptyMessage(210007);
                // This only reads the saved time. The popup opens again on every call until
                // saveTaskTime is called for this key.
                if (!isTaskShownToday(task.getKey())) {
                    callback.showTaskPopup(task);
                }
            } else if (task.getCurrentBook().isFinished()) {
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportGoldTaskDefault(task.getKey(),
                                task.getType(), task.getInCrId(),
                                task.getOneBookCoin(), task.getOneBookTime(), "0", bookId);
                    }
                }, 3 * 1000);
            }
        }
    }


    public ReadGoldTask getNewBookTaskIfReady(String fromBookId) {
        // offered at most twice a day per book
        ReadGoldTask task = getTask("new_book_read_task");
        // getAddToTaskListCount resets to 0 on a new day, so a book that reached 2 yesterday
        // qualifies again today.
        if (task != null && task.getCurrentBook() != null && getAddToTaskListCount(fromBookId) < 2) {
            return task;
        }
        return null;
    }

    public ExitReadInfo getReadingPopupTask(long currentTime, long lastRealReadTime, boolean recommendToBookStore, boolean returnReadTime) {
        // key_return_all_read_task is set once any exit popup is returned and reset only by
        // clearTaskCache, so this method and getAddBookshelfPopup together return at most one
        // popup between two fetches.
        if (SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false)) {
            return null;
        }

        ExitReadInfo info = null;
        if (taskKeys == null || tasks == null) {
            return info;
        }
        // Keys are tried in taskKeys order, and the first that builds info stops the loop. A key
        // is skipped when saveTaskTime marked it today, or when its task is missing or its create
        // timestamp is not from today.
        for (String taskKey : taskKeys) {
            if (isTaskShownToday(taskKey)) {
                continue;
            }

            ReadGoldTask task = tasks.get(taskKey);
            if (task == null || !isSameDay(task.getCreateTimeStamp())) {
                continue;
            }

            switch (taskKey) {
                case "add_bookshelf_task":
                    // When recommendToBookStore is true, the bookshelf task is passed over and the
                    // next key is tried.
                    if (recommendToBookStore) {
                        continue;
                    }
                    final String showContent;
                    // The text depends on which rewards are positive: both, prestige only, or coin
                    // only. Coin only is also used when both are 0.
                    if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                        showContent = "\u52a0\u5165\u4e66\u67b6\u53ef\u83b7\u5f97" + task.getCoin() + "\u91d1\u5e01" + task.getPrestigeNum() + "\u58f0\u671b";
                    } else if (task.getPrestigeNum() > 0) {
                        showContent = "\u52a0\u5165\u4e66\u67b6\u53ef\u83b7\u5f97" + task.getPrestigeNum() + "\u58f0\u671b";
                    } else {
                        showContent = "\u52a0\u5165\u4e66\u67b6\u53ef\u83b7\u5f97" + task.getCoin() + "\u91d1\u5e01";
                    }

                    info = new ExitReadInfo.Builder(taskKey, task)
                            .setTitle("\u65b0\u4eba\u798f\u5229")
                            .setContent(showContent)
                            .setButtonText(APP.getString(R.string.add_to_bookshelf)).build();
                    break;
                case "show_exit_read_dialog_date":
                    // Built only while currentTime is at most 30 minutes (1800000 ms); above that
                    // this key gives nothing and the loop moves on.
                    if (currentTime <= 30 * 60 * 1000) {
                        info = new ExitReadInfo.Builder(taskKey, task).build();
                    }
                    break;
                case "reading_task":
                    // Skipped when returnReadTime is true or AdUtil.needForbiddenAdInSevenDays()
                    // returns true.
                    if (!returnReadTime && !AdUtil.needForbiddenAdInSevenDays()) {
                        List<ConfigItem> items = task.getConfigs();

                        if (items == null) {
                            // continue here moves the outer loop on to the next task key.
                            continue;
                        }
                        // the first reward not reached yet, only if it is at most 10 minutes away
                        for (ConfigItem item : items) {
                            long taskTime = item.getTime() * 1000L;
                            if (taskTime > lastRealReadTime) {
                                // Only the first item beyond lastRealReadTime, in list order, is
                                // considered. The remaining time rounds down to whole minutes with
                                // a floor of 1: 90 s left gives 1, 10.5 minutes gives 10 and
                                // shows, 11 minutes gives 11 and breaks without a popup.
                                int remindReadMins = (int) ((taskTime - lastRealReadTime) / 60000);
                                if (remindReadMins <= 0) {
                                    remindReadMins = 1;
                                }

                                if (remindReadMins > 10) {
                                    break;
                                }
                                final String taskContent = "\u518d\u9605\u8bfb" + remindReadMins + "\u5206\u949f\uff0c\u53ef\u83b7\u5f97" + item.getCoin() + "\u91d1\u5e01";
                                info = new ExitReadInfo.Builder("reading_task", task)
                                        .setContent(taskContent).setTitle("\u786e\u8ba4\u9000\u51fa\u5417\uff1f")
                                        .build();
                                break;
                            }
                        }
                    }
                    break;
            }

            if (info != null) {
                break;
            }
        }

        // Blocks both this method and getAddBookshelfPopup until the next fetch.
        if (info != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }

        return info;
    }

    public ExitReadInfo getAddBookshelfPopup(long mStartReadTime, boolean showReadPage) {
        // Returns null when a popup was already returned since the last fetch, when the bookshelf
        // task was marked shown today, is missing or was not created today, or when showReadPage
        // is true.
        if (SPHelperTemp.getInstance().getBoolean("key_return_all_read_task", false)) {
            return null;
        }

        if (isTaskShownToday("add_bookshelf_task")) {
            return null;
        }
        if (taskKeys == null || tasks == null) {
            return null;
        }

        ExitReadInfo info = null;
        ReadGoldTask task = getTask("add_bookshelf_task");
        if (task != null) {
            if (!isSameDay(task.getCreateTimeStamp())) {
                return null;
            }
            if (!showReadPage) {
                String showContent;
                if (task.getPrestigeNum() > 0 && task.getCoin() > 0) {
                    showContent = "\u52a0\u5165\u4e66\u67b6\u53ef\u83b7\u5f97" + task.getCoin() + "\u91d1\u5e01" + task.getPrestigeNum() + "\u58f0\u671b";
                } else if (task.getPrestigeNum() > 0) {
                    showContent = "\u52a0\u5165\u4e66\u67b6\u53ef\u83b7\u5f97" + task.getPrestigeNum() + "\u58f0\u671b";
                } else {
                    showContent = "\u52a0\u5165\u4e66\u67b6\u53ef\u83b7\u5f97" + task.getCoin() + "\u91d1\u5e01";
                }
                info = new ExitReadInfo.Builder("add_bookshelf_task", task)
                        .setTitle("\u65b0\u4eba\u798f\u5229")
                        .setContent(showContent)
                        .setButtonText(APP.getString(R.string.add_to_bookshelf)).build();
            }
        }

        if (info != null) {
            SPHelperTemp.getInstance().setBoolean("key_return_all_read_task", true);
        }
        return info;
    }

    /**
     * Reads the value saved by saveBookReadTime for the current user.
     */
    public Long getBookReadTotalTime(String bookId) {
        return ReadTimeStore.getInstance().getBookTime(PluginRely.getUserName(), String.valueOf(bookId));
    }

    public ParagraphEndConfig getParagraphEndBubble(int chapterPosition, int pid) {
        // Paragraph ids must be above 0, and both the chapter and the paragraph must reach the
        // configured start.
        if (pid <= 0) {
            LOG.APM_D("coin_paragraph_data", "\u5f53\u524d\u6bb5\u843dID\u5c0f\u4e8e0\uff0c\u6bb5\u5c3e\u4e0d\u663e\u793a");
            return null;
        }
        if (paragraphEndConfig == null || !paragraphEndConfig.isEnabled()) {
            return null;
        }

        LOG.APM_I("coin_paragraph_data", "\u83b7\u53d6\u6bb5\u843d\u5c3e\u6c14\u6ce1\uff1a\u7ae0\u8282--" + chapterPosition + "--->\u6bb5\u843dID\uff1a" + pid);
        if (paragraphEndConfig.firstShowChapter > chapterPosition) {
            LOG.APM_D("coin_paragraph_data", "\u914d\u7f6e\u8d77\u59cb\u7ae0\u8282ID\uff0c\u5927\u4e8e\u5f53\u524d\u7ae0\u8282ID\u3002\u6bb5\u5c3e\u4e0d\u663e\u793a");
            return null;
        }
        if (paragraphEndConfig.firstShowParagraph > pid) {
            LOG.APM_D("coin_paragraph_data", "\u914d\u7f6e\u8d77\u59cb\u6bb5\u843dID\uff0c\u5927\u4e8e\u5f53\u524d\u6bb5\u843dID\u3002\u6bb5\u5c3e\u4e0d\u663e\u793a");
            return null;
        }
        if (paragraphEndConfig.spaceParagraph <= 0) {
            // no spacing configured: every paragraph from the first one qualifies
        } else {
            // show on every (spaceParagraph + 1)-th paragraph after the first one
            int modNum = 1 + paragraphEndConfig.spaceParagraph;
            // For example, firstShowParagraph 3 and spaceParagraph 2 give modNum 3, so paragraphs
            // 3, 6 and 9 show while 4, 5 and 7 do not.
            boolean isNotShow = (pid - paragraphEndConfig.firstShowParagraph) % modNum != 0;
            if (isNotShow) {
                LOG.APM_D("coin_paragraph_data", "\u4e0d\u6ee1\u8db3\u6bb5\u843d\u95f4\u9694\u3002\u6bb5\u5c3e\u4e0d\u663e\u793a");
                return null;
            }
        }
        return paragraphEndConfig;
    }

    public ChapterEndData getChapterEndData(boolean hasWatchVideo) {
        // markShown(hasWatchVideo) runs on every call that finds data, not only when the data is
        // displayed.
        if (chapterEndData != null) {
            chapterEndData.markShown(hasWatchVideo);
        }
        return chapterEndData;
    }


    /**
     * Server side total time (seconds) plus the locally read time, in milliseconds.
     */
    public Long computeBookTotalTime(Integer bookId, long realReadTime) {
        // Example: 120 stored seconds and realReadTime 30000 give 120000 + 30000 = 150000 ms.
        long serverReadTime = getBookReadTotalTime(String.valueOf(bookId)) * 1000L;
        long totalTime = serverReadTime + realReadTime;
        LOG.D(TAG, "getBookReadTotalTimeMilli: bookId:" + bookId + ",totalTime:" + totalTime + ",server:" + serverReadTime +
                "\u6beb\u79d2,realReadTime:" + realReadTime + "\u6beb\u79d2");
        return totalTime;
    }

    public ThirtyTaskData getThirtyTaskData() {
        ThirtyTaskData data = thirtyTaskData;
        if (data == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "\u6ca1\u670930\u65e5\u4efb\u52a1");
            }
        }
        return data;
    }

    public ThirtyTaskData getAvailableThirtyTask() {
        // Offered only while the data exists, is not finished, and the preference flag for the
        // popup having been shown is still false.
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "\u6ca1\u670930\u65e5\u4efb\u52a1");
            }
            return null;
        }
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30\u65e5\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210\uff0c\u4e0d\u5c55\u793a\u6295\u653e\u5173\u4e66\u5f39\u7a97");
            }
            return null;
        }
        if (PluginRely.getSPBoolean("sp_key_usr_thirty_task_has_show", false)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30\u65e5\u4efb\u52a1\u5f39\u7a97\u66fe\u7ecf\u66dd\u5149\u8fc7\uff0c\u4e0d\u9700\u8981\u518d\u5c55\u793a");
            }
            return null;
        }
        return thirtyTaskData;
    }

    public ThirtyTaskData getChapterEndThirtyTask(long totalReadTime) {
        if (thirtyTaskData == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "\u6ca1\u670930\u65e5\u4efb\u52a1");
            }
            return null;
        }
        if (thirtyTaskData.isFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "30\u65e5\u4efb\u52a1\u5df2\u7ecf\u5b8c\u6210\uff0c\u4e0d\u5c55\u793a\u7ae0\u5c3e");
            }
            return null;
        }

        // chapterEndDayReadTime is in minutes: 10 needs totalReadTime of at least 600000 ms. After
        // that the exposures counted by incrementChapterEndExposure must stay below
        // chapterEndShowLimit.
        if (thirtyTaskData.chapterEndDayReadTime * 60 * 1000 > totalReadTime) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "\u4e0d\u6ee1\u8db3\u9605\u8bfb\u65f6\u957f\u6761\u4ef6\uff0c\u4e0d\u5c55\u793a\u7ae0\u5c3e\uff1a\u5f53\u524d\u65f6\u957f\u662f" + totalReadTime + "--\u914d\u7f6e\u65f6\u957f\uff1a" + (thirtyTaskData.chapterEndDayReadTime * 60 * 1000));
            }
            return null;
        }

        int exposecounts = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        if (PluginRely.isDebuggable()) {
            LOG.D("UserThirtyTask_mgr", "30\u65e5\u4efb\u52a1\u5df2\u7ecf\u66dd\u5149\u6b21\u6570\uff1a" + exposecounts + "---\u914d\u7f6e\u6b21\u6570\uff1a" + thirtyTaskData.chapterEndShowLimit);
        }
        if (exposecounts >= thirtyTaskData.chapterEndShowLimit) {
            return null;
        }

        return thirtyTaskData;
    }

    public int getAddToTaskListCount(String bookId) {
        // A count whose timestamp is not from today is reset to 0 in storage and returned as 0.
        // Keys are built from the book id string, so a book must be passed in the same form every
        // time.
        if (!isSameDay(SPHelper.getInstance().getLong("key_add_to_tasklist_timestamp_" + bookId, 0))) {
            SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + bookId, 0);
            return 0;
        }
        return SPHelper.getInstance().getInt("key_add_to_tasklist_count_" + bookId, 0);
    }

    public SurpriseRedPacketModel getSurpriseRedPacket() {
        return surpriseRedPacket;
    }

    public void recordAddToTaskList(String bookId) {
        // Stores count + 1 and stamps the current time. For example a count of 1 from today
        // becomes 2, while a count from yesterday first reads as 0 and becomes 1.
        SPHelper.getInstance().setInt("key_add_to_tasklist_count_" + bookId, getAddToTaskListCount(bookId) + 1);
        SPHelper.getInstance().setLong("key_add_to_tasklist_timestamp_" + bookId, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Builds the "bookId-chapter-paragraph" key, or null when any part is empty.
     */
    private String buildParagraphKey(String bookId, String chapterIdx, String paragraphId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        if (TextUtils.isEmpty(chapterIdx)) {
            return null;
        }
        if (TextUtils.isEmpty(paragraphId)) {
            return null;
        }

        String unit = "-";
        return bookId + unit + chapterIdx + unit + paragraphId;
    }

    public boolean isParagraphRewarded(String bookId, String chapterIndex, String paragraphId) {
        // A key that cannot be built counts as not rewarded; the lookup scans the list linearly.
        String key = buildParagraphKey(bookId, chapterIndex, paragraphId);


        if (TextUtils.isEmpty(key)) {
            LOG.APM_W("coin_paragraph_status", "\u83b7\u53d6\u662f\u5426\u5df2\u7ecf\u9886\u53d6\u5f02\u5e38\uff0c\u9ed8\u8ba4\u6ca1\u6709\u9886\u53d6");
            return false;
        }

        boolean isContains = false;
        if (!Util.isEmpty(rewardedPositions)) {
            isContains = rewardedPositions.contains(key);
        }
        LOG.APM_D("coin_paragraph_status", "" + key + "\u662f\u5426\u5df2\u7ecf\u9886\u53d6: " + isContains);
        return isContains;
    }

    public void recordParagraphRewarded(String bookId, String chapterIndex, String paragraphId) {
        String key = buildParagraphKey(bookId, chapterIndex, paragraphId);
        if (TextUtils.isEmpty(key)) {
            LOG.APM_D("coin_paragraph_status", "\u8bb0\u5f55\u4e66\u7c4d\u7ae0\u8282\u6bb5\u843d\uff0c\u5df2\u7ecf\u9886\u53d6\u5f02\u5e38");
            return;
        }

        if (rewardedPositions == null) {
            rewardedPositions = new ArrayList<>();
        }
        // Duplicates are ignored. A new key is added in memory first, then saveRewardedRecord
        // writes it, which may restart the list when the day has changed.
        if (!rewardedPositions.contains(key)) {
            rewardedPositions.add(key);
            saveRewardedRecord(key);
        }
    }

    /**
     * Persists today's rewarded positions, keeping at most the latest 100.
     */
    private void saveRewardedRecord(String key) {
        String currentDate = DateFormat.getDateInstance().format(new Date());
        // When the current date differs from lastDate, the list restarts with this key, only
        // this key is stored, and lastDate moves to the current date.
        if (!currentDate.equals(lastDate)) {
            // The stored value becomes just this key, so the keys of the previous day are dropped
            // from storage and memory.
            LOG.APM_W("coin_paragraph_status", "\u8de8\u5929\u4e86\uff0c\u8bb0\u5f55\uff1a" + (TextUtils.isEmpty(key) ? "" : key) + "\uff0c \u5df2\u7ecf\u9886\u53d6\u8fc7");
            AdUtil.setTodayEvent("sp_key_paragraph_coin_draw_posiiton", TextUtils.isEmpty(key) ? "" : key);
            lastDate = currentDate;
            rewardedPositions.clear();
            rewardedPositions.add(key);
        } else {
            // Walks from newest to oldest over at most the last 100 entries, skipping empty and
            // already written keys, so the stored string lists the newest first: [a, b, c] is
            // stored as c,b,a. Only the stored string is limited; the in-memory list keeps every
            // key.
            int startIndex = Math.max(rewardedPositions.size() - 100, 0);
            StringBuilder posBuilder = new StringBuilder();
            for (int i = rewardedPositions.size() - 1; i >= startIndex; i--) {
                String item = rewardedPositions.get(i);
                if (!TextUtils.isEmpty(item)) {
                    // Adding "," in front lets each key be matched as ",key," inside ",c,b,", so
                    // a-1-2 is not taken as part of a-1-23.
                    if (("," + posBuilder).contains("," + item + ",")) {
                        continue;
                    }
                    posBuilder.append(item);
                    posBuilder.append(",");
                }
            }

            if (posBuilder.length() > 0) {
                // Drops the trailing comma that the loop leaves behind.
                posBuilder.deleteCharAt(posBuilder.length() - 1);
            }

            LOG.APM_W("coin_paragraph_status", "\u66f4\u65b0\u5df2\u9886\u53d6\u8bb0\u5f55\uff1a" + posBuilder.toString());
            AdUtil.setTodayEvent("sp_key_paragraph_coin_draw_posiiton", posBuilder.toString());
        }
    }

    /**
     * true marks the 30-day task as finished, false the re-activation task.
     */
    public void markThirtyTaskFinished(boolean isThirtyTask) {
        if (isThirtyTask) {
            PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_finish", true);
        } else {
            PluginRely.setSPBoolean("sp_key_usr_improveactive_task_has_finish", true);
        }
    }

    public void fetchThirtyTaskWithCallback(boolean clearCache, Runnable successListener) {
        // Same request with no failure action.
        fetchThirtyTask(clearCache, successListener, null);
    }

    /**
     * Requests the 30-day task unless the network is unavailable or both tasks are already finished locally.
     *
     * @param clearCache      drop the cached data before requesting
     * @param successListener run when valid data was received
     * @param failListener    run otherwise
     */
    public void fetchThirtyTask(boolean clearCache, Runnable successListener, Runnable failListener) {
        if (NetUtil.isNetInvalid()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u4e0d\u53d1\u8d77\u8bf7\u6c42");
            }
            SensorsDataHelper.trackThirtyTaskPopup("\u8bf7\u6c42\u5931\u8d25", "", "\u7f51\u7edc\u4e0d\u53ef\u7528");
            if (failListener != null) {
                failListener.run();
            }
            return;
        }
        if (isThirtyTaskFinished()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", "\u672c\u5730\u5df2\u7ecf\u6807\u8bb030\u65e5\u4efb\u52a1 \u6216 \u62c9\u6d3b\u4efb\u52a1 \u90fd\u5df2\u5b8c\u6210 \u4e0d\u9700\u8981\u518d\u6b21\u8bf7\u6c42\u4e86\uff0c\u4e0d\u53d1\u8d77\u8bf7\u6c42");
            }
            SensorsDataHelper.trackThirtyTaskPopup("\u8bf7\u6c42\u5931\u8d25", "", "\u5df2\u7ecf\u5b8c\u6210\u6216\u8005\u5df2\u7ecf\u83b7\u53d6\u5230\u975e\u9996\u65e5\u4efb\u52a1");
            if (failListener != null) {
                failListener.run();
            }
            return;
        }

        if (thirtyTaskFetcher == null) {
            thirtyTaskFetcher = new ThirtyTaskFetcher();
        }

        // With clearCache, getThirtyTaskData returns null until the reply arrives; without it, the
        // old data stays until the reply replaces or clears it.
        if (clearCache && thirtyTaskData != null) {
            thirtyTaskData = null;
        }

        thirtyTaskFetcher.fetch("read_page", (isSuccess, data) -> {
            onThirtyTaskFetched(successListener, failListener, isSuccess, data);
        });
    }

    private void onThirtyTaskFetched(Runnable successListener, Runnable failListener, boolean success, ThirtyTaskData data) {
        if (success && data != null) {
            thirtyTaskData = data;
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_mgr", data.toString());
            }

            // Finished or threshold-met data is saved as done; isNotSpecialTask chooses the flag,
            // true for the 30-day flag and false for the re-activation flag. fetchThirtyTask stops
            // requesting only after both flags are set.
            if (thirtyTaskData.isFinished() || thirtyTaskData.isDayThresholdMet()) {
                // remember it locally so the task is not requested again
                markThirtyTaskFinished(thirtyTaskData.isNotSpecialTask());

            }
            SensorsDataHelper.trackThirtyTaskPopup("\u8bf7\u6c42\u6210\u529f", thirtyTaskData.isFinished() ? "\u5df2\u9886\u53d6" : "\u672a\u9886\u53d6", "");
            if (successListener != null) {
                successListener.run();
            }
        } else {
            // Failure or missing data clears any earlier data, so the availability checks then
            // return null.
            if (thirtyTaskData != null) {
                thirtyTaskData = null;
            }
            if (failListener != null) {
                failListener.run();
            }
            SensorsDataHelper.trackThirtyTaskPopup("\u8bf7\u6c42\u5931\u8d25", "", "\u672a\u83b7\u53d6\u5230\u6709\u6548\u768430\u65e5\u4efb\u52a1");
        }
    }

    public void incrementChapterEndExposure() {
        // Raises the count that getChapterEndThirtyTask compares with chapterEndShowLimit; this
        // class never lowers it.
        int exposecounts = SPHelper.getInstance().getInt("sp_key_usr_thirty_task_chapterend_exposecounts", 0);
        SPHelper.getInstance().setInt("sp_key_usr_thirty_task_chapterend_exposecounts", exposecounts + 1);
    }

    /**
     * Withdraw reminder, shown once a day per place after the configured reading time.
     *
     * @param whichChapterEndStyle 1 chapter end reminder, 2 top right reminder
     */

    public WithdrawReminderBean getWithdrawReminder(long readTime, int whichChapterEndStyle) {

        if (withdrawReminder == null) {
            LOG.D("chapter_footer", "\u63d0\u73b0\u63d0\u9192\uff1a\u6570\u636e\u4e3a\u7a7a");
            return null;
        }

        // limitTime is widened to long before multiplying: 30 gives 1800000 ms, and less reading
        // than that hides the reminder.
        if (readTime < ((long) withdrawReminder.getLimitTime()) * 60 * 1000) {
            LOG.D("chapter_footer", "\u63d0\u73b0\u63d0\u9192\uff1a\u5f53\u524d\u9605\u8bfb\u65f6\u957f" + readTime + "\uff0c\u914d\u7f6e\u7684\u65f6\u957f\u9650\u5236\uff1a" + withdrawReminder.getLimitTime() * 60 * 1000);
            return null;
        }

        long spTime = 0;
        // Any style other than 1 or 2 leaves spTime at 0, which is never today, so only the read
        // time limit applies.
        if (whichChapterEndStyle == 1) {
            spTime = SPHelper.getInstance().getLong("sp_key_chapterend_withdraw_reminder_time", 0);
        } else if (whichChapterEndStyle == 2) {
            spTime = SPHelper.getInstance().getLong("sp_key_righttop_withdraw_reminder_time", 0);
        }
        if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), spTime)) {
            LOG.D("chapter_footer", "\u63d0\u73b0\u63d0\u9192\uff1a\u4eca\u65e5\u5df2\u7ecf\u663e\u793a\u8fc7\u4e86\uff0c\u4e0d\u518d\u663e\u793a");
            return null;
        }

        // reading time in whole minutes, at least 1
        int min = Math.max(1, ((int) readTime / 60000));
        // Example: readTime 150000 gives 2 minutes, and 30000 gives 0, raised to 1. The bean is
        // shared, so the minutes set here stay on it for later callers.
        withdrawReminder.setRealReadTime(min);

        return withdrawReminder;
    }
}
