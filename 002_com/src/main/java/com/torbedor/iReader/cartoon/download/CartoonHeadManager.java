/*
 * A process-wide singleton that tracks head-file download tasks, keyed by save path, and caches
 * the parsed heads. Tasks are added with addTask, started by resumeTask, and resumed with a URL
 * and check result through completeTask or finishMatchingTask. Each task reports back through
 * taskListener, which parses the head, posts message 910017 or 910018, and removes the task.
 * downloadingIds is shared with CartoonDownloadTask to force one redownload per chapter.
 * chapterIds keeps the last recorded chapter per cartoon, and hasEnoughQuota checks against it.
 */
package com.torbedor.iReader.cartoon.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonData.CartoonDownloadInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.core.ebk3.ReaderConfig;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonHeadManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CartoonHeadManager instance;
    /**
     * Chapter ids whose existing head file CartoonDownloadTask ignores once before redownloading.
     */
    public Set<Integer> downloadingIds = new HashSet<>();
    /**
     * Maps a cartoon id to the chapter last stored by recordChapter. Read by hasEnoughQuota.
     */
    private LinkedHashMap<String, Integer> chapterIds;
    private ConcurrentHashMap<String, CartoonDownloadTask> downloadTasks;
    /**
     * Parsed heads keyed by file path. Filled only by loadHead.
     */
    private ConcurrentHashMap<String, CartoonPaintHead> headCache;
    /**
     * The path last passed to resumeTask, used by cancelCurrent.
     */
    private String currentTaskKey;

    private CartoonHeadManager() {
        headCache = new ConcurrentHashMap<>();
        downloadTasks = new ConcurrentHashMap<>();
        chapterIds = new LinkedHashMap<>();
    }

    public static CartoonHeadManager getInstance() {
        if (instance == null) {
            synchronized (CartoonHeadManager.class) {
                if (instance == null) {
                    instance = new CartoonHeadManager();
                }
            }
        }
        return instance;
    }

    /**
     * LOADED parses the head and posts 910017. FAILED and CANCELLED post 910018 with a null head,
     * but only for priority lines. CANCELLED also clears the activity's downloading state and
     * posts after 400 ms on the main thread. Every state ends by removing the task.
     */
    private DownloadStateListener taskListener = new DownloadStateListener() {
        @Override
        public void onStateChanged(int state, CartoonDownloadInfo info) {
            switch (state) {
                case STATE_LOADED:
                    // loadHead returns null when parsing fails. The message is still sent, with a
                    // null head.
                    CartoonPaintHead loadHead = loadHead(info.localPath);
                    sendHeadLoaded(info.lineType, info, loadHead);
                    break;
                case STATE_FAILED:
                    if (CartoonHelper.isPriorityLine(info.lineType)) {
                        CartoonHeadResult result = new CartoonHeadResult(info.lineType, info, null);
                        APP.sendMessage(910018, result);
                    }
                    break;
                case STATE_CANCELLED:
                    if (CartoonHelper.isPriorityLine(info.lineType)) {
                        final CartoonHeadResult result = new CartoonHeadResult(info.lineType, info, null);
                        ActivityCartoon.setDownloading(false);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                APP.sendMessage(910018, result);
                            }
                        }, 400l);
                    }
                    break;
            }
            removeTask(info);
        }
    };

    /**
     * Removes the task of info only: one that completeTask already took out leaves a newer task
     * for the same path in place.
     */
    private void removeTask(CartoonDownloadInfo info) {
        synchronized (downloadTasks) {
            CartoonDownloadTask task = downloadTasks.get(info.localPath);
            if (task != null && task.info == info) {
                downloadTasks.remove(info.localPath);
            }
        }
    }

    /**
     * Keyed by save path. A second task for the same path is ignored, unless the reader waits for
     * it (a priority line) while the stored one only preloads: the preload is cancelled, as its
     * check would answer on its own line, which shows the waiting reader no paywall and no head.
     * The listener is attached only to the task that is stored.
     */
    public void addTask(CartoonDownloadTask task) {
        String key = task.getSavePath();
        synchronized (downloadTasks) {
            CartoonDownloadTask stored = downloadTasks.get(key);
            if (stored != null && CartoonHelper.isPriorityLine(task.info.lineType)
                    && !CartoonHelper.isPriorityLine(stored.info.lineType)) {
                // This removes the stored preload, which frees the key so the priority task is
                // stored below.
                cancelTask(key);
            }
            if (!downloadTasks.containsKey(key)) {
                LOG.I("LOG", " AddHead:" + task.info.chapterId);
                task.setListener(taskListener);
                downloadTasks.put(key, task);
            }
        }
    }

    /**
     * Only reads the cache and never parses. It returns null for an empty argument or a head that
     * was never loaded.
     */
    public CartoonPaintHead getHead(String url) {
        if (STR.isEmptyNull(url)) {
            return null;
        }
        synchronized (headCache) {
            return headCache.get(url);
        }
    }

    public void clearHeads() {
        synchronized (headCache) {
            headCache.clear();
        }
    }

    /**
     * Each cancelDownload calls taskListener, whose removeTask removes entries during this loop.
     * The monitor is reentrant and ConcurrentHashMap iterators tolerate the removal.
     */
    public void cancelAll() {
        synchronized (downloadTasks) {
            Iterator<Entry<String, CartoonDownloadTask>> iterator = downloadTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, CartoonDownloadTask> entry = iterator.next();
                entry.getValue().cancelDownload();
            }
        }
        synchronized (downloadTasks) {
            headCache.clear();
        }
    }

    public void cancelCurrent() {
        if (!STR.isEmpty(currentTaskKey)) {
            cancelTask(currentTaskKey);
        }
    }

    /**
     * The task is removed before it is cancelled, so the listener's removeTask finds nothing left
     * to remove.
     */
    public void cancelTask(String key) {
        synchronized (downloadTasks) {
            CartoonDownloadTask task = downloadTasks.remove(key);
            if (task != null) {
                task.cancelDownload();
            }
        }
    }

    /**
     * Returns true when no chapter is recorded (absent or 0), or when chapterId is below the
     * recorded chapter plus the preload count. Example: with preload count 3 and recorded chapter
     * 10, chapter 12 gives true and chapter 13 gives false.
     */
    public boolean hasEnoughQuota(String cartoonId, int chapterId) {
        int recordedChapter;
        boolean enough = false;
        if (chapterIds.containsKey(cartoonId)) {
            recordedChapter = chapterIds.get(cartoonId);
        } else {
            recordedChapter = 0;
        }
        if (ReaderConfig.getInstance().getPreloadCount() + recordedChapter > chapterId) {
            enough = true;
        }
        if (recordedChapter == 0) {
            enough = true;
        }
        return enough;
    }

    /**
     * This only drops the task and wakes its waiter with failure. The HTTP channel is not
     * cancelled and the listener is not called.
     */
    public void abortTask(String localPath) {
        CartoonDownloadTask task = downloadTasks.remove(localPath);
        if (task != null) {
            task.setWaitResult(false);
        }
    }

    /**
     * Records nothing when no task exists for the path.
     */
    public void recordChapter(String localPath) {
        synchronized (downloadTasks) {
            CartoonDownloadTask task = downloadTasks.get(localPath);
            if (task != null) {
                chapterIds.put(task.info.cartoonId, task.info.chapterId);
            }
        }
    }

    /**
     * Matches the first task with the same cartoon and chapter, whatever its path. Unlike
     * completeTask, it leaves the task in the map; the listener's removeTask takes it out once a
     * state is reported. Returns the task's path, or null when no task matches.
     */
    public String finishMatchingTask(String url, String cartoonId, int chapterId, boolean success) {
        synchronized (downloadTasks) {
            Iterator<Entry<String, CartoonDownloadTask>> iterator = downloadTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, CartoonDownloadTask> entry = iterator.next();
                CartoonDownloadTask task = entry.getValue();
                if (task.info.cartoonId.equals(cartoonId) && task.info.chapterId == chapterId) {
                    task.setUrl(url);
                    task.handleCheckResult(success);
                    return task.info.localPath;
                }
            }
        }
        return null;
    }

    /**
     * A cached head is returned first. Otherwise the file is decoded and parsed under the
     * headCache lock. If parsing fails, or gives null, the file is deleted so it is not reused.
     */
    public CartoonPaintHead loadHead(String path) {
        if (STR.isEmptyNull(path)) {
            return null;
        }

        synchronized (headCache) {
            CartoonPaintHead result = headCache.get(path);
            if (result == null && FILE.isExist(path)) {
                try {
                    result = CartoonTool.parseCartoonHead(cartcore.decodeHeader(path));
                    if (result == null)
                        throw new NullPointerException();
                    headCache.put(path, result);
                } catch (Exception e) {
                    FILE.delete(path);
                    LOG.I("CartoonHeadManager", "onParserCartoonHead()-->parse error");
                }
            }
            return result;
        }
    }

    /**
     * currentTaskKey is updated even when no task exists for the path.
     */
    public void resumeTask(String localPath) {
        synchronized (downloadTasks) {
            currentTaskKey = localPath;
            if (downloadTasks.containsKey(localPath)) {
                CartoonDownloadTask task = downloadTasks.get(localPath);
                if (task != null) {
                    task.start();
                }
            }
        }
    }

    public void sendHeadLoaded(int lineType, CartoonDownloadInfo info, CartoonPaintHead head) {
        APP.sendMessage(910017, new CartoonHeadResult(lineType, info, head));
    }

    /**
     * The task is removed before it is resumed. The listener it keeps still reports the outcome,
     * and its removeTask then leaves any newer task for this path alone.
     */
    public void completeTask(String url, String path, boolean success) {
        synchronized (downloadTasks) {
            CartoonDownloadTask task = downloadTasks.remove(path);
            if (task != null) {
                task.setUrl(url);
                task.handleCheckResult(success);
            }
        }
    }
}
