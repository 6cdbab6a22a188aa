/*
 * Holds download tasks in a map keyed by each task's file path and drives them by reading the
 * downloadStatus in each task's info. initTaskMap must run first; until then lookups return null,
 * counts return zero and addTask fails. Only one task runs at a time, per maxConcurrentTasks.
 * startNext starts a waiting task, trying DownloadPriority's id list before map order. Methods
 * that change or look up the map are synchronized on the instance, while the counting loops walk
 * the ConcurrentHashMap directly.
 */
package com.torbedor.iReader.core.download;

import com.dj.qinxian.download.DownloadPriority;
import com.torbedor.iReader.core.fee.FeeDownloadTracker;
import com.torbedor.iReader.tools.LOG;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理器
 */
public class DownloadManager {

  /**
   * startNext returns at once while this is set, so no waiting task is started during pauseAll.
   */
  private boolean pausingAll = false;

  /**
   * Null until initTaskMap, and keyed by filePathName, the key that every lookup by path or id
   * uses.
   */
  private Map<String, Download> downloads;

  /**
   * Does nothing while pausing, once the running count reaches the limit of 1, or before
   * initTaskMap. Status 3 is the value isWaiting tests, and at most one task is started per call.
   */
  public void startNext() {
    if (this.pausingAll || countDownloading() >= maxConcurrentTasks()) {
      return;
    }
    if (downloads == null) {
      return;
    }

    // Priority ids are tried first, and an id with no task here or not in status 3 is skipped.
    List<String> waitList = DownloadPriority.getPriorityTaskIds();
    if (waitList != null) {
      for (String flag : waitList) {
        Download task = this.getTask(flag);
        if (task != null && task.mDownloadInfo != null
            && task.mDownloadInfo.downloadStatus == 3) {
          task.start();
          return;
        }
      }
    }

    // The fallback goes in map order, which ConcurrentHashMap does not tie to insertion order.
    for (String flag : downloads.keySet()) {
      Download task = this.getTask(flag);
      if (task != null && task.mDownloadInfo != null
          && task.mDownloadInfo.downloadStatus == 3) {
        task.start();
        break;
      }
    }
  }

  /**
   * 将任务置为等待状态
   *
   * @param taskId
   */
  public void waitTask(String taskId) {
    Download task = getTask(taskId);
    if (task != null) {
      task.waiting();
    }
  }

  public void setTaskUrl(String taskId, String url) {
    Download task = getTask(taskId);
    if (task != null) {
      task.setURL(url);
    }
  }

  /**
   * A null url keeps the task's current URL; unlike saveTaskWithUrl, an empty string is still
   * applied.
   */
  public void startTaskWithUrl(String taskId, String url) {
    Download task = getTask(taskId);
    if (task != null) {
      if (url != null) {
        task.setURL(url);
      }
      task.start();
    }
  }

  public void startTask(String taskId) {
    Download task = getTask(taskId);
    if (task != null) {
      task.start();
    }
  }

  public void saveTaskWithUrl(String taskId, String url) {
    Download task = getTask(taskId);
    if (task != null) {
      // A null or empty url leaves the stored URL unchanged before saving.
      if (url != null && !url.equals("")) {
        task.setURL(url);
      }
      task.save();
    }
  }

  public void saveTask(String taskId) {
    Download task = getTask(taskId);
    if (task != null) {
      task.save();
    }
  }

  /**
   * 取消并清除所有任务
   */
  public synchronized void cancelAll() {
    if (downloads == null) {
      return;
    }
    // Each task is cancelled before the map is emptied.
    for (String key : downloads.keySet()) {
      Download download = downloads.get(key);
      if (download != null) {
        download.cancel();
      }
    }
    downloads.clear();
  }

