/*
 * Parses the task-fetch response for ReadTaskManager. Each optional section of the body goes to
 * the listener or the manager, the config array becomes cached tasks, and finally a
 * GoldUpdateRunnable is posted to the UI thread with todayCoin. The four fields are fixed by
 * fetchTasks: bookId is its secondFloorType and showPopup its needShowPop. A listener that is also
 * a NewUserGiftListener gets onNewUsrGift on failure and on a null body (with null), and once from
 * handleNewUserGiftResponse.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.RiskBookUtil;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** 任务服务端回调：包含新人礼包 + 阅读任务 */
class TaskFetchCallback implements JsonResponseCallback {
    final ReadTaskManager taskManager;
    final TaskUiListener listener;
    /**
     * Values of 0 or less mean no current book: book read time is not saved and onlyBook tasks are
     * dropped.
     */
    final int bookId;
    final boolean showPopup;

    TaskFetchCallback(ReadTaskManager taskManager, TaskUiListener listener, int bookId,
                      boolean showPopup) {
        this.taskManager = taskManager;
        this.listener = listener;
        this.bookId = bookId;
        this.showPopup = showPopup;
    }

    @Override
    public void onFail() {
        LOG.D("ReadTaskManager",
                "OpenBookTaskControl:请求任务配置，触发失败回调");
        // Only the gift listener hears about failure; the task caches stay as clearTasks left
        // them, empty.
        if (listener instanceof NewUserGiftListener) {
            ((NewUserGiftListener) listener).onNewUsrGift(null);
        }
    }

    @Override
    public void onSuccess(JSONObject body) {
        if (body == null) {
            LOG.D("ReadTaskManager", "body is null");
            if (listener instanceof NewUserGiftListener) {
                ((NewUserGiftListener) listener).onNewUsrGift(null);
            }
            return;
        }
        if (body.has("totalCoin")) {
            int totalCoin = body.optInt("totalCoin");
            if (listener != null) {
                listener.updateTotalCoin(totalCoin);
            }
        }
        // totalTime wins when both keys are present, single_book_total_time is only a fallback,
        // and either one needs bookId above 0.
        if (body.has("totalTime") && bookId > 0) {
            long bookReadMilli = body.optLong("totalTime");
            taskManager.saveBookReadTime(bookId, bookReadMilli);
            if (listener != null) {
                listener.updateBookReadTotalTime(bookReadMilli);
            }
        } else if (body.has("single_book_total_time") && bookId > 0) {
            long bookReadMilli = body.optLong("single_book_total_time");
            taskManager.saveBookReadTime(bookId, bookReadMilli);
            if (listener != null) {
                listener.updateBookReadTotalTime(bookReadMilli);
            }
        }
        if (body.has("floatConfig")) {
            // parseFloatConfig runs even with a null listener, so a malformed floatConfig throws
            // out of onSuccess before the tasks are parsed.
            ReadTaskInfo taskInfo = taskManager.parseFloatConfig(body.optString("floatConfig"));
            if (listener != null) {
                listener.updateFloatConfig(taskInfo);
            }
        }
        if (body.has("readQuitInfo")) {
            ReadQuitInfo readQuitInfo = taskManager.parseReadQuitInfo(body.optString("readQuitInfo"));
            if (listener != null) {
                listener.updateNewUserGoldDialogConfig(readQuitInfo);
            }
        }
        if (body.has("riskUserBlackBook")) {
            JSONArray array = body.optJSONArray("riskUserBlackBook");
            if (array != null) {
                Set<String> riskBooks = RiskBookUtil.parseData(array, false);
                if (listener != null) {
                    listener.updateRiskBookIds(riskBooks);
                }
            }
        }
        JSONObject cashPackObj = body.optJSONObject("cashPackInfo");
        if (cashPackObj != null) {
            // Red-envelope data is parsed whether or not a listener exists.
            RedEnvelopesDataManager.getInstance().parseTasks(cashPackObj);
        }
        if (body.has("halfWindowUrl")) {
            String halfWindowUrl = body.optString("halfWindowUrl");
            if (listener != null) {
                listener.updateHalfWelfareUrl(halfWindowUrl);
            }
        }
        // Both parse calls run on every response; a missing key passes null, which clears the
        // stored reminder and gift.
        taskManager.parseWithdrawReminder(body.optJSONObject("withdraw_warn"));
        taskManager.parseNewUsrGift(body.optJSONObject("new_user_gift"));
        handleNewUserGiftResponse(body);
        // A missing or non-object seven-day task clears the manager's copy rather than keeping the
        // old one.
        if (body.has("user_new_seven_reading_task")) {
            JSONObject jsonObject = body.optJSONObject("user_new_seven_reading_task");
            LOG.I("ReadTaskFetcher", "阅读任务：" + jsonObject);
            if (jsonObject != null) {
                taskManager.parseNewUserReadTask(jsonObject);
            } else {
                taskManager.newUserReadTask = null;
            }
        } else {
            taskManager.newUserReadTask = null;
        }
        long seriesWatchTime = 0L;
        JSONObject dayTimeInfo = body.optJSONObject("day_time_info");
        if (dayTimeInfo != null) {
            // Series watch time comes from day_time_info.play and is 0 when that object is absent.
            seriesWatchTime = dayTimeInfo.optLong("play");
        }
        // Defaults to 0 when absent, and the update is still posted.
        int todayCoin = body.optInt("todayCoin");
        JSONArray configs = body.optJSONArray("config");
        if (configs != null) {
            for (int i = 0; i < configs.length(); i++) {
                JSONObject config = configs.optJSONObject(i);
                ReadGoldTask task = taskManager.parseTask(config);
                if (task != null) {
                    // Per-book tasks go to tasksByType only when a book is known; with bookId 0
                    // they are discarded.
                    if (task.isOnlyBook()) {
                        if (bookId > 0) {
                            taskManager.putTypedTask(bookId, task);
                        }
                    } else {
                        // Every shared task gets the same watch time before being stored under its
                        // key.
                        task.setSeriesWatchTime(seriesWatchTime);
                        taskManager.putTask(task);
                    }
                }
            }
        }
        // A missing or empty config array sets the flag; a non-empty one leaves it as it was.
        if (configs == null || configs.length() == 0) {
            taskManager.tasksLoaded = true;
        }
        // Runs after the config array above is parsed, so the listener sees the filled tasks.
        if (listener != null) {
            listener.refreshTaskProgress();
        }
        // Posted last, so the UI-thread update runs after tasksByKey is filled; it reads listener,
        // showPopup and bookId from this object.
        PluginRely.runOnUiThread(new GoldUpdateRunnable(this, todayCoin));
    }

