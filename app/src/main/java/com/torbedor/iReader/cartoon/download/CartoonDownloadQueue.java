package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import java.util.ArrayList;

/**
 * The chapter downloads of one comic, done one after the other (or as many at once as the option
 * says). CartoonDownloadManager hands it its requests.
 */
public class CartoonDownloadQueue {
    /** Add the tasks and start them. */
    static final int ADD = 1;
    /** Start what waits or was paused. */
    static final int START = 2;
    /** Stop and drop every task. */
    static final int CANCEL = 3;
    /** The chapter's file changed (value = chapter): its task goes. */
    static final int PAINT_CHANGED = 4;
    /** The comic's downloads are over. */
    static final int FINISH = 5;
    /** How many chapters download at once (value). */
    static final int OPTION = 7;
    /** Add the tasks to wait. */
    static final int QUEUE = 8;
    /** The chapter (value) is downloaded. */
    static final int SUCCESS = 9;
    /** A download failed: go on with the next. */
    static final int FAILURE = 17;

    public static class DownloadRequest {
        public int type;
        public ArrayList<CartoonPaintTasker> tasks;
        public int count;
        public int value;
    }

    private final String mCartoonId;
    private final ArrayList<CartoonPaintTasker> mTasks = new ArrayList<>();
    private int mMaxRunning = 1;
    private int mFinished;

    public CartoonDownloadQueue(String cartoonId) {
        mCartoonId = cartoonId;
    }

    public String getCartoonId() {
        return mCartoonId;
    }

    public synchronized void add(DownloadRequest request) {
        switch (request.type) {
            case ADD:
            case QUEUE:
                for (CartoonPaintTasker task : request.tasks) {
                    if (!containsChapter(task.paintId)) {
                        mTasks.add(task);
                        CartoonDownloadManager.getInstance().notifyTaskWaiting(task);
                    }
                }
                if (request.type == ADD) {
                    schedule();
                }
                break;
            case FAILURE:
                schedule();
                break;
            case START:
                for (CartoonPaintTasker task : mTasks) {
                    if (task.getStatus() == 2) {
                        task.waiting();
                        CartoonDownloadManager.getInstance().notifyTaskResumed(task);
                    }
                }
                schedule();
                break;
            case CANCEL:
                for (CartoonPaintTasker task : mTasks) {
                    task.cancel();
                }
                mTasks.clear();
                break;
            case PAINT_CHANGED:
                CartoonPaintTasker changed = find(request.value);
                if (changed != null) {
                    changed.cancel();
                    mTasks.remove(changed);
                }
                schedule();
                break;
            case OPTION:
                mMaxRunning = Math.max(1, request.value);
                schedule();
                break;
            case SUCCESS:
                CartoonPaintTasker done = find(request.value);
                if (done != null) {
                    mTasks.remove(done);
                    mFinished++;
                    CartoonDownloadManager.getInstance().onPaintFinished(mCartoonId, request.value);
                }
                schedule();
                break;
            case FINISH:
            default:
                break;
        }
    }

    private CartoonPaintTasker find(int paintId) {
        for (CartoonPaintTasker task : mTasks) {
            if (task.paintId == paintId) {
                return task;
            }
        }
        return null;
    }

    /** Starts waiting tasks while fewer than the option's count run. */
    private void schedule() {
        int running = 0;
        for (CartoonPaintTasker task : mTasks) {
            if (task.getStatus() == 1) {
                running++;
            }
        }
        for (CartoonPaintTasker task : mTasks) {
            if (running >= mMaxRunning) {
                break;
            }
            if (task.getStatus() == 3 || task.getStatus() == 0) {
                task.start();
                running++;
                CartoonDownloadManager.getInstance().notifyTaskStarted(task);
            }
        }
    }

    /** The tasks not finished yet. */
    public synchronized ArrayList<CartoonPaintTasker> getTasks() {
        return new ArrayList<>(mTasks);
    }

    public synchronized boolean containsChapter(int paintId) {
        return find(paintId) != null;
    }

    public synchronized int size() {
        return mTasks.size();
    }

    public synchronized int getFinishedCount() {
        return mFinished;
    }

    public synchronized int getTotalCount() {
        return mFinished + mTasks.size();
    }

    public synchronized DOWNLOAD_INFO getInfo(int paintId) {
        CartoonPaintTasker task = find(paintId);
        return task == null ? null : task.mDownloadInfo;
    }

    /** Pauses every task, keeping what has arrived. */
    public synchronized void stop() {
        for (CartoonPaintTasker task : mTasks) {
            if (task.getStatus() == 1 || task.getStatus() == 3) {
                task.pause();
                CartoonDownloadManager.getInstance().notifyTaskPaused(task);
            }
        }
    }

    /** Stops the transfers; what has arrived stays for a later start. */
    public synchronized void release() {
        for (CartoonPaintTasker task : mTasks) {
            task.cancelDownload();
        }
    }
}