  /**
   * 统计指定resourceId下正在下载或等待下载的任务数
   *
   * @param resourceId
   * @return
   */
  public synchronized int countByResourceId(int resourceId) {
    if (downloads == null) {
      return 0;
    }
    // Counts a task only if its resourceId param is an Integer equal to the argument and its
    // status is 1 or 3, and a missing or non-Integer param is skipped. For example, three tasks
    // with resourceId 7 in states 1, 3 and 2 give 2.
    int ret = 0;
    for (String key : this.downloads.keySet()) {
      Download task = downloads.get(key);
      if (task != null) {
        Object orgRId = task.getParamByKey("resourceId");
        if (orgRId != null && (orgRId instanceof Integer)
            && task != null
            && task.mDownloadInfo != null
            && (task.mDownloadInfo.downloadStatus == 1 || task.mDownloadInfo.downloadStatus == 3)) {

          if (((Integer) orgRId).intValue() == resourceId) {
            ret++;
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns the first task in status 1 in map order, or null when there is none.
   */
  public Download findRunning() {
    Download task = null;

    if (downloads == null) {
      return null;
    }

    for (String key : this.downloads.keySet()) {
      task = getTask(key);
      if (task != null && task.mDownloadInfo != null
          && task.mDownloadInfo.downloadStatus == 1) {
        return task;
      }
    }

    return null;
  }

  /***暂停|开始|下载等待状态切换
   */
  public void changeTaskStatus(String taskId) {
    Download task = getTask(taskId);
    if (task == null) {
      return;
    }

    int status = task.mDownloadInfo.downloadStatus;

    // Status 1 or 3 pauses; status 2 resumes, but goes to waiting instead when a task already
    // runs, and any other status is left as it is. For example, with one task running, a paused
    // task becomes waiting.
    if ((status == 1) || (status == 3)) {
      task.pause();
    } else if (status == 2) {
      if (countDownloading() >= maxConcurrentTasks()) {
        task.waiting();
      } else {
        task.start();
      }
    }

    LOG.I("ireader2", "changeTaskStatus end");
  }

  /**
   * get download info
   *
   * @param path
   * @return
   */
  public DOWNLOAD_INFO getTaskInfo(String path) {
    DOWNLOAD_INFO info = null;
    Download task = getTask(path);
    if (task != null) {
      info = task.mDownloadInfo;
    }

    return info;
  }

  /**
   * Returns null both when the path is unknown and before initTaskMap.
   */
  public synchronized Download getTask(String path) {
    Download task = null;

    if (downloads != null) {
      task = this.downloads.get(path);
    }

    return task;
  }

  public void removeTask(String path) {
    Download task = null;
    // The fee tracker entry and the map entry are both removed under the lock, and cancel runs
    // after the lock is released.
    synchronized (this) {
      FeeDownloadTracker.getInstance().remove(path);
      if (downloads != null) {
        task = this.downloads.get(path);
        this.downloads.remove(path);
      }
    }

    if (task != null) {
      task.cancel();
    }
  }

  /**
   * Rejects a task with no info or file path, and any task before initTaskMap. A task with the
   * same filePathName replaces the earlier entry without cancelling it.
   */
  public synchronized boolean addTask(Download task) {
    if (task == null || task.mDownloadInfo == null || task.mDownloadInfo.filePathName == null) {
      return false;
    }

    if (downloads != null) {
      downloads.put(task.mDownloadInfo.filePathName, task);
    } else {
      return false;
    }

    return true;
  }

  public synchronized int getTaskCount() {
    if (downloads == null) {
      return 0;
    } else {
      return downloads.size();
    }
  }

  /**
   * 丢弃任务 (移除任务, 但不取消)
   *
   * @param taskId
   */
  public synchronized void discardTask(String taskId) {
    if (downloads != null) {
      downloads.remove(taskId);
    }
  }

  public void pauseTask(String taskID) {
    Download task = getTask(taskID);
    if (task != null) {
      task.pause();
    }
  }

  /**
   * Unlike cancelAll, this drops tasks without cancelling them.
   */
  public synchronized void clearTasks() {
    if (downloads != null) {
      downloads.clear();
    }
  }

  public boolean isWaiting(String taskId) {
    Download task = getTask(taskId);
    return (task != null && task.mDownloadInfo.downloadStatus == 3);
  }

  /**
   * Creates the map only once, so a repeat call keeps existing tasks. pausingAll is cleared only
   * on that first call.
   */
  public void initTaskMap() {
    if (downloads == null) {
      this.downloads = new ConcurrentHashMap<String, Download>();
      this.pausingAll = false;
    }
  }

  public boolean isPaused(String taskId) {
    Download task = getTask(taskId);
    return (task != null && task.mDownloadInfo.downloadStatus == 2);
  }

  /**
   * Pauses every task not in status 2 or 4. pausingAll is reset when the loop ends, so it blocks
   * startNext only during the loop.
   */
  public void pauseAll() {
    this.pausingAll = true;
    if (downloads != null) {
      for (String key : downloads.keySet()) {
        Download task = this.getTask(key);
        if (task != null) {
          if (task.mDownloadInfo != null) {
            if (task.mDownloadInfo.downloadStatus != 2
                && task.mDownloadInfo.downloadStatus != 4) {
              task.pause();
            }
          }
        }
      }
    }
    this.pausingAll = false;
  }

  public boolean isDownloading(String taskId) {
    Download task = getTask(taskId);
    return task != null && task.mDownloadInfo.downloadStatus == 1;
  }

  /**
   * Fixed limit of one running task, read by startNext and changeTaskStatus.
   */
  public int maxConcurrentTasks() {
    return 1;
  }

  /**
   * Looks the name up as an exact filePathName key.
   */
  public synchronized boolean containsTask(String filename) {
    if (downloads == null) {
      return false;
    } else {
      return downloads.get(filename) != null;
    }
  }

  /**
   * Counts tasks in status 1 by walking the map, and returns 0 before initTaskMap.
   */
  public int countDownloading() {
    if (downloads == null) {
      return 0;
    }

    int ret = 0;
    for (String key : downloads.keySet()) {
      Download task = getTask(key);
      if (task != null && task.mDownloadInfo != null
          && task.mDownloadInfo.downloadStatus == 1) {
        ret++;
      }
    }

    return ret;
  }
}
