/*
 * Keeps one CartoonDownloadQueue per cartoon id and turns each public action, such as adding,
 * suspending, cancelling, failing, finishing or a paint update, into a typed DownloadRequest
 * handed to that queue. Every request goes through submitRequest, which creates the queue on first
 * use. For types 2, 7 and 17, submitRequest holds the request behind a confirmation dialog unless
 * mobileDownloadAllowed is set or the net type is 3. The dialog, posted to the application
 * handler, replays the held request on confirmation. It cancels every queue with tasks on event 12
 * or on a dismissal without confirmation. Queries walk the map under its lock, and tasker state
 * changes are broadcast as app messages that carry the cartoon id, paint id and status.
 */
package com.torbedor.iReader.cartoon.download;

import android.content.DialogInterface;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CartoonDownloadManager {
    /**
     * Created lazily by getInstance.
     */
    private static CartoonDownloadManager instance;
    /**
     * Static and shared by all callers. This class only ever sets it to true, which it does once
     * the dialog is confirmed, and from then on later requests skip the prompt.
     */
    public static boolean mobileDownloadAllowed = false;
    /**
     * The insertion order of LinkedHashMap makes every loop visit cartoons in the order their
     * first request arrived. All access goes through synchronized (taskMap).
     */
    private final LinkedHashMap<String, CartoonDownloadQueue> taskMap = new LinkedHashMap<>();

    private CartoonDownloadManager() {
    }

    public static CartoonDownloadManager getInstance() {
        // The lock is taken only while no instance exists, and the second check inside it keeps a
        // racing thread from creating a second manager.
        if (instance == null) {
            synchronized (CartoonDownloadManager.class) {
                if (instance != null) {
                    return instance;
                }
                instance = new CartoonDownloadManager();
            }
        }
        return instance;
    }

    private void enqueueTasks(String cartoonId, ArrayList<CartoonPaintTasker> tasks, int matchCase) {
        // An empty or null id, or a null or empty task list, is dropped without notice. matchCase
        // travels in req.count.
        if (cartoonId == null || cartoonId.equals("")) {
            return;
        }

        int size = tasks == null ? 0 : tasks.size();
        if (size == 0) {
            return;
        }
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        // Type 1 is outside 2, 7 and 17, so adding tasks never prompts.
        req.type = 1;
        req.tasks = tasks;
        req.count = matchCase;
        submitRequest(cartoonId, req);
    }

    /**
     * 将请求交给对应卡通书的下载队列；类型 2、7、17 在非 WiFi 且未允许移动网络下载时，先弹窗确认
     */
    private void submitRequest(final String cartoonId, final CartoonDownloadQueue.DownloadRequest request) {
        if (request == null) {
            return;
        }
        int codeType = request.type;
        if (codeType == 2 ||
                codeType == 7 ||
                codeType == 17) {
            if (!mobileDownloadAllowed) {
                int currentNetType = Device.getNetType();
                // A net type of -1 only shows a toast. Because -1 is not 3, the dialog is still
                // offered below.
                if (currentNetType == -1) {
                    APP.showToast(R.string.reminder_update_fail);
                }
                if (currentNetType != 3) {
                    // The retry re-enters this method. After confirmation mobileDownloadAllowed is
                    // true, so the second pass skips the check and queues the request.
                    Runnable task = new Runnable() {

                        public void run() {
                            CartoonDownloadManager.this.submitRequest(cartoonId, request);
                        }
                    };

                    checkNetworkThen(task);
                    return;
                }
            }
        }
        // Creation and add happen under one lock, so concurrent submitters for the same id share a
        // single queue. Because an existing key adds no entry, this can be called while other
        // methods iterate taskMap.
        synchronized (taskMap) {
            if (!taskMap.containsKey(cartoonId)) {
                CartoonDownloadQueue queue = new CartoonDownloadQueue(cartoonId);
                taskMap.put(cartoonId, queue);
            }
            CartoonDownloadQueue queue = taskMap.get(cartoonId);
            if (queue != null) {
                queue.add(request);
            }
        }
    }

    public synchronized void queueTasks(String cartoonId, ArrayList<CartoonPaintTasker> tasks) {
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        // Type 8 never prompts. Unlike enqueueTasks, a null or empty task list is still submitted.
        req.type = 8;
        req.tasks = tasks;
        submitRequest(cartoonId, req);
    }

    public void checkNetworkThen(final Runnable runnable) {
        // A one-element array lets the event listener and the dismiss listener share the confirmed
        // flag.
        final boolean[] result = {false};
        IreaderApplication.getInstance().getHandler().post(
                new Runnable() {
                    public void run() {
                        // When the current activity is missing or is not an ActivityBase, no
                        // dialog appears and the runnable never runs.
                        if (APP.getCurrActivity() != null && (APP.getCurrActivity() instanceof ActivityBase)) {
                            ((ActivityBase) APP.getCurrActivity()).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int eventCode, Object msg) {
                                    // Event 12 cancels all queues and event 11 confirms. Any other
                                    // event does nothing here, which leaves the dismiss listener
                                    // to cancel because result[0] stays false.
                                    if (eventCode == 12) {
                                        CartoonDownloadManager.this.cancelAllTasks();
                                        return;
                                    }
                                    boolean isYes = eventCode == 11;
                                    if (isYes) {
                                        result[0] = true;
                                        CartoonDownloadManager.mobileDownloadAllowed = true;
                                        int currentNetType = Device.getNetType();
                                        // After confirming, a net type of -1 shows a toast and
                                        // drops the runnable, although the flag has already been
                                        // set to true.
                                        if (currentNetType == -1) {
                                            APP.showToast(R.string.reminder_update_fail);
                                            return;
                                        }
                                        Runnable task = runnable;
                                        if (task != null) {
                                            task.run();
                                        }
                                    }
                                }
                            });

                            ((ActivityBase) APP.getCurrActivity()).getAlertDialogController().setDismissListener(new IDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog, Object msg) {
                                    // A dismissal after confirmation keeps the queues, since
                                    // result[0] was set first.
                                    if (!result[0]) {
                                        CartoonDownloadManager.this.cancelAllTasks();
                                    }
                                }
                            });

                            ((ActivityBase) APP.getCurrActivity()).getAlertDialogController().showDialog(APP.getCurrActivity(), APP.getString(R.string.warn_network_not_wifi), APP.getString(R.string.ask_tital), "取消", "继续下载", true, true);
                        }
                    }
                }
        );
    }

    public synchronized void stopTask(String cartoonId) {
        synchronized (taskMap) {
            // Stops the queue in place. It stays in the map, so later requests reuse it.
            if (taskMap.containsKey(cartoonId)) {
                CartoonDownloadQueue queue = taskMap.get(cartoonId);
                if (queue != null && queue.getTasks() != null) {
                    queue.stop();
                }
            }
        }
    }

    public synchronized void dispatchFailure(CartoonDownloadResult result) {

        if (result == null) {
            return;
        }
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        // Type 17 may go through the confirmation dialog.
        req.type = 17;
        submitRequest(result.mCartoonId, req);
    }

    public synchronized void failTask(String cartoonId) {

        if (STR.isEmptyNull(cartoonId)) {
            return;
        }
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        req.type = 17;
        submitRequest(cartoonId, req);
    }

    protected void notifyTaskPaused(CartoonPaintTasker tasker) {
        // Sends the paused notice as message 910006 with the tasker's ids and current status.
        APP.sendMessage(910006, new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getStatus()));
    }

    public synchronized void removeTask(String cartoonId) {
        synchronized (taskMap) {
            // Removes the queue and releases it. A later request for the same id creates a fresh
            // queue.
            CartoonDownloadQueue queue = taskMap.remove(cartoonId);
            if (queue != null) {
                queue.release();
            }
        }
    }

    /**
     * The download list heard of a chapter's state: a chapter whose file is complete leaves the
     * queue (type 4), if it is still there.
     */
    public synchronized void handleDownloadResult(CartoonDownloadResult result) {
        if (result != null && result.mStatus == 4) {
            // Becomes a type 4 request carrying the paint id.
            updateTaskPaint(result.mCartoonId, result.mPaintId);
        }
    }

    public synchronized void cancelTask(String cartoonId) {
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        req.type = 3;
        submitRequest(cartoonId, req);
    }

    protected void notifyTaskResumed(CartoonPaintTasker tasker) {
        APP.sendMessage(910005, new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getStatus()));
    }

    public void startAllTasks() {
        // A net type of -1 stops with a toast. Otherwise suspendAllTasks runs directly when the
        // type is 3 or mobile download is allowed, and after the dialog's confirmation when it is
        // not.
        int currentNetType = Device.getNetType();
        if (currentNetType == -1) {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }

        if (currentNetType != 3) {
            if (!mobileDownloadAllowed) {
                Runnable runnable = new Runnable() {

                    public void run() {
                        CartoonDownloadManager.this.suspendAllTasks();
                    }
                };
                checkNetworkThen(runnable);
                return;
            }
            suspendAllTasks();
            return;
        }
        suspendAllTasks();
    }

    public synchronized void suspendTask(String cartoonId) {
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        // Type 2 is one of the types that can prompt, so while mobileDownloadAllowed is false each
        // call posts its own dialog.
        req.type = 2;
        submitRequest(cartoonId, req);
    }

    public synchronized void cancelAllTasks() {
        synchronized (taskMap) {

            // Type 3 needs no confirmation, so each cancel is queued at once. The nested locks on
            // this and taskMap are reentrant for the same thread.
            for (Map.Entry<String, CartoonDownloadQueue> entry: taskMap.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTasks() != null) {
                    cancelTask(queue.getCartoonId());
                }
            }
        }
    }

    public synchronized CartoonPaintTasker createTasker(String cartoonId, int paintId, String url, String path) {
        // Builds a tasker without queueing it. The three-argument overload below does the same
        // without a path.
        return new CartoonPaintTasker(cartoonId, paintId, url, path);
    }

    public synchronized void finishTask(String cartoonId) {
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        req.type = 5;
        submitRequest(cartoonId, req);
    }

    public synchronized void updateTaskPaint(String cartoonId, int paintId) {
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        req.type = 4;
        // value carries the paint id of the updated paint.
        req.value = paintId;
        submitRequest(cartoonId, req);
    }

    public synchronized CartoonPaintTasker createTasker(String cartoonId, int paintId, String url) {
        return new CartoonPaintTasker(cartoonId, paintId, url);
    }

    public synchronized void onPaintFinished(String cartoonId, int paintId) {
        synchronized (taskMap) {
            Iterator<Map.Entry<String, CartoonDownloadQueue>> iterator = taskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                CartoonDownloadQueue queue = iterator.next().getValue();
                // For the matching queue, the type 4 request is queued here, and the helper then
                // runs updatePaint before finishPaint on the thread pool, off the caller's thread.
                if (queue != null && queue.getCartoonId() != null && queue.getCartoonId().equals(cartoonId)) {
                    updateTaskPaint(cartoonId, paintId);
                    ThreadPoolManager.execute2(new Runnable() {
                        @Override
                        public void run() {
                            CartoonTaskHelper.getInstance().updatePaint(cartoonId, paintId);
                            CartoonTaskHelper.getInstance().finishPaint(cartoonId);
                        }
                    });
                }
            }
        }
    }

    public synchronized void suspendAllTasks() {
        synchronized (taskMap) {
            for (Map.Entry<String, CartoonDownloadQueue> entry: taskMap.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTasks() != null) {
                    // Queues with a null task list are skipped.
                    suspendTask(queue.getCartoonId());
                }
            }
        }
    }

    public synchronized void updateTaskOption(String cartoonId, int count) {
        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        req.type = 7;
        // Type 7 carries the count in value and may prompt.
        req.value = count;
        submitRequest(cartoonId, req);
    }

    public synchronized void addTasks(String cartoonId, ArrayList<CartoonPaintTasker> tasks, int count) {
        // Passes count through to enqueueTasks as req.count.
        enqueueTasks(cartoonId, tasks, count);
    }

    public synchronized void onTaskSuccess(CartoonDownloadResult result) {
        if (result == null) {
            return;
        }

        CartoonDownloadQueue.DownloadRequest req = new CartoonDownloadQueue.DownloadRequest();
        req.type = 9;
        // Type 9 carries the paint id of the successful task.
        req.value = result.mPaintId;
        submitRequest(result.mCartoonId, req);
    }

    protected void notifyTaskWaiting(CartoonPaintTasker tasker) {
        // Sends the waiting notice as message 910004. notifyTaskStarted below sends message 910003
        // in the same form.
        APP.sendMessage(910004, new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getStatus()));
    }

    protected void notifyTaskStarted(CartoonPaintTasker tasker) {
        APP.sendMessage(910003, new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getStatus()));
    }

    public synchronized boolean isChapterDownloading(String cartoonId, int chapterId) {
        synchronized (taskMap) {
            if (!taskMap.containsKey(cartoonId)) {
                return false;
            }

            CartoonDownloadQueue queue = taskMap.get(cartoonId);
            // Returns false both for an unknown cartoon and for a chapter that is not in its
            // queue.
            if (queue != null && queue.containsChapter(chapterId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized ArrayList<CartoonPaintTasker> getAllTasks() {


        // A new list gathers the tasks of every queue, and it is then sorted by
        // CartoonTool.sortTasksBySortOrder across cartoons.
        ArrayList<CartoonPaintTasker> tasks = new ArrayList<>();
        synchronized (taskMap) {
            for (Map.Entry<String, CartoonDownloadQueue> entry : taskMap.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTasks() != null) {
                    tasks.addAll(queue.getTasks());
                }
            }
        }
        CartoonTool.sortTasksBySortOrder(tasks);
        return tasks;

    }

    public synchronized int getTaskCount(String cartoonId) {

        synchronized (taskMap) {
            if (taskMap.containsKey(cartoonId)) {
                CartoonDownloadQueue queue = taskMap.get(cartoonId);
                // The size of the queue for a known id, or 0 for an unknown one.
                return queue.size();
            }
        }
        return 0;
    }

    public synchronized int getTotalProgress() {
        int finisedCount = 0;

        synchronized (taskMap) {
            for (Map.Entry<String, CartoonDownloadQueue> entry: taskMap.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTasks() != null) {
                    // Adds the finished count and the total count of each queue. For example,
                    // queues with (2, 5) and (1, 3) give 11.
                    finisedCount += (queue.getFinishedCount() + queue.getTotalCount());
                }
            }
        }
        return finisedCount;
    }

    public synchronized void finishAllTasks() {

        synchronized (taskMap) {
            for (Iterator<Map.Entry<String, CartoonDownloadQueue>> iterator = this.taskMap.entrySet().iterator(); iterator.hasNext(); ) {
                CartoonDownloadQueue queue = iterator.next().getValue();
                if (queue != null && queue.getTasks() != null) {
                    final String cartoonId = queue.getCartoonId();
                    // finishTask runs while the queue is still in the map, so the type 5 request
                    // reaches this queue rather than a new one. The queue is then released, and
                    // the helper's releaseTask runs on the pool.
                    finishTask(cartoonId);
                    queue.release();
                    ThreadPoolManager.execute2(new Runnable() {

                        public void run() {
                            CartoonTaskHelper.getInstance().releaseTask(cartoonId);
                        }
                    });
                }
                // Every entry is removed, including those with a null value or no tasks, so the
                // map is empty afterwards.
                iterator.remove();
            }
        }
    }

    public synchronized ArrayList<CartoonPaintTasker> getTaskChapters(String cartoonId) {
        synchronized (taskMap) {
            if (!taskMap.containsKey(cartoonId)) {
                // Returns null for an unknown cartoon. Otherwise it returns whatever list the
                // queue holds.
                return null;
            }

            CartoonDownloadQueue queue = taskMap.get(cartoonId);
            return queue != null ? queue.getTasks() : null;
        }
    }

    public synchronized DOWNLOAD_INFO getDownloadInfo(String cartoonId, int paintId) {

        // Returns null for an empty id or an unknown cartoon. Otherwise the queue looks up the
        // info for paintId.
        if (cartoonId == null || cartoonId.equals("")) {
            return null;
        }
        synchronized (taskMap) {
            if (taskMap.containsKey(cartoonId)) {
                CartoonDownloadQueue queue = taskMap.get(cartoonId);
                return queue.getInfo(paintId);
            }
        }
        return null;
    }

}
