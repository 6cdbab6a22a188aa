package com.torbedor.iReader.core.valviVio.task;

import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads of serial books (chapters, shared resources, DRM tokens), by key: one task a key
 * at a time; a book's pack of chapters is known under the book's key too (NormeZaUtil.bookKey)
 * while any of them runs. The queue itself is observable: its observers hear each task that ends.
 */
public class NormeZaQueue extends ObservableSource {
    /** Chapters fetched ahead of the reader. */
    private static final int DOWNLOAD_AHEAD = 5;
    private static volatile NormeZaQueue sInstance;

    private final Map<String, Object> tasks = new LinkedHashMap<>();

    /** The tasks that wait for a book's file (its path) to be handled. */
    public class DownloadQueue {
        public boolean hasTask(String path) {
            return isDownloading(path);
        }

        /** The file's task is taken now if it waits. */
        public void handleTask(String path) {
            Object task = getTask(path);
            if (task instanceof NormeZaResTask && !((NormeZaResTask) task).isRunning()) {
                ((NormeZaResTask) task).start();
            }
        }
    }

    private final DownloadQueue downloadQueue = new DownloadQueue();

    public static NormeZaQueue getInstance() {
        if (sInstance == null) {
            synchronized (NormeZaQueue.class) {
                if (sInstance == null) {
                    sInstance = new NormeZaQueue();
                }
            }
        }
        return sInstance;
    }

    /** The queue (the same object, under the name the reader uses). */
    public static NormeZaQueue getQueue() {
        return getInstance();
    }

    public DownloadQueue getDownloadQueue() {
        return downloadQueue;
    }

    public int getDownloadCount() {
        return DOWNLOAD_AHEAD;
    }

    public synchronized boolean isDownloading(String key) {
        return key != null && tasks.containsKey(key);
    }

    public synchronized Object getTask(String key) {
        return key == null ? null : tasks.get(key);
    }

    /** The key's download is still held in the queue (the reader asks before it leaves). */
    public boolean isCached(String key) {
        return isDownloading(key);
    }

    /** Starts the download unless one of the same file runs; the observer hears how it ends. */
    public void addTask(NormeZaResTask task, StatusObserver observer) {
        addTask(task, observer, null);
    }

    /** The same, the download held under the pack's key too (null: none) till it ends. */
    @SuppressWarnings("unchecked")
    public void addTask(NormeZaResTask task, StatusObserver observer, String packKey) {
        Object running;
        synchronized (this) {
            running = tasks.get(task.getKey());
            if (running == null) {
                tasks.put(task.getKey(), task);
            }
            // joined under the queue's lock, so before the task leaves it and then tells its observers
            NormeZaResTask target = running instanceof NormeZaResTask ? (NormeZaResTask) running : task;
            if (observer != null) {
                // one who joins a download that is refused asks anew: it may have been asked before the chapter was unlocked
                target.addObserver(running == null ? observer : (ObservableSource who, boolean ok, Object data) -> {
                    if (ok) {
                        observer.update(who, true, data);
                    } else {
                        addTask(task, observer, packKey);
                    }
                });
            }
            if (packKey != null) {
                ((List<Object>) tasks.computeIfAbsent(packKey, k -> new ArrayList<>())).add(target);
            }
        }
        if (running == null) {
            task.start();
        }
    }

    public void submit(DrmTokenTask task, StatusObserver observer) {
        synchronized (this) {
            tasks.put(task.getKey(), task);
        }
        if (observer != null) {
            task.addObserver(observer);
        }
        task.start();
    }

    public void registerObserver(StatusObserver observer) {
        if (observer != null) {
            addObserver(observer);
        }
    }

    public void cancelTask(String key) {
        Object task;
        synchronized (this) {
            task = tasks.remove(key);
        }
        cancel(task);
    }

    public void cancelAll() {
        Object[] all;
        synchronized (this) {
            all = tasks.values().toArray();
            tasks.clear();
        }
        for (Object task : all) {
            cancel(task);
        }
    }

    private static void cancel(Object task) {
        if (task instanceof NormeZaResTask) {
            ((NormeZaResTask) task).cancel();
        } else if (task instanceof DrmTokenTask) {
            ((DrmTokenTask) task).cancel();
        } else if (task instanceof List) {
            for (Object chapter : (List<?>) task) { // a pack: each of its downloads
                cancel(chapter);
            }
        }
    }

    void onTaskEnd(Object task, boolean ok) {
        synchronized (this) {
            tasks.values().remove(task);
            // a pack's key goes with its last download
            tasks.values().removeIf(v -> v instanceof List && ((List<?>) v).remove(task) && ((List<?>) v).isEmpty());
        }
        setChanged();
        notifyObservers(ok, task);
    }
}
