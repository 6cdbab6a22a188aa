/*
 * Receives the result of one read-task fetch and spreads the response body over ReadTaskManager,
 * the CashPackManager singleton and an optional view. ReadTaskManager.fetchTasksWithTypes builds
 * one handler per request after clearing the task map, so onSuccess refills taskMap and the
 * per-book map from the config array before the view is told to refresh. A view that implements
 * NewUsrGiftCallback gets one onNewUsrGift call on each path through onFail and onSuccess that
 * runs to its end, with null when no gift should be shown. The last step posts a GoldNumUpdater to
 * the UI thread with today's coin count.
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

class ReadTaskFetchHandler implements ReadTaskCallback {

    final ReadTaskManager manager;
    /**
     * May be null, as fetchNewUserTasks passes no view; each use here and in GoldNumUpdater sits
     * behind a null check or instanceof.
     */
    final ReadTaskView view;
    final int bookId;
    /**
     * Read by GoldNumUpdater. A bookId of 0 or less turns off the per-book steps: saving the book
     * read time and keeping book-only tasks.
     */
    final boolean showPopup;

    ReadTaskFetchHandler(ReadTaskManager manager, ReadTaskView view, int bookId, boolean showPopup) {
        this.manager = manager;
        this.view = view;
        this.bookId = bookId;
        this.showPopup = showPopup;
    }

    @Override
    public void onFail() {
        LOG.D("ReadTaskManager", "OpenBookTaskControl:请求任务配置，触发失败回调");
        // The view gets null, the same answer as a response without new_user_gift, so a failed
        // request still ends the gift wait.
        if (view instanceof NewUsrGiftCallback) {
            ((NewUsrGiftCallback) view).onNewUsrGift(null);
        }
    }

    @Override
    public void onSuccess(JSONObject body) {
        if (body != null) {
            if (body.has("totalCoin")) {
                int totalCoin = body.optInt("totalCoin");
                if (view != null) {
                    view.updateTotalCoin(totalCoin);
                }
            }
            // totalTime wins when both keys exist, and both need a positive bookId. The value is
            // saved per user and book through reportBookReadTime, and getBookReadTotalTime later
            // reads it as seconds.
            if (body.has("totalTime") && bookId > 0) {
                long totalTime = body.optLong("totalTime");
                manager.reportBookReadTime(bookId, totalTime);
                if (view != null) {
                    view.updateBookReadTotalTime(totalTime);
                }
            } else if (body.has("single_book_total_time") && bookId > 0) {
                long totalTime = body.optLong("single_book_total_time");
                manager.reportBookReadTime(bookId, totalTime);
                if (view != null) {
                    view.updateBookReadTotalTime(totalTime);
                }
            }

            if (body.has("floatConfig")) {
                FloatConfig floatConfig = manager.parseFloatConfig(body.optString("floatConfig"));
                if (view != null) {
                    view.updateFloatConfig(floatConfig);
                }
            }
            // Parse errors from the fastjson-based parsers are not caught here and end onSuccess
            // early.
            if (body.has("readQuitInfo")) {
                ReadQuitInfo quitInfo = manager.parseReadQuitInfo(body.optString("readQuitInfo"));
                if (view != null) {
                    view.updateNewUserGoldDialogConfig(quitInfo);
                }
            }
            // Only a JSON array is parsed; a riskUserBlackBook of another type is ignored.
            if (body.has("riskUserBlackBook")) {
                JSONArray blackListArray = body.optJSONArray("riskUserBlackBook");
                if (blackListArray != null) {
                    Set<String> riskBookIds = RiskBookUtil.parseData(blackListArray, false);
                    if (view != null) {
                        view.updateRiskBookIds(riskBookIds);
                    }
                }
            }

            // fetchTasksWithTypes called clearCache before the request, so a response without
            // cashPackInfo adds nothing to CashPackManager.
            JSONObject cashPack = body.optJSONObject("cashPackInfo");
            if (cashPack != null) {
                CashPackManager.getInstance().parseCashPack(cashPack);
            }

            if (body.has("halfWindowUrl")) {
                String halfWindowUrl = body.optString("halfWindowUrl");
                if (view != null) {
                    view.updateHalfWelfareUrl(halfWindowUrl);
                }
            }
            //提现提醒
            manager.parseWithdrawReminder(body.optJSONObject("withdraw_warn"));

            // The withdraw reminder call above and this one run even when their object is missing.
            // A null object sets the stored reminder or gift data to null, so nothing from an
            // earlier fetch is kept. The callback data built below is a separate object.
            manager.parseNewUsrGift(body.optJSONObject("new_user_gift"));
            if (body.optJSONObject("new_user_gift") != null) {
                LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >> " + " 网络请求 有新人任务返回！ ");
                JSONObject obj = body.optJSONObject("new_user_gift");

                LOG.D("new_user_gift", "接口返回内容：" + obj.toString());
                // optBoolean gives false when is_show is missing, so such a response takes one of
                // the two branches below.
                boolean showDialog = obj.optBoolean("is_show");
                if (showDialog) {
                    NewUsrGiftData data = new NewUsrGiftData();
                    data.setMaxCash(obj.optDouble("max_cash"));
                    data.setMonthMaxCash(obj.optDouble("all_cash"));
                    data.setShowPosition(obj.optString("show_position"));
                    data.setJumpUrl(obj.optString("redirect_url"));
                    data.setChapterNum(obj.optInt("chapter_val"));
                    LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >> " + " 网络请求 需要展示新人任务弹窗！ ");
                    if (view instanceof NewUsrGiftCallback) {
                        ((NewUsrGiftCallback) view).onNewUsrGift(data);
                    }
                } else if (!showDialog && !Account.getInstance().getOaid().contains("fffffff")) {
                    // Reached when is_show is false and the account's oaid does not contain
                    // "fffffff"; the view gets null.
                    LOG.D("new_user_gift", "接口返回要求不显示新人红包弹窗：" + obj.toString());
                    LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回要求不显示新人红包弹窗 " + " is_show false ");
                    if (view instanceof NewUsrGiftCallback) {
                        ((NewUsrGiftCallback) view).onNewUsrGift(null);
                    }
                } else {
                    // Reached when is_show is false and the oaid contains "fffffff". The view
                    // still gets gift data, with the fixed values 4.3 and 181.6 in place of
                    // max_cash and all_cash.
                    NewUsrGiftData data = new NewUsrGiftData();
                    data.setShowPosition(obj.optString("show_position"));
                    data.setMaxCash(4.3f);
                    data.setMonthMaxCash(181.6f);
                    data.setJumpUrl(obj.optString("redirect_url"));
                    data.setChapterNum(obj.optInt("chapter_val"));
                    LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >> " + " is_show false  并且 没有获取插 oaid  ");
                    if (view instanceof NewUsrGiftCallback) {
                        ((NewUsrGiftCallback) view).onNewUsrGift(data);
                    }
                }
            } else {
                LOG.D("new_user_gift", "接口返回没有 new_user_gift");
                LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回没有 new_user_gift！");
                if (view instanceof NewUsrGiftCallback) {
                    ((NewUsrGiftCallback) view).onNewUsrGift(null);
                }
            }
            // A missing key or a non-object value clears newUserReadTask, so a task from an
            // earlier fetch is not kept.
            if (body.has("user_new_seven_reading_task")) {
                JSONObject newTaskJson = body.optJSONObject("user_new_seven_reading_task");
                LOG.I("ReadTaskFetcher", "阅读任务：" + newTaskJson);
                if (newTaskJson != null) {
                    manager.parseNewUserReadTask(newTaskJson);
                } else {
                    manager.setNewUserReadTask(null);
                }
            } else {
                manager.setNewUserReadTask(null);
            }
            // play from day_time_info, or 0 when it is absent, is given as series watch time to
            // every non-book task parsed below.
            JSONObject timeSegment = body.optJSONObject("day_time_info");
            long totalTime = 0;
            if (timeSegment != null) {
                totalTime = timeSegment.optLong("play");
            }
            int todayCoin = body.optInt("todayCoin");
            JSONArray configs = body.optJSONArray("config");

            if (configs != null) {
                for (int i = 0; i < configs.length(); i++) {
                    JSONObject configObj = configs.optJSONObject(i);
                    // parseTask returns null for task types it does not handle, and those entries
                    // are skipped. Book-only tasks go to the per-book map under this bookId and
                    // are dropped when bookId is 0 or less. The rest go into taskMap by key, where
                    // a later config with the same key replaces an earlier one.
                    ReadGoldTask readGoldTask = manager.parseTask(configObj);
                    if (readGoldTask != null) {
                        if (readGoldTask.isOnlyBook()) {
                            if (bookId > 0) {
                                manager.addBookTask(bookId, readGoldTask);
                            }
                        } else {
                            readGoldTask.setSeriesWatchTime(totalTime);
                            manager.addTask(readGoldTask);
                        }
                    }
                }
            }
            // This handler only ever sets the flag to true: when config is missing or holds no
            // entries.
            if (configs == null || configs.length() == 0) {
                manager.configEmpty = true;
            }
            //刷新任务
            if (view != null) {
                // Called after the config array above is parsed, so the view sees the filled
                // task maps.
                view.refreshTasks();
            }
            // todayCoin defaults to 0 when absent. GoldNumUpdater runs after refreshTasks has been
            // called and reads this handler's view, showPopup and bookId, so the new-book popup
            // sees the task map just filled.
            PluginRely.runOnUiThread(new GoldNumUpdater(this, todayCoin));
        } else {
            // A null body ends the gift wait the same way as onFail.
            LOG.D("ReadTaskManager", "body is null");
            if (view instanceof NewUsrGiftCallback) {
                ((NewUsrGiftCallback) view).onNewUsrGift(null);
            }
        }
    }
}
