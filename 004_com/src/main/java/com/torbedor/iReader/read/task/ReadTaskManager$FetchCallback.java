/*
 * Takes the result of a coin task fetch and spreads it out. Each known field of the response is
 * parsed, then sent to the optional ReadGoldTaskListener, stored on the owning ReadTaskManager, or
 * both. ReadTaskManager.fetchTasks fixes the manager, listener, book id, requested task types and
 * popup flag when it builds this object. On success the listener gets onDataLoaded before chapter
 * end, surprise packet and task config data are stored; the gold count update is posted to the UI
 * thread last. onFail, a null body and every new_user_gift branch each call onNewUsrGift once when
 * the listener implements NewUsrGiftCallback.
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

class ReadTaskManager$FetchCallback implements CoinTaskCallback {
    @Override
    public void onFail() {
        LOG.D("ReadTaskManager", "OpenBookTaskControl:请求任务配置，触发失败回调");
        // Only a listener that also implements NewUsrGiftCallback hears about the failure, and it
        // gets null, the same value used for "no gift to show".
        if (listener instanceof NewUsrGiftCallback){
            ((NewUsrGiftCallback) listener).onNewUsrGift(null);
        }
    }

    @Override
    public void onSuccess(JSONObject safeObject) {
        // A null body skips all parsing; the else branch at the end still answers the gift
        // callback with null.
        if(safeObject != null) {
            if (safeObject.has("totalCoin")) {
                final int totalCoin = safeObject.optInt("totalCoin");
                if (listener != null) {
                    listener.updateTotalCoin(totalCoin);
                }
            }
            // totalTime takes priority over single_book_total_time. Either value is saved for this
            // book through ReadTimeStore and sent to the listener, but only when a real book id
            // above 0 was passed to the fetch. computeBookTotalTime reads the stored value back as
            // seconds.
            if (safeObject.has("totalTime") && bookId > 0) {
                long totalReadTime = safeObject.optLong("totalTime");
                manager.saveBookReadTime(bookId, totalReadTime);
                if (listener != null) {
                    listener.updateBookReadTotalTime(totalReadTime);
                }
            }else if(safeObject.has("single_book_total_time") && bookId > 0){
                //任务列表返回当前书阅读总时长，单位秒
                long totalReadTime = safeObject.optLong("single_book_total_time");
                manager.saveBookReadTime(bookId, totalReadTime);
                if (listener != null) {
                    listener.updateBookReadTotalTime(totalReadTime);
                }
            }
            // floatConfig and readQuitInfo arrive as JSON strings; the manager binds them to typed
            // objects that go to the listener and are not kept on the manager.
            if (safeObject.has("floatConfig")) {
                final TaskConfigInfo info = manager.parseFloatConfig(safeObject.optString("floatConfig"));
                if (listener != null) {
                    listener.updateFloatConfig(info);
                }
            }
            if (safeObject.has("readQuitInfo")) {
                final NewUserGoldDialogConfig info = manager.parseQuitInfo(safeObject.optString("readQuitInfo"));
                if (listener != null) {
                    listener.updateNewUserGoldDialogConfig(info);
                }
            }
            if (safeObject.has("riskUserBlackBook")) {

                JSONArray arr = safeObject.optJSONArray("riskUserBlackBook");
                // has() alone would let a non-array value through, and optJSONArray turns that
                // into null, so only a real array is parsed into the id set.
                if (arr != null) {
                    Set<String> max = RiskBookUtil.parseData(arr, false);
                    if (listener != null) {
                        listener.updateRiskBookIds(max);
                    }
                }
            }
            // cashPackInfo goes to the ReadTaskHelper singleton instead of the listener; an absent
            // or non-object value leaves the helper untouched.
            JSONObject cashInfo = safeObject.optJSONObject("cashPackInfo");
            if (cashInfo != null) {
                ReadTaskHelper.getInstance().setCashPackInfo(cashInfo);
            }
            if (safeObject.has("halfWindowUrl")) {
                final String url = safeObject.optString("halfWindowUrl");
                if (listener != null) {
                    listener.updateHalfWelfareUrl(url);
                }
            }

            // Both parsers treat null as "clear", so a response without withdraw_warn or
            // new_user_gift wipes the reminder and gift data kept from an earlier fetch.
            manager.parseWithdrawReminder(safeObject.optJSONObject("withdraw_warn"));
            manager.parseNewUserGift(safeObject.optJSONObject("new_user_gift"));


            // new_user_gift is read again to build a separate NewUsrGiftData for the callback,
            // without the is_show and bookstore_is_show fields that parseNewUserGift stores. There
            // are three outcomes: is_show true gives response values, is_show false with a
            // matching OAID gives fixed cash amounts, and anything else gives null.
            if (safeObject.optJSONObject("new_user_gift") != null){
                LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >>  网络请求 有新人任务返回！ ");
                final JSONObject jsonObject = safeObject.optJSONObject("new_user_gift");
                LOG.D("new_user_gift", "接口返回内容：" + jsonObject.toString());
                boolean isShow = jsonObject.optBoolean("is_show");
                // optBoolean yields false when is_show is missing, so a gift object without the
                // flag follows the not-shown branches.
                if (isShow) {
                    // 展示新人任务弹窗
                    NewUsrGiftData giftData = new NewUsrGiftData();

                    giftData.setMaxCash(jsonObject.optDouble("max_cash"));
                    giftData.setMonthMaxCash(jsonObject.optDouble("all_cash"));
                    giftData.setShowPosition(jsonObject.optString("show_position"));
                    giftData.setJumpUrl(jsonObject.optString("redirect_url"));
                    giftData.setChapterNum(jsonObject.optInt("chapter_val"));

                    LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >>  网络请求 需要展示新人任务弹窗！ ");

                    if (listener instanceof NewUsrGiftCallback) {
                        ((NewUsrGiftCallback) listener).onNewUsrGift(giftData);
                    }

                } else if (!isShow && Account.getInstance().getOaid().contains("fffffff")) {

                    // 展示新人任务弹窗
                    NewUsrGiftData giftData = new NewUsrGiftData();

                    // Reached only when is_show is false and the account OAID contains the literal
                    // substring; max and month cash come from constants here, the rest from the
                    // response.
                    giftData.setShowPosition(jsonObject.optString("show_position"));
                    giftData.setMaxCash(4.300000190734863);
                    giftData.setMonthMaxCash(181.60000610351562);
                    giftData.setJumpUrl(jsonObject.optString("redirect_url"));
                    giftData.setChapterNum(jsonObject.optInt("chapter_val"));

                    LOG.D(ADConst.REWARD_NO_AD_TAG, "fetcherReadTask >>  is_show false  并且 没有获取插 oaid  ");

                    if (listener instanceof NewUsrGiftCallback) {
                        ((NewUsrGiftCallback) listener).onNewUsrGift(giftData);
                    }

                }else {
                    LOG.D("new_user_gift", "接口返回要求不显示新人红包弹窗：" + jsonObject.toString());
                    LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回要求不显示新人红包弹窗  is_show false ");
                    if (listener instanceof NewUsrGiftCallback) {
                        ((NewUsrGiftCallback) listener).onNewUsrGift(null);
                    }
                }
            }else {
                LOG.D("new_user_gift", "接口返回没有 new_user_gift");
                LOG.D(ADConst.REWARD_NO_AD_TAG, "接口返回没有 new_user_gift！");
                if (listener instanceof NewUsrGiftCallback) {
                    ((NewUsrGiftCallback) listener).onNewUsrGift(null);
                }
            }

            // A missing key or a non-object value clears the manager's new user read task, so a
            // task from an earlier fetch does not stay.
            if (safeObject.has("user_new_seven_reading_task")) {
                JSONObject jsonObject = safeObject.optJSONObject("user_new_seven_reading_task");
                LOG.I("ReadTaskFetcher", "阅读任务：" + jsonObject);
                if (jsonObject != null) {
                    manager.parseNewUserReadTask(jsonObject);
                } else {
                    manager.newUserReadTask = null;
                }
            } else {
                manager.newUserReadTask = null;
            }

            // Order matters here. onDataLoaded runs before chapter end, paragraph end, surprise
            // packet and task config data are stored below, and fetchTasks already emptied the
            // task map, so tasks read from the manager inside onDataLoaded are not there yet.
            if (listener != null) {
                listener.onDataLoaded();
            }
            // day_time_info.play is 0 when absent. Below it is set as the series watch time on
            // every task that is not book-only.
            JSONObject dayTimeObj = safeObject.optJSONObject("day_time_info");
            long realWatchTime = 0;
            if (dayTimeObj != null) {
                realWatchTime = dayTimeObj.optLong("play");
            }
            // Chapter end and paragraph end data are parsed only when type 1020 was among the
            // requested types. A requested type whose key is missing clears that data; if 1020 was
            // not requested, both keep earlier values. The break stops at the first match.
            if (taskTypes != null && taskTypes.length > 0){
                for (int i = 0; i < taskTypes.length; i++) {
                    if (taskTypes[i] == 1020){
                        // 小说章尾
                        JSONObject chapterEnd = safeObject.optJSONObject("chapter_end");
                        manager.parseChapterEnd(chapterEnd);
                        // 段落气泡
                        JSONObject paragraphEnd = safeObject.optJSONObject("paragraph_end");
                        manager.parseParagraphEnd(paragraphEnd);
                        break;
                    }
                }
            }
            // 处理惊喜红包
            final JSONObject surprise_red_packet = safeObject.optJSONObject("surprise_red_packet");
            // Parsed only when present. An absent key leaves the previous surprise packet in
            // place, unlike parseSurpriseRedPacket(null), which clears it.
            if (surprise_red_packet != null) {
                manager.parseSurpriseRedPacket(surprise_red_packet);
            }


            // optInt gives 0 when todayCoin is missing. The value is read here but reaches the
            // listener only through the runnable posted at the end.
            final int todayCoin = safeObject.optInt("todayCoin");

            final JSONArray array = safeObject.optJSONArray("config");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // parseTask returns null for task types it does not handle, and those entries
                    // are dropped. A later entry with the same key replaces an earlier one in
                    // either map.
                    ReadGoldTask task = manager.parseTask(object);
                    if (task != null) {
                        // Book-only tasks go to the per-book map and are lost when no book id
                        // above 0 was given; all others go to the shared map and carry the watch
                        // time read above.
                        if (task.isOnlyBook()) {
                            if (bookId > 0) {
                                manager.putTaskByType(bookId,task);
                            }
                        } else {
                            task.setSeriesWatchTime(realWatchTime);
                            manager.putTask(task);
                        }

                    }
                }
            }
            // Covers both a missing config key and an empty array.
            if(array == null || array.length() == 0){
                manager.taskListEmpty = true;
            }
            // The gold update, and the new book popup it may trigger (info bar text plus a
            // dialog), run on the UI thread through this runnable.
            PluginRely.runOnUiThread(new ReadTaskManager$FetchCallback$UpdateGoldRunnable(this, todayCoin));
        } else {
            LOG.D("ReadTaskManager", "body is null");

            if (listener instanceof NewUsrGiftCallback){
                ((NewUsrGiftCallback) listener).onNewUsrGift(null);
            }
        }
    }

    /**
     * May be null: every use in this class and its runnable is behind a null check or an
     * instanceof test.
     */
    final ReadGoldTaskListener listener;
    final boolean showPopup;
    /**
     * The varargs array given to fetchTasks; null or empty skips the chapter end parsing.
     */
    final int[] taskTypes;
    /**
     * 0 when not reading a book; 0 or below skips saving read time and drops book-only tasks.
     */
    final int bookId;

    final ReadTaskManager manager;

    ReadTaskManager$FetchCallback(ReadTaskManager manager, ReadGoldTaskListener listener, int bookId, int[] taskTypes, boolean showPopup) {
        this.manager = manager;
        this.listener = listener;
        this.bookId = bookId;
        this.taskTypes = taskTypes;
        this.showPopup = showPopup;
    }
}
