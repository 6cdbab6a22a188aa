/*
 * Keeps download tasks in a map keyed by file path and drives their status changes. The status
 * codes read here are 1 for downloading, 2 for paused and 3 for waiting. At most
 * getMaxDownloadingCount tasks, which returns 1, should download at once, so starting or resuming
 * checks that count and otherwise parks the task as waiting. startNextWaiting picks the next
 * waiting task, first in DownloadQueue order and then in map order. initTaskMap must run first;
 * until it does, lookups return null or zero and addTask refuses tasks.
 */
package com.torbedor.iReader.core.download;

import com.dj.guaman.DownloadQueue;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.LOG;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    /**
     * True only while pauseAll sweeps the tasks; during that time startNextWaiting returns at
     * once, so no waiting task starts mid-sweep.
     */
    private boolean pausing;
    /**
     * Null until initTaskMap runs; as a ConcurrentHashMap it lets the unsynchronized loops iterate
     * while other threads add or remove entries, without ConcurrentModificationException.
     */
    private Map<String, Download> tasks;

    public void waitTask(String filePath) {
        Download task = this.getTask(filePath);
        if (task != null) {
            task.waiting();
        }
    }

    public void updateUrlAndSave(String filePath, String url) {
        Download download = this.getTask(filePath);
        if (download != null) {
            // A null or empty url keeps the stored one, but the task is still saved.
            if (url != null && !url.equals("")) {
                download.setURL(url);
            }
            download.save();
        }
    }

    public void startTask(String filePath) {
        Download download = this.getTask(filePath);
        if (download != null) {
            download.start();
        }
    }

    public void startWithUrl(String filePath, String url) {
        Download download = this.getTask(filePath);
        if (download != null) {
            // Unlike updateUrlAndSave, only null keeps the old url; an empty string is set as is.
            if (url != null) {
                download.setURL(url);
            }
            download.start();
        }
    }

    public void startNextWaiting() {
        if (this.pausing) {
            return;
        }
        if (this.getDownloadingCount() >= this.getMaxDownloadingCount()) {
            return;
        }
        if (this.tasks == null) {
            return;
        }
        // Keys listed by DownloadQueue come first, so its order decides which waiting task starts;
        // keys with no task in this map are skipped.
        List<String> list = DownloadQueue.INSTANCE.getTaskKeys();
        if (list != null) {
            for (String key : list) {
                Download task = this.getTask(key);
                if (task == null || task.mDownloadInfo == null
                        || task.mDownloadInfo.downloadStatus != 3) continue;
                task.start();
                return;
            }
        }
        // Fallback for waiting tasks the queue does not list, in undefined map order; at most one
        // task is started per call.
        for (String key : this.tasks.keySet()) {
            Download task = this.getTask(key);
            if (task == null || task.mDownloadInfo == null
                    || task.mDownloadInfo.downloadStatus != 3) continue;
            task.start();
            return;
        }
    }

    public void setTaskUrl(String filePath, String url) {
        Download download = this.getTask(filePath);
        if (download != null) {
            download.setURL(url);
        }
    }

    public void removeTask(String string) {
        Download task = null;
        // The lookup and removal happen under the lock, but cancel runs after the lock is
        // released, so the manager's monitor is not held while the task shuts down.
        synchronized (this) {
            FeeManager.getInstance().remove(string);
            if (this.tasks != null) {
                task = this.tasks.get(string);
                this.tasks.remove(string);
            }
        }
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized Download getTask(String filePath) {
        if (this.tasks != null) {
            return this.tasks.get(filePath);
        }
        return null;
    }

    public DOWNLOAD_INFO getTaskInfo(String filePath) {
        Download download = this.getTask(filePath);
        if (download != null) {
            return download.mDownloadInfo;
        }
        return null;
    }

    public void toggleTaskStatus(String filePath) {
        Download download = this.getTask(filePath);
        if (download == null) {
            return;
        }
        // 1: downloading, 2: paused, 3: waiting
        switch (download.mDownloadInfo.downloadStatus) {
            // Downloading or waiting tasks pause; a paused task starts if a slot is free and
            // otherwise waits, so with one task already downloading it goes to status 3. Any other
            // status leaves the task unchanged.
            case 1:
            case 3: {
                download.pause();
                break;
            }
            case 2: {
                if (this.getDownloadingCount() >= this.getMaxDownloadingCount()) {
                    download.waiting();
                } else {
                    download.start();
                }
            }
        }
        LOG.I("ireader2", "changeTaskStatus end");
    }

    /**
     * Returns the first status-1 task in map iteration order, or null.
     */
    public Download getDownloadingTask() {
        if (this.tasks == null) {
            return null;
        }
        for (String key : this.tasks.keySet()) {
            Download task = this.getTask(key);
            if (task == null || task.mDownloadInfo == null
                    || task.mDownloadInfo.downloadStatus != 1) continue;
            return task;
        }
        return null;
    }

    /**
     * Walks the whole map; tasks without info are not counted.
     */
    public int getDownloadingCount() {
        int count = 0;
        if (this.tasks == null) {
            return count;
        }
        for (String key : this.tasks.keySet()) {
            Download task = this.getTask(key);
            if (task == null || task.mDownloadInfo == null
                    || task.mDownloadInfo.downloadStatus != 1) continue;
            ++count;
        }
        return count;
    }

    /**
     * Counts downloading or waiting tasks whose "resourceId" param is an Integer equal to resourceId.
     * A missing or non-Integer param never counts.
     */
    public synchronized int getCountByResourceId(int resourceId) {
        int count = 0;
        if (this.tasks == null) {
            return count;
        }
        for (String key : this.tasks.keySet()) {
            Object resourceParam;
            Download download = this.tasks.get(key);
            // Example: a status-3 task whose resourceId param is Integer 7 counts for 7; at status
            // 2 it does not.
            if (download == null || (resourceParam = download.getParamByKey("resourceId")) == null || !(resourceParam instanceof Integer) || download == null || download.mDownloadInfo == null || download.mDownloadInfo.downloadStatus != 1 && download.mDownloadInfo.downloadStatus != 3 || (Integer) resourceParam != resourceId) continue;
            ++count;
        }
        return count;
    }

    /**
     * Cancels each task and then empties the map, unlike clearTasks, which drops entries without
     * cancelling them.
     */
    public synchronized void cancelAll() {
        if (this.tasks == null) {
            return;
        }
        for (String key : this.tasks.keySet()) {
            Download download = this.tasks.get(key);
            if (download == null) continue;
            download.cancel();
        }
        this.tasks.clear();
    }

    /**
     * Only the first call creates the map and resets pausing; later calls keep the existing tasks.
     */
    public void initTaskMap() {
        if (this.tasks == null) {
            this.tasks = new ConcurrentHashMap<String, Download>();
            this.pausing = false;
        }
    }

    public synchronized void clearTasks() {
        if (this.tasks != null) {
            this.tasks.clear();
        }
    }

    /**
     * Drops the entry without cancelling the task or touching FeeManager, unlike removeTask.
     */
    public synchronized void removeTaskRecord(String filePath) {
        if (this.tasks != null) {
            this.tasks.remove(filePath);
        }
    }

    public void pauseAll() {
        this.pausing = true;
        if (this.tasks != null) {
            for (String key : this.tasks.keySet()) {
                Download task = this.getTask(key);
                if (task == null || task.mDownloadInfo == null) continue;
                int status = task.mDownloadInfo.downloadStatus;
                // Paused tasks and status 4 are left alone; every other status, waiting included,
                // is paused.
                if (status == 2 || status == 4) continue;
                task.pause();
            }
        }
        this.pausing = false;
    }

    public synchronized boolean hasTask(String filePath) {
        return this.tasks != null && this.tasks.get(filePath) != null;
    }

    public boolean isDownloading(String filePath) {
        Download download = this.getTask(filePath);
        return download != null && download.mDownloadInfo.downloadStatus == 1;
    }

    public boolean isWaiting(String filePath) {
        Download download = this.getTask(filePath);
        return download != null && download.mDownloadInfo.downloadStatus == 3;
    }

    public void pauseTask(String filePath) {
        Download download = this.getTask(filePath);
        if (download != null) {
            download.pause();
        }
    }

    public boolean isPaused(String filePath) {
        Download download = this.getTask(filePath);
        return download != null && download.mDownloadInfo.downloadStatus == 2;
    }

    public void saveTask(String filePath) {
        Download download = this.getTask(filePath);
        if (download != null) {
            download.save();
        }
    }

    /**
     * A task whose path is already present replaces the old entry without cancelling it; returns
     * false when the map is not initialized or the task lacks info or a path.
     */
    public synchronized boolean addTask(Download download) {
        boolean added = false;
        if (download != null && download.mDownloadInfo != null && download.mDownloadInfo.filePathName != null && this.tasks != null) {
            this.tasks.put(download.mDownloadInfo.filePathName, download);
            added = true;
        }
        return added;
    }

    public synchronized int getTaskCount() {
        if (this.tasks == null) {
            return 0;
        }
        return this.tasks.size();
    }

    public int getMaxDownloadingCount() {
        return 1;
    }
}
