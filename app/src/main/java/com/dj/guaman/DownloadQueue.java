package com.dj.guaman;

import java.util.ArrayList;
import java.util.List;

/**
 * The order in which waiting book downloads get a free slot: the task keys (file paths) named
 * here come before the others (DownloadManager.startNextWaiting).
 */
public final class DownloadQueue {
    public static final DownloadQueue INSTANCE = new DownloadQueue();

    private final List<String> mTaskKeys = new ArrayList<>();

    private DownloadQueue() {
    }

    /** A copy of the keys, first first. */
    public synchronized List<String> getTaskKeys() {
        return new ArrayList<>(mTaskKeys);
    }
}
