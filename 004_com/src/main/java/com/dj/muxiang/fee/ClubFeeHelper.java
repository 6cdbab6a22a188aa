/*
 * Queues paid-content orders by key, runs them one at a time on a single background thread, and
 * handles their outcomes on the main thread. Callers queue orders through submitOrder,
 * submitOrderWithFlag, enqueueOrder or addDownloadPending, and startNextOrder posts an OrderTask
 * to the worker. The outcome arrives through onFeeSuccess, onFeeFailed or onFeeCancel, which
 * remove the order and start the next one. When shouldHandle still accepts the order, they also
 * call its callback and every registered listener. currentKey and the playback fields set by
 * onPlayStart decide which outcomes still matter, and jumps to the purchase or login page that
 * cannot happen yet are stashed in pendingBundle for onPlayStart to replay.
 */
package com.dj.muxiang.fee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dj.muxiang.R;
import com.dj.muxiang.listener.ActionListener;
import com.dj.muxiang.stat.StatHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.ChapterDownloadManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.media.MediaPlayerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 扣费辅助类
 */
public class ClubFeeHelper {

    public static final String TAG = "ClubFeeHelper";
    /**
     * Created eagerly, and the constructor is private, so this is the only instance and its worker
     * thread starts when the class is initialised.
     */
    private static ClubFeeHelper INSTANCE = new ClubFeeHelper();
    /**
     * Key whose outcomes still reach callbacks; enqueueOrder, setPlayKey and onPlayStart overwrite
     * it, and shouldHandle compares against it.
     */
    private volatile String currentKey;
    private Object lock = new Object();
    /**
     * Extra observers told of each delivered success, failure or cancel; the add, remove and
     * notify methods all guard it with the instance monitor.
     */
    private Set<ActionListener<FeeResult>> listeners = new HashSet<ActionListener<FeeResult>>();
    /**
     * Orders waiting or running, by key; insertion order breaks ties in startNextOrder because
     * Collections.sort is stable.
     */
    private Map<String, FeeOrder> pendingOrders = new LinkedHashMap<String, FeeOrder>();
    /**
     * When true, jumpToOrder drops a deferred jump unless the fee page is already in front.
     */
    private boolean jumpEnabled;
    /**
     * active, playing, bookId and chapterSeq hold the playback last reported by onPlayStart;
     * resetPlayState clears only active and playing.
     */
    private boolean active;
    /**
     * Deferred jump written by jumpToOrder or LoginJumpTask; onPlayStart replays and clears it
     * once playback matches, and clearPendingBundle also clears it.
     */
    public Bundle pendingBundle;
    private boolean playing;
    private int bookId;
    private int chapterSeq;
    private Handler mainHandler = new Handler(Looper.getMainLooper()); // 执行ui任务
    private HandlerThread workerThread = new HandlerThread("请求订单线程"); // 发订单线程,只有一条
    {
        // Must stay above workerHandler: initializers run in source order, and getLooper returns
        // null for a thread that has not started.
        workerThread.start();
    }
    private Handler workerHandler = new Handler(workerThread.getLooper());
    /**
     * Last task handed to the worker; it is only written.
     */
    private OrderTask currentTask;

    private ClubFeeHelper() {
    }

    public static ClubFeeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Queues a status 4 order for one chapter whose downloaded asset is missing or invalid. Queued
     * status 4 orders are dropped first, and a chapterId of 0 or below does nothing. An existing
     * order under the same key is kept, not replaced. Nothing starts here; the order waits for the
     * next startNextOrder.
     */
    public void addDownloadPending(int bookId, int albumId, int chapterId, String key) {
        removeFailedOrders();
        if (chapterId > 0) {
            final AlbumAssetBean albumAsset = ChapterDownloadManager.getInstance().getBookDownload(bookId)
                    .getAlbumAsset(albumId, chapterId);
            if (albumAsset == null || !albumAsset.isValid()) {
                ArrayList<Integer> chapterIds = new ArrayList<Integer>();
                chapterIds.add(chapterId);
                FeeOrder order = new FeeOrder(bookId, false, albumId, chapterIds, key, 4, null);
                if (!pendingOrders.containsKey(order.key)) {
                    pendingOrders.put(order.key, order);
                }
            }
        }
    }