    /** 处理新人礼包接口返回（含 oaid 判断逻辑） */
    private void handleNewUserGiftResponse(JSONObject body) {
        if (body.optJSONObject("new_user_gift") != null) {
            LOG.D(ADConst.REWARD_NO_AD_TAG,
                    "fetcherReadTask >>  网络请求 有新人任务返回！ ");
            JSONObject nugObj = body.optJSONObject("new_user_gift");
            LOG.D("new_user_gift", "接口返回内容：" + nugObj.toString());
            boolean show = nugObj.optBoolean("is_show");
            // With is_show true the listener gets server values for cash, position, URL and
            // chapter count.
            if (show) {
                NewUsrGiftData giftData = new NewUsrGiftData();
                giftData.setMaxCash(nugObj.optDouble("max_cash"));
                giftData.setMonthMaxCash(nugObj.optDouble("all_cash"));
                giftData.setShowPosition(nugObj.optString("show_position"));
                giftData.setJumpUrl(nugObj.optString("redirect_url"));
                giftData.setChapterNum(nugObj.optInt("chapter_val"));
                LOG.D(ADConst.REWARD_NO_AD_TAG,
                        "fetcherReadTask >>  网络请求 需要展示新人任务弹窗！ ");
                if (listener instanceof NewUserGiftListener) {
                    ((NewUserGiftListener) listener).onNewUsrGift(giftData);
                }
            } else if (!show && Account.getInstance().getOaid().contains("fffffff")) {
                NewUsrGiftData giftData = new NewUsrGiftData();
                giftData.setShowPosition(nugObj.optString("show_position"));
                giftData.setMaxCash(4.3f);
                giftData.setMonthMaxCash(181.6f);
                giftData.setJumpUrl(nugObj.optString("redirect_url"));
                giftData.setChapterNum(nugObj.optInt("chapter_val"));
                LOG.D(ADConst.REWARD_NO_AD_TAG,
                        "fetcherReadTask >>  is_show false  并且 没有获取插 oaid  ");
                if (listener instanceof NewUserGiftListener) {
                    ((NewUserGiftListener) listener).onNewUsrGift(giftData);
                }
            } else {
                // In every other case the listener is told there is no gift to show.
                LOG.D("new_user_gift",
                        "接口返回要求不显示新人红包弹窗：" + nugObj.toString());
                LOG.D(ADConst.REWARD_NO_AD_TAG,
                        "接口返回要求不显示新人红包弹窗  is_show false ");
                if (listener instanceof NewUserGiftListener) {
                    ((NewUserGiftListener) listener).onNewUsrGift(null);
                }
            }
        } else {
            LOG.D("new_user_gift", "接口返回没有 new_user_gift");
            LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回没有 new_user_gift！");
            if (listener instanceof NewUserGiftListener) {
                ((NewUserGiftListener) listener).onNewUsrGift(null);
            }
        }
    }
}
