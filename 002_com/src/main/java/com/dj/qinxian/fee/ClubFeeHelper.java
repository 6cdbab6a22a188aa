/*
 * Queues fee orders and runs them one at a time. The addOrder variants store an order under its
 * key, make it the playing key and call startNextTask, which sorts the queue and posts a ChainTask
 * for the head order to a worker HandlerThread. onSuccess, onFail and onCancel hop to the main
 * thread, drop the order and start the next one. They call its callback and the listeners only
 * when isActive says the order is still wanted. Player state from resumeFromBundle and reset
 * decides, through canPlay, whether jumpToOrder and OrderTask show the paid step now or save it in
 * resumeBundle to replay later.
 */
package com.dj.qinxian.fee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dj.qinxian.R;
import com.dj.qinxian.listener.ActionCancelListener;
import com.dj.qinxian.tracker.EventTracker;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.DownloadTaskManager;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClubFeeHelper {
    public static final String TAG = "ClubFeeHelper";
    /**
     * Key of the order the current screen waits on. isActive compares order keys against it, and
     * treats every order as active while it contains "_down" or "batch". addOrder, setPlayingKey
     * and resumeFromBundle write it from their caller's thread, and volatile makes those writes
     * visible to the main-thread runnables.
     */
    private volatile String playingKey;
    /**
     * Held only by isCurrentKey and matchesChapter while they read keys.
     */
    private Object lock = new Object();
    private HandlerThread workerThread;
    /**
     * Runs each ChainTask posted by startNextTask on the single "请求订单线程" thread, so order requests
     * posted here stay off the main thread.
     */
    private Handler workerHandler;
    /**
     * Main-looper handler: result handling and jumpToOrder/startOrderTask work are posted here, so
     * the callbacks, the map changes they make and the UI calls run on the main thread.
     */
    private Handler mainHandler;
    /**
     * Global observers told of delivered successes, failures and cancels after the order's own
     * callback. addListener, removeListener and the notify methods are synchronized on this
     * instance.
     */
    private Set<ActionCancelListener<FeeResult>> listeners = new HashSet<>();
    /**
     * Pending orders by key in insertion order. Collections.sort is stable, so after the sort in
     * startNextTask, orders that compare equal keep this first-in first-out order.
     */
    private Map<String, FeeOrder> orders = new LinkedHashMap<>();
    /**
     * Created eagerly, so the worker thread starts when the class is first used.
     */
    private static ClubFeeHelper INSTANCE = new ClubFeeHelper();
    private ChainTask currentTask;

    /**
     * 判断 当前Order 是否可播放
     */
    boolean canPlay(FeeOrder order) {
        // Only the order for the book and album now loaded in the player is restricted. While
        // playing, it may play only when its type is 1, 7 or 8 and paying is not set. Any other
        // order, or any order while playing is false, gives true. Example: playing, currentBookId
        // 5, playerIndex 9, order bookId 5, albumId 9, type 3 gives false.
        if (playing && order.bookId == currentBookId && order.albumId == playerIndex) {
            if ((order.type == 1 || order.type == 8 || order.type == 7) && !paying) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts at most one order per call: the head after sorting with OrderComparator. An empty map
     * does nothing.
     */
    private void startNextTask() {
        List<FeeOrder> values = new ArrayList<FeeOrder>(orders.values());
        Collections.sort(values, new OrderComparator());

        // 只处理排序后的第一个订单, 正在执行且未挂起时不重复执行
        Iterator<FeeOrder> iterator = values.iterator();
        if (iterator.hasNext()) {
            FeeOrder order = iterator.next();
            if (order == null) {
                return;
            }
            // A head already started (state 1) and not pending is left alone, so repeated calls
            // after each add or result don't post it twice. A pending head is posted again even if
            // already started.
            if (order.state == 1 && !order.pending) {
                return;
            }
            LOG.D(TAG, "start:" + order.key);
            // Marked before posting so the next startNextTask call sees state 1.
            order.state = 1;
            currentTask = new ChainTask(order);
            workerHandler.post(currentTask);
        }
    }

    /**
     * 去除阅读过期的任务
     */
    private void removeExpired(int type) {
        // Only when the incoming type is an expired type per FeeOrder.isExpiredType, every queued
        // order of such a type is dropped with no callback. It goes through the key iterator so
        // the map can be changed while walking it.
        if (FeeOrder.isExpiredType(type)) {
            Iterator<String> iterator = orders.keySet().iterator();
            while (iterator.hasNext()) {
                if (FeeOrder.isExpiredType(orders.get(iterator.next()).type)) {
                    iterator.remove();
                }
            }
        }
    }

    private synchronized void notifyCancelListeners(FeeResult rst) {
        // Synchronized, like addListener and removeListener, so those can't change the set while
        // it is walked.
        for (ActionCancelListener<FeeResult> listener : listeners) {
            listener.onActionCancel(rst);
        }
    }

    private synchronized void notifyFailedListeners(FeeResult rst) {
        for (ActionCancelListener<FeeResult> listener : listeners) {
            listener.onActionFailed(rst);
        }
    }

    /**
     * 音频或阅读或下载章节界面对需要该订单进行响应
     */
    final boolean isActive(FeeOrder order) {
        // Null is never active. A type 5 order is always active, and so is any order while
        // playingKey names a download or batch. Type 8 is active only for the player's book and
        // album, and then returns paying. Any other order must match the playing key and not be
        // type 4, so local type 4 entries from addPendingFee never reach a callback this way.
        boolean active = false;
        if (order == null) {
            return active;
        }
        if (order.type == 5 || playingKey.contains("_down") || playingKey.contains("batch")) {
            return true;
        }
        if (order.type == 8) {
            if (order.bookId == currentBookId && order.albumId == playerIndex) {
                return paying;
            } else {
                return false;
            }
        }
        return order.type != 4 && isCurrentKey(order.key);
    }

    /**
     * 移除 type 为 4 的本地缓存订单
     */
    final void removeFailedOrders() {
        // Drops every local type 4 entry; called before addPendingFee adds one and when an
        // inactive type 4 order is dropped.
        Iterator<FeeOrder> iterator = orders.values().iterator();
        while (iterator.hasNext()) {
            FeeOrder order = iterator.next();
            if (order.type == 4) {
                iterator.remove();
            }
        }
    }

    private boolean isCurrentKey(String key) {
        // Exact match with the latest playing key, so an order superseded by a newer addOrder no
        // longer matches.
        synchronized (lock) {
            return key.equals(playingKey);
        }
    }


    //==========================对外输出api==============================
    public static ClubFeeHelper getInstance() {
        return INSTANCE;
    }

    private ClubFeeHelper() {
        // Private, so INSTANCE is the only object. The thread is started before its looper is
        // read, because getLooper returns null for a thread not yet started.
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread("请求订单线程");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * 当前key是否对应该书籍
     */
    private boolean matchesChapter(String key, int chapterPerson) {
        synchronized (lock) {
            try {
                // Compares the key's first '_' segment with the number as text: key "12_34_play"
                // with 12 gives true, with 120 false. A null key throws inside the try and yields
                // false.
                String[] split = key.split("_");
                return split[0].equals(chapterPerson + "");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 移除订单
     */
    private void removeOrder(FeeOrder order) {
        if (order == null) {
            return;
        }
        // Removes the order and every other queued order of the same type; for type 5 only those
        // of the same book go. Of the removed siblings, only type 5 ones with a callback get
        // onActionCancel with bookId and chapterIds; the others vanish silently.
        orders.remove(order.key);
        Iterator<FeeOrder> iterator = orders.values().iterator();
        while (iterator.hasNext()) {
            FeeOrder next = iterator.next();
            if (order.type == next.type) {
                if (order.type == 5 && order.bookId != next.bookId) {
                    continue;
                }
                iterator.remove();
                if (next.callback != null) {
                    FeeResult feeResult = new FeeResult();
                    feeResult.bookId = next.bookId;
                    feeResult.chapterIds = next.chapterIds;
                    if (next.type == 5) {
                        next.callback.onActionCancel(feeResult);
                    }
                }
            }
        }
    }


    final FeeOrder removeOrderByKey(String key) {
        // A null or empty key returns null without touching the map; otherwise returns the removed
        // order, or null if it was absent.
        if (STR.isEmpty(key)) {
            return null;
        }
        return orders.remove(key);
    }

    //=====================支付回调相关==============================================================
    public void onFail(final String key, final Exception e) {
        LOG.D(TAG, "onFail:" + key);
        // Runs on the main thread. The order is removed and the next one started before the
        // activity check, so the queue advances even when nobody hears of the failure.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeOrder order = removeOrderByKey(key);
                startNextTask();
                if (!isActive(order)) {
                    return;
                }
                if (order != null && order.callback != null) {
                    FeeResult rst = new FeeResult();
                    rst.bookId = order.bookId;
                    rst.chapterIds = order.chapterIds;
                    rst.albumId = order.albumId;
                    rst.exception = e;
                    ActionCallback callback = order.callback;
                    if (callback != null) {
                        callback.onActionFailed(rst);
                        // Global listeners hear the failure only when the order had a callback,
                        // and only after it.
                        notifyFailedListeners(rst);
                    }
                }
            }
        });
    }

    /**
     * Read by jumpToOrder: while set and the fee screen is not in front, a playable order returns
     * without saving a resume bundle.
     */
    private boolean needLogin;

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    /**
     * 主动设置playerKey 区分batch
     */
    public void setPlayingKey(int chapterPerson, int currentPersonId) {
        // E.g. 12 and 34 give "12_34_play". The first segment is what matchesChapter checks, and
        // this form holds neither "_down" nor "batch", so isActive falls back to exact key
        // matching.
        playingKey = chapterPerson + "_" + currentPersonId + "_play";
    }

    public synchronized void notifySuccess(int bookId, String key, String feeUrl, String orderUrl,
                                          String feeInfo, boolean paying, Runnable runnable) {
        // Sends a success straight to PluginRely.mClubFeeCallback on the UI thread without
        // removing the order, starting the next one or telling listeners. The order is read only
        // for albumId (0 for an empty or unknown key). chapterIds is an empty list, and the result
        // always carries paying true and pending false.
        final FeeResult rst = new FeeResult();
        rst.bookId = bookId;
        rst.chapterIds = new ArrayList<>();
        FeeOrder order = null;
        if (!STR.isEmpty(key) && orders.containsKey(key)) {
            order = orders.get(key);
        }
        rst.albumId = order == null ? 0 : order.albumId;
        rst.feeUrl = feeUrl;
        rst.orderUrl = orderUrl;
        rst.paying = true;
        rst.feeInfo = feeInfo;
        rst.pending = false;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginRely.mClubFeeCallback.onActionSuccess(rst);
            }
        });
    }

    public synchronized void removeListener(ActionCancelListener<FeeResult> listener) {
        listeners.remove(listener);
    }

    //======================================本地订单累计缓存 待支付时启用===================================
    public void addPendingFee(int albumId, int bookId, final int chapterId, String feeURL) {
        // Clears earlier type 4 entries, then adds at most one for a positive chapter whose local
        // asset is missing or invalid; chapter 0 adds nothing. The entry has no callback, so its
        // results reach no one.
        removeFailedOrders();
        if (chapterId > 0) {

            AlbumAssetBean albumPlayerData = DownloadTaskManager.getInstance().getFileManager(albumId).getAlbumAsset(bookId, chapterId);
            if (albumPlayerData == null || !albumPlayerData.isValid()) {
                ArrayList<Integer> chapterIds = new ArrayList<>();
                chapterIds.add(chapterId);
                FeeOrder pendingFee = new FeeOrder(albumId, false, bookId, chapterIds, feeURL, 4, null);
                // An existing entry under the same key is kept rather than replaced.
                if (!orders.containsKey(pendingFee.key)) {
                    orders.put(pendingFee.key, pendingFee);
                }
            }
        }
    }

    /**
     * Player snapshot: resumeFromBundle sets all four fields, and reset clears the two flags.
     * canPlay, isActive and isPlayingChapter read them.
     */
    private boolean playing;
    private boolean paying;
    private int currentBookId;
    private int playerIndex;
    /**
     * Saved by jumpToOrder ("jumpOrder") or OrderTask ("jumpLogin") when a paid step can't be
     * shown now; resumeFromBundle replays it.
     */
    public Bundle resumeBundle;

    public void resumeFromBundle(int mPlayBookID,
                                 int mPlayChapterId,
                                 int mAlbumID, boolean mIsPlayOrPause) {
        //恢复播放所有状态
        playing = true;
        // The player state is recorded before the bundle check, so it updates even when nothing is
        // to be resumed.
        currentBookId = mPlayBookID;
        this.playerIndex = mAlbumID;
        this.paying = mIsPlayOrPause;
        if (resumeBundle == null) {
            return;
        }
        String function = resumeBundle.getString("function");
        String key = resumeBundle.getString("key");
        boolean needPlayerReusme = resumeBundle.getBoolean("needPlayerReusme");
        int resumeChapterId = resumeBundle.getInt("chapterId");
        //检查ID PlayState ChapterId
        if (matchesChapter(key, mPlayBookID)) {
            if (!needPlayerReusme || (needPlayerReusme && mIsPlayOrPause)) {
                if (mPlayChapterId == resumeChapterId) {
                    // The resumed order becomes the playing key so that isActive accepts it again
                    // in jumpToOrder or OrderTask.
                    playingKey = key;
                    FeeOrder order = orders.get(key);
                    if (order != null) {
                        if ("jumpOrder".equals(function)) {
                            jumpToOrder(order, resumeBundle.getString("orderURL"), resumeBundle.getString("feeInfo"));
                        } else if ("jumpLogin".equals(function)) {
                            startOrderTask(order, null);
                        }
                    }
                    // Cleared once the chapter matches, even when the order is no longer in the
                    // map. On any mismatch the bundle stays for a later call.
                    resumeBundle = null;
                }
            }
        }
    }

    public void onSuccess(String key, String feeUrl, String orderUrl,
                          String feeInfo, boolean paying, Runnable runnable, boolean pending, int payMethod, int
                                  orderChapterId) {
        // Same flow as onFail, but the result carries the payment details and the order's answer.
        // payMethod becomes payType and orderChapterId becomes sourceType.
        LOG.D(TAG, "onSuccess:" + key);
        EventTracker.track("onFeeSuccess");
        final FeeResult rst = new FeeResult();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeOrder order = removeOrderByKey(key);
                startNextTask();
                if (!isActive(order)) {
                    return;
                }
                if (order != null && order.callback != null) {
                    rst.bookId = order.bookId;
                    rst.chapterIds = order.chapterIds;
                    rst.albumId = order.albumId;
                    rst.feeUrl = feeUrl;
                    rst.orderUrl = orderUrl;
                    rst.feeInfo = feeInfo;
                    rst.paying = paying;
                    rst.pending = pending;
                    rst.payType = payMethod;
                    rst.sourceType = orderChapterId;
                    rst.takeAnswer(order.answer);
                    order.callback.onActionSuccess(rst);
                    //本地刷新
                    if (!(order.callback instanceof ChainCallback)) {
                        // Only callbacks that are not ChainCallback trigger a player refresh of
                        // the book here.
                        VoicePlayerManager.getInstance().refreshBook(rst.bookId);
                    }
                    notifySuccessListeners(rst);
                    if (runnable != null) {
                        // Runs after the callback and listeners, on the main thread, and only when
                        // the order was active and had a callback.
                        runnable.run();
                    }
                    /**
                     * 备份阅读充值状态 方便进入阅读界面 检测充值状态并刷新
                     */
                    SharedPreferences sp = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.bookstore.SP", Context.MODE_PRIVATE);
                    // The flag is keyed by bookId as text, e.g. "12" -> true. commit writes
                    // synchronously on the main thread.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean(String.valueOf(rst.bookId), true);
                    edit.commit();
                }
            }
        });


    }

    public void onSuccess(String key, String feeUrl, String orderUrl,
                          String feeInfo, boolean paying, Runnable runnable,
                          int orderChapterId) {
        // Short form: not pending, payMethod 0.
        onSuccess(key, feeUrl, orderUrl, feeInfo, paying, runnable, false, 0, orderChapterId);
    }


    public void reset() {
        // Afterwards canPlay gives true for every order and isPlayingChapter gives false, until
        // resumeFromBundle sets playing again. The ids stay as they were.
        playing = false;
        paying = false;
    }

    //=====================私有进入支付页面=====================================
    public synchronized void notifySuccessListeners(FeeResult rst) {
        // Called by onSuccess after the order's own callback, under the same lock as the other
        // notify methods.
        for (ActionCancelListener<FeeResult> listener : listeners) {
            listener.onActionSuccess(rst);
        }
    }

    public void showDrmDialog(final FeeOrder order, final String feeUrl, final String feeInfo) {
        String title = "";
        // Button event 11 opens ActivityFee with the order's key. Event 1 or any other event
        // cancels the order through onCancel.
        APP.showDialog(title, "本期内容需要购买才可以查看哦", R.array.alert_drm_fail_btn, new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object obj1) {
                boolean positiveButton = type == 11;
                if (type == 1) {
                    onCancel(order.key);
                    return;
                }
                if (positiveButton) {
                    Activity currActivity = APP.getCurrActivity();
                    Intent intent = new Intent(currActivity, ActivityFee.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putString("feeKey", order.key);
                    localBundle.putString("feeInfo", feeInfo);
                    localBundle.putString("feeUrl", feeUrl);
                    intent.putExtras(localBundle);
                    currActivity.startActivity(intent);
                    Util.overridePendingTransition(currActivity, R.anim.slide_in_bottom_500, 0);
                } else {
                    onCancel(order.key);
                }
            }
        }, null);
    }


    /**
     * 登录完成 跳转订阅页
     */
    public void jumpToOrder(final FeeOrder order, final String orderUrl, final String feeInfo) {
        // Runs on the main thread. An inactive order, unless login is in front, is dropped
        // quietly. An order that can't play now, or any order while login is in front, pauses the
        // player and opens the DRM dialog for type 3 or the fee page otherwise. A playable order
        // only saves a resume bundle.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isActive(order) && !(APP.getCurrActivity() instanceof LoginActivity)) {
                    removeOrderByKey(order.key);
                    // Dropping a type 4 entry clears every other type 4 entry too.
                    if (order.type == 4) {
                        removeFailedOrders();
                    }
                    APP.hideProgressDialog();
                    return;
                }
                EventTracker.track("jumpOrder");
                if (!canPlay(order) || (APP.getCurrActivity() instanceof LoginActivity)) {
                    PluginRely.showToast(R.string.str_voice_need_pay);
                    VoicePlayerManager.getInstance().changePlayState(4, true);
                    if (order.type == 3) {
                        showDrmDialog(order, orderUrl, feeInfo);
                        return;
                    }
                    Activity currActivity = APP.getCurrActivity();
                    Intent intent = new Intent(currActivity, ActivityFee.class);
                    Bundle localBundle = new Bundle();
                    localBundle.putString("feeKey", order.key);
                    localBundle.putString("feeInfo", feeInfo);
                    // The fee page gets orderUrl under the "feeUrl" extra.
                    localBundle.putString("feeUrl", orderUrl);
                    intent.putExtras(localBundle);
                    currActivity.startActivity(intent);
                    Util.overridePendingTransition(currActivity, R.anim.slide_in_bottom_500, 0);
                } else { //记录恢复播放数据
                    // While needLogin is set and the fee page is not in front, nothing is saved
                    // for resume.
                    if (!(APP.getCurrActivity() instanceof ActivityFee) && needLogin) {
                        return;
                    }
                    resumeBundle = new Bundle();
                    resumeBundle.putString("function", "jumpOrder");
                    resumeBundle.putString("key", order.key);
                    resumeBundle.putString("orderURL", orderUrl);
                    resumeBundle.putString("feeInfo", feeInfo);
                    // Only type 8 orders need the player to report playing before resumeFromBundle
                    // replays them.
                    boolean needPlayerReusme = order.type == 8 ? true : false;
                    resumeBundle.putBoolean("needPlayerReusme", needPlayerReusme);
                    resumeBundle.putInt("chapterId", order.getChapterId());
                    //提示需要付费并暂停播放
                    if (order.type == 7) {
                        // Type 7 still pauses with a toast even on this playable path.
                        PluginRely.showToast(R.string.str_voice_need_pay);
                        VoicePlayerManager.getInstance().changePlayState(4, true);
                    }
                }
            }
        });
    }

    //===================================登录相关==============================================================
    public void startOrderTask(FeeOrder order, Bundle bundle) {
        // Posted, so OrderTask runs later on the main thread. The bundle is handed on to the login
        // screen.
        mainHandler.post(new OrderTask(this, order, bundle));
    }


    public boolean isPlayingChapter(int chapterPerson) {
        // True only while playing and paying are both set and the id is the player's book.
        return playing && paying && chapterPerson == currentBookId;
    }

    public void clearResumeBundle() {
        resumeBundle = null;
    }

    public void onCancel(final String key) {
        LOG.D(TAG, "onCancel:" + key);
        // On the main thread, removes the order and, through removeOrder, its same-type siblings.
        // Any exception from sibling removal is swallowed so the queue still advances.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FeeOrder order = removeOrderByKey(key);
                try {
                    removeOrder(order);
                } catch (Exception ignore) {
                }
                startNextTask();
                if (!isActive(order)) {
                    return;
                }
                if (order != null && order.callback != null) {
                    FeeResult rst = new FeeResult();
                    try {
                        // downloading is true when the third key segment is "down", e.g.
                        // "12_34_down". A key with fewer segments throws at split[2] and is
                        // printed. The callback still runs with the ids filled and downloading
                        // false.
                        String[] split = key.split("_");
                        rst.bookId = order.bookId;
                        rst.albumId = order.albumId;
                        rst.chapterIds = order.chapterIds;
                        rst.downloading = "down".equals(split[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    order.callback.onActionCancel(rst);
                    notifyCancelListeners(rst);
                }
            }
        });
    }

    /**
     * @param albumId        内容标识
     * @param bookId         书籍或专辑所属ID
     * @param chapterIds     章节ID 数组
     * @param url            订阅单接口
     * @param type           订阅类型 @see FeeOrder
     * @param pending        是否强制下载
     * @param pendingChapter 在type=1 时 若pening为false 起作用 自动添加 本地订阅
     * @param callback       结果回调
     * @param supportMonth   包含月订阅
     */
    public void addOrder(int albumId, int bookId,
                         ArrayList<Integer> chapterIds, String url, int type,
                         boolean pending, int pendingChapter,
                         ActionCancelListener<FeeResult> callback,
                         boolean supportMonth) {
        // Builds the order and drops expired-type orders. It makes the new key the playing key so
        // isActive accepts its result, then replaces any order under that key. Remove-then-put
        // moves a re-added key to the end of the insertion order.
        FeeOrder newOrder = new FeeOrder(albumId, pending, bookId, chapterIds, url, type, callback);
        removeExpired(type); //去除过期订单
        newOrder.pending = pending;
        newOrder.autoPay = supportMonth;
        playingKey = newOrder.key;
        orders.remove(playingKey);
        orders.put(newOrder.key, newOrder);
        // For type 1 with a positive pendingChapter, a local type 4 entry may also be queued for
        // that chapter.
        if (type == 1 && pendingChapter > 0) {
            addPendingFee(albumId, bookId, pendingChapter, url);
        }
        startNextTask();
    }


    /**
     * 单章节订单, 可指定是否包含月订阅
     */
    public void addOrderSimple(int albumId, int bookId,
                               int chapterPerson, String url, int type,
                               int pendingChapter,
                               ActionCancelListener<FeeResult> callback,
                               boolean supportMonth) {
        ArrayList<Integer> chapterIds = new ArrayList<>();
        chapterIds.add(chapterPerson);
        // Wraps one chapter, never pending; supportMonth is passed on.
        addOrder(albumId, bookId, chapterIds, url, type, false, pendingChapter, callback, supportMonth);
    }

    public void addOrderWithList(int albumId, int bookId,
                                 ArrayList<Integer> chapterIds, String url, int type,
                                 boolean pending, int pendingChapter,
                                 ActionCancelListener<FeeResult> callback) {
        // The month subscription is never included on this path.
        addOrder(albumId, bookId, chapterIds, url, type, pending, pendingChapter, callback, false);

    }

    //==========================下载或其他没有特色的扣费api========================================

    /**
     * @param albumId        内容标识
     * @param bookId         书籍或专辑所属ID
     * @param chapterPerson     章节ID
     * @param url            订阅单接口
     * @param type           订阅类型 @see FeeOrder
     * @param pendingChapter 在type=1 时 若pening为false 起作用 自动添加 本地订阅
     * @param callback       结果回调
     */
    public void addOrderSingle(int albumId, int bookId,
                               int chapterPerson, String url, int type,
                               int pendingChapter,
                               ActionCancelListener<FeeResult> callback) {
        ArrayList<Integer> chapterIds = new ArrayList<>();
        chapterIds.add(chapterPerson);
        // One chapter, not pending, no month subscription.
        addOrderWithList(albumId, bookId, chapterIds, url, type, false, pendingChapter, callback);
    }


    public synchronized void addListener(ActionCancelListener<FeeResult> listener) {
        // Set semantics: adding the same listener twice keeps one entry.
        listeners.add(listener);
    }

}