    /**
     * Records the playback state, then replays a stashed jump only if the key's leading number
     * equals bookId, playback is running when the stash needs it, and currentAlbumId equals the
     * stored chapterId. Example: a stash for "12_34_play" with chapterId 34 and needPlayerReusme
     * true is replayed by onPlayStart(12, 34, seq, true). onPlayStart(12, 34, seq, false) leaves
     * it for a later call.
     */
    public void onPlayStart(int bookId, int currentAlbumId, int currentAlbumSeq, boolean playing) {
        active = true;
        this.bookId = bookId;
        this.chapterSeq = currentAlbumSeq;
        this.playing = playing;
        if (pendingBundle == null) {
            return;
        }
        String function = pendingBundle.getString("function");
        String bundleKey = pendingBundle.getString("key");
        boolean needPlayerReusme = pendingBundle.getBoolean("needPlayerReusme");
        int chapterId = pendingBundle.getInt("chapterId");
        if (keyMatchesBook(bundleKey, bookId)
                && (!needPlayerReusme || playing) && currentAlbumId == chapterId) {
            // Making the stashed key current lets shouldHandle accept the replayed order.
            currentKey = bundleKey;
            FeeOrder handlingOrder = pendingOrders.get(bundleKey);
            // 处理之前暂存的跳转
            if (handlingOrder != null) {
                if ("jumpOrder".equals(function)) {
                    jumpToOrder(handlingOrder, pendingBundle.getString("orderURL"),
                            pendingBundle.getString("feeInfo"));
                } else if ("jumpLogin".equals(function)) {
                    postLoginJump(handlingOrder, null);
                }
            }
            // Cleared even when the order has left the queue, so the same stash is not replayed
            // again.
            pendingBundle = null;
        }

    }

    /**
     * Decides on the main thread what to do with an order that needs a purchase. An order that is
     * no longer relevant is dropped. When canPlayOrder returns false or the login page is in
     * front, the purchase dialog or page opens at once. Otherwise the jump is stashed for
     * onPlayStart.
     */
    public void jumpToOrder(final FeeOrder order, final String orderUrl, final String feeInfo) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // 与当前任务无关且不在登录页时，直接丢弃该订单
                if (!shouldHandle(order) && !(APP.getCurrActivity() instanceof LoginActivity)) {
                    removeOrder(order.key);
                    // Dropping a status 4 order also clears every other status 4 order.
                    if (order.status == 4) {
                        removeFailedOrders();
                    }
                    APP.hideProgressDialog();
                    return;
                }
                StatHelper.recordEvent("jumpOrder");
                if (!canPlayOrder(order) || APP.getCurrActivity() instanceof LoginActivity) {
                    PluginRely.showToast(R.string.str_voice_need_pay);
                    MediaPlayerManager.getInstance().setPlayState(4, true);
                    // Status 3 asks first through showFeeDialog; any other status opens
                    // ActivityFee directly with the key, info and URL as extras.
                    if (order.status == 3) {
                        showFeeDialog(order, orderUrl, feeInfo);
                    } else {
                        Activity activity = APP.getCurrActivity();
                        Intent intent = new Intent(activity, ActivityFee.class);
                        Bundle data = new Bundle();
                        data.putString("feeKey", order.key);
                        data.putString("feeInfo", feeInfo);
                        data.putString("feeUrl", orderUrl);
                        intent.putExtras(data);
                        activity.startActivity(intent);
                        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                    }
                    return;
                }
                // With jumps enabled and the fee page not in front, nothing is stashed and the
                // order stays queued.
                if (!(APP.getCurrActivity() instanceof ActivityFee) && jumpEnabled) {
                    return;
                }
                // 暂存跳转信息，在 onPlayStart 中处理
                pendingBundle = new Bundle();
                pendingBundle.putString("function", "jumpOrder");
                pendingBundle.putString("key", order.key);
                pendingBundle.putString("orderURL", orderUrl);
                pendingBundle.putString("feeInfo", feeInfo);
                pendingBundle.putBoolean("needPlayerReusme", order.status == 8);
                pendingBundle.putInt("chapterId", order.getChapterId());
                if (order.status == 7) {
                    PluginRely.showToast(R.string.str_voice_need_pay);
                    MediaPlayerManager.getInstance().setPlayState(4, true);
                }
            }
        });
    }

    /**
     * Shows the purchase prompt. Event code 11 opens ActivityFee with the same extras as
     * jumpToOrder, and any other event cancels the order through onFeeCancel.
     */
    public void showFeeDialog(final FeeOrder order, final String orderUrl, final String feeInfo) {
        APP.showDialog("", "本期内容需要购买才可以查看哦", R.array.alert_drm_fail_btn, new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object pObj) {
                boolean gotoFee = eventCode == 11;
                if (gotoFee) {
                    Activity activity = APP.getCurrActivity();
                    Intent intent = new Intent(activity, ActivityFee.class);
                    Bundle data = new Bundle();
                    data.putString("feeKey", order.key);
                    data.putString("feeInfo", feeInfo);
                    data.putString("feeUrl", orderUrl);
                    intent.putExtras(data);
                    activity.startActivity(intent);
                    Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                } else {
                    onFeeCancel(order.key);
                }
            }
        }, null);
    }

    /**
     * Read under lock; key must not be null.
     */
    private boolean isCurrentKey(String key) {
        synchronized (lock) {
            return key.equals(currentKey);
        }
    }

    /**
     * 订单不是当前播放的章节，或是播放类订单且未在播放时返回 true
     */
    final boolean canPlayOrder(FeeOrder order) {
        // Example: with active true, bookId 12 and chapterSeq 3, a status 1 order for book 12 seq
        // 3 gives true while paused and false while playing. An order for seq 4 gives true either
        // way.
        return !(active && order.bookId == bookId && order.seq == chapterSeq)
                || ((order.status == 1 || order.status == 8 || order.status == 7) && !playing);
    }

    /**
     * Removal goes through the iterator so walking the map does not throw
     * ConcurrentModificationException.
     */
    final void removeFailedOrders() {
        for (Iterator<FeeOrder> iterator = pendingOrders.values().iterator(); iterator.hasNext(); ) {
            FeeOrder order = iterator.next();
            if (order.status == 4) {
                iterator.remove();
            }
        }
    }

    /**
     * 更新当前key
     */
    public void setPlayKey(int bookId, int chapterId) {
        // Key in bookId_chapterId_play form, the shape keyMatchesBook and onFeeCancel split on
        // underscores.
        currentKey = bookId + "_" + chapterId + "_play";
    }

    /**
     * 判断是否跟当前任务相关
     */
    final boolean shouldHandle(FeeOrder order) {
        // Null orders, as removeOrder returns for unknown keys, are never handled.
        if (order == null) {
            return false;
        }
        // Status 5 orders, and any order while the current key is a download or batch key, always
        // pass; currentKey must not be null here.
        if (order.status == 5 || currentKey.contains("_down")
                || currentKey.contains("batch")) {
            return true;
        }
        // Status 8 passes only while its own book and seq are playing, whatever its key.
        if (order.status == 8) {
            return order.bookId == bookId && order.seq == chapterSeq && playing;
        }
        // Everything else needs a status other than 4 and a key equal to currentKey, so queueing a
        // new key mutes outcomes of earlier ones.
        return order.status != 4 && isCurrentKey(order.key);
    }

    public void resetPlayState() {
        active = false;
        playing = false;
    }

    /**
     * 判断当前是否在播放这本书
     */
    public boolean isPlayingChapter(int bookId) {
        // True only after onPlayStart has run with playing true and resetPlayState has not run
        // since.
        return active && playing && bookId == this.bookId;
    }

    /**
     * On the main thread, removes the order and whatever cancelSimilar matches, then starts the
     * next order. It reports to the order's callback and the listeners only if shouldHandle still
     * accepts the order.
     */
    public void onFeeCancel(final String key) {
        LOG.D(TAG, "onCancel:" + key);
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                final FeeOrder order = removeOrder(key);
                // Errors from cancelSimilar are ignored so the queue still advances.
                try {
                    cancelSimilar(order);
                } catch (Exception e) {
                }
                startNextOrder();
                if (!shouldHandle(order)) {
                    return;
                }
                if (order != null && order.callback != null) {
                    FeeResult result = new FeeResult();
                    try {
                        // The key is read as bookId_chapterId_kind, so "12_34_down" gives split[2]
                        // "down" and down true. A key with fewer than three parts throws at
                        // split[2] after the other fields are set, leaving down false.
                        String[] split = key.split("_");
                        result.bookId = order.bookId;
                        result.seq = order.seq;
                        result.chapterIds = order.chapterIds;
                        result.down = "down".equals(split[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    order.callback.onActionCancel(result);
                    notifyCancel(result);
                }
            }
        });
    }

    /**
     * Same flow as onFeeCancel without cancelSimilar, carrying the error to the callback and
     * listeners.
     */
    public void onFeeFailed(final String key, final Exception error) {
        LOG.D(TAG, "onFail:" + key);
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                final FeeOrder order = removeOrder(key);
                startNextOrder();
                if (!shouldHandle(order)) {
                    return;
                }
                if (order != null && order.callback != null) {
                    FeeResult result = new FeeResult();
                    result.bookId = order.bookId;
                    result.chapterIds = order.chapterIds;
                    result.seq = order.seq;
                    result.error = error;
                    if (order.callback != null) {
                        order.callback.onActionFailed(result);
                        notifyFailed(result);
                    }
                }
            }
        });
    }

    /**
     * On the main thread, removes the order and starts the next one. Only if the order is still
     * relevant and has a callback does it build the result, run onDone and record the book in
     * shared preferences; otherwise onDone does not run.
     */
    public void onFeeSuccess(final String key, final String orderUrl, final String feeInfo, final String extra,
                      final boolean paid, final Runnable onDone, final boolean fromCache, final int type, final int count) {
        LOG.D(TAG, "onSuccess:" + key);
        StatHelper.recordEvent("onFeeSuccess");
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                final FeeOrder order = removeOrder(key);
                startNextOrder();
                if (!shouldHandle(order)) {
                    return;
                }
                if (order != null && order.callback != null) {
                    FeeResult result = new FeeResult();
                    result.bookId = order.bookId;
                    result.chapterIds = order.chapterIds;
                    result.seq = order.seq;
                    result.key = orderUrl;
                    result.feeInfo = feeInfo;
                    result.extra = extra;
                    result.paid = paid;
                    result.fromCache = fromCache;
                    result.type = type;
                    result.count = count;
                    order.callback.onActionSuccess(result);
                    // Only callbacks that are not PlayActionCallback make the player mark the book
                    // paid.
                    if (!(order.callback instanceof PlayActionCallback)) {
                        MediaPlayerManager.getInstance().markPaid(result.bookId);
                    }
                    notifySuccess(result);
                    if (onDone != null) {
                        onDone.run();
                    }
                    // Stores true under the book id as text, e.g. key "12" for book 12; commit
                    // writes synchronously on the main thread.
                    SharedPreferences sp = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.bookstore.SP",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(String.valueOf(result.bookId),true);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Reports a purchase outside the queue flow. The pending order under key, if any, only
     * supplies seq (0 otherwise) and is not removed, and chapterIds stays empty. The result goes
     * to PluginRely.mClubFeeCallback on the UI thread, not to the listeners.
     */
    public synchronized void deliverSuccess(final int bookId, final String key, final String id, final String feeInfo,
                               final String extra, final boolean cancel, final Runnable onDone) {
        final FeeResult result = new FeeResult();
        result.bookId = bookId;
        result.chapterIds = new ArrayList<>();
        FeeOrder order = !STR.isEmpty(key) && pendingOrders.containsKey(key) ? pendingOrders.get(key) : null;
        result.seq = order == null ? 0 : order.seq;
        result.key = id;
        result.feeInfo = feeInfo;
        result.paid = true;
        result.extra = extra;
        result.fromCache = false;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginRely.mClubFeeCallback.onActionSuccess(result);
            }
        });
    }

    /**
     * Compares the part before the first underscore with bookId, so "12_34_play" matches 12; a
     * null key is caught and gives false.
     */
    private boolean keyMatchesBook(String orderKey, int bookId) {
        synchronized (lock) {
            try {
                String[] split = orderKey.split("_");
                return split[0].equals("" + bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Holds the same monitor as addListener and removeListener, so a registration from another
     * thread waits for the loop to end.
     */
    public synchronized void notifySuccess(FeeResult result) {
        for (ActionListener<FeeResult> l : listeners) {
            l.onActionSuccess(result);
        }
    }

    /**
     * Passes fromCache false and type 0.
     */
    public void notifyFeeSuccess(String id, String orderUrl, String feeInfo, String extra, boolean paid,
                                              Runnable onDone, int count) {
        onFeeSuccess(id, orderUrl, feeInfo, extra, paid, onDone, false, 0, count);
    }

    private synchronized void notifyCancel(FeeResult result) {
        for (ActionListener<FeeResult> l : listeners) {
            l.onActionCancel(result);
        }
    }

    private synchronized void notifyFailed(FeeResult result) {
        for (ActionListener<FeeResult> l : listeners) {
            l.onActionFailed(result);
        }
    }

    /**
     * The posted LoginJumpTask decides on the main thread whether to start login now or stash the
     * jump.
     */
    public void postLoginJump(final FeeOrder order, final Bundle bundle) {
        mainHandler.post(new LoginJumpTask(this, order, bundle));
    }

    /**
     * Only the first order after sorting decides. A null entry, or one already in state 1 that is
     * not autoDownload, stops here, so a running order holds back the rest. Otherwise that order
     * is set to state 1 and posted as an OrderTask, and an autoDownload order in state 1 is posted
     * again. An empty queue does nothing.
     */
    private void startNextOrder() {
        List<FeeOrder> orders = new ArrayList<FeeOrder>(pendingOrders.values());
        Collections.sort(orders, new OrderComparator());
        for (FeeOrder feeOrder : orders) {
            FeeOrder order = feeOrder;
            if (order == null) {
                return;
            }
            if (order.state == 1 && !order.autoDownload) {
                return;
            }
            LOG.D(TAG, "start:" + order.key);
            order.state = 1;
            currentTask = new OrderTask(order);
            workerHandler.post(currentTask);
            break;
        }
    }

    public void setJumpEnabled(boolean jumpEnabled) {
        this.jumpEnabled = jumpEnabled;
    }

    public void clearPendingBundle() {
        pendingBundle = null;
    }

    /**
     * Removes the given order and each queued order with the same status, limited to the same book
     * when the status is 5. Only removed status 5 orders get onActionCancel; the rest leave
     * silently. Example: cancelling a status 1 order drops the status 1 orders of every book.
     */
    private void cancelSimilar(FeeOrder currentOrder) {
        if (currentOrder == null) {
            return;
        }
        pendingOrders.remove(currentOrder.key);
        for (Iterator<FeeOrder> iterator = pendingOrders.values().iterator(); iterator.hasNext(); ) {
            FeeOrder order = iterator.next();
            // 取消同状态的订单；状态为 5 时只取消同一本书的订单
            if (currentOrder.status == order.status
                    && (currentOrder.status != 5 || currentOrder.bookId == order.bookId)) {
                iterator.remove();
                if (order.callback != null) {
                    FeeResult result = new FeeResult();
                    result.bookId = order.bookId;
                    result.chapterIds = order.chapterIds;
                    if (order.status == 5) {
                        order.callback.onActionCancel(result);
                    }
                }
            }
        }
    }

    final FeeOrder removeOrder(String key) {
        // Null or empty keys return null without touching the map; unknown keys also return null.
        return STR.isEmpty(key) ? null : pendingOrders.remove(key);
    }

    /**
     * Only when the incoming status counts as expired does it purge each queued order whose status
     * also counts as expired.
     */
    private void removeExpired(int status) {
        if (FeeOrder.isExpired(status)) {
            for (Iterator<String> iterator = pendingOrders.keySet().iterator(); iterator.hasNext(); ) {
                String iteratorKey = iterator.next();
                if (FeeOrder.isExpired(pendingOrders.get(iteratorKey).status)) {
                    iterator.remove();
                }
            }
        }
    }

    public synchronized void removeListener(ActionListener<FeeResult> l) {
        listeners.remove(l);
    }

    public synchronized void addListener(ActionListener<FeeResult> l) {
        listeners.add(l);
    }

    /**
     * Wraps one chapter in a list and queues it with autoDownload and canAutoDownload false.
     */
    public void submitOrder(int seq, int bookId, int chapterId, String key, int status, int nextReadAlbumId,
                            ActionListener<FeeResult> callback) {
        ArrayList<Integer> chapterIds = new ArrayList<Integer>();
        chapterIds.add(chapterId);
        enqueueOrderNoFlag(seq, bookId, chapterIds, key, status, false, nextReadAlbumId, callback);
    }

    /**
     * Same as submitOrder but passes canAutoDownload through.
     */
    public void submitOrderWithFlag(int seq, int bookId, int chapterId, String key, int status, int nextReadAlbumId,
                                    ActionListener<FeeResult> callback, boolean canAutoDownload) {
        ArrayList<Integer> chapterIds = new ArrayList<Integer>();
        chapterIds.add(chapterId);
        enqueueOrder(seq, bookId, chapterIds, key, status, false, nextReadAlbumId, callback, canAutoDownload);
    }

    public void enqueueOrderNoFlag(int seq, int bookId, ArrayList<Integer> chapterIds, String key, int status,
                                   boolean autoDownload, int nextReadAlbumId,
                                   ActionListener<FeeResult> callback) {// 不可以自动下载, 其他流程同 enqueueOrder
        enqueueOrder(seq, bookId, chapterIds, key, status, autoDownload, nextReadAlbumId, callback, false);
    }

    /**
     * Builds the order, clears expired ones, makes its key current and queues it in place of any
     * order with that key, then advances the queue. A status 1 order with a positive
     * nextReadAlbumId also queues a download order for that album.
     */
    public void enqueueOrder(int seq, int bookId, ArrayList<Integer> chapterIds, String key, int status,
                             boolean autoDownload, int nextReadAlbumId, ActionListener<FeeResult> callback,
                             boolean canAutoDownload) {

        FeeOrder order = new FeeOrder(seq, autoDownload, bookId, chapterIds, key, status, callback);
        removeExpired(status);
        order.autoDownload = autoDownload;
        order.canAutoDownload = canAutoDownload;
        currentKey = order.key;
        // 同 key 的旧订单先移除，再放入等待队列
        pendingOrders.remove(currentKey);
        // Removing before put moves the key to the end of the LinkedHashMap; put alone would keep
        // the old entry's position.
        pendingOrders.put(order.key, order);
        if (status == 1 && nextReadAlbumId > 0) {
            // Key has the bookId_albumId_down form, e.g. "12_35_down".
            addDownloadPending(seq, bookId, nextReadAlbumId, bookId + "_" + nextReadAlbumId + "_down");
        }
        startNextOrder();
    }
}
