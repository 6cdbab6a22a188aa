package com.torbedor.iReader.core.valviVio.task;

import com.dj.qinxian.feeListener.ObservableSource;
import com.torbedor.iReader.threadpool.ThreadPoolManager;

/**
 * Asks the server for the DRM token of a chapter of a serial book (TokenFetcher), off the main
 * thread; its observers hear true with the token when one was given, false otherwise.
 */
public class DrmTokenTask extends ObservableSource {
    public final int bookId;
    public final int chapterId;
    public final boolean force;
    private volatile boolean cancelled;

    public DrmTokenTask(int bookId, int chapterId, boolean force) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.force = force;
    }

    public String getKey() {
        return "drm_" + bookId + "_" + chapterId;
    }

    public void start() {
        ThreadPoolManager.getExecutor().execute(() -> {
            StringBuilder log = new StringBuilder();
            byte[] token = TokenFetcher.fetchToken(bookId, chapterId, log);
            if (cancelled) {
                return;
            }
            setChanged();
            notifyObservers(token != null, token);
            NormeZaQueue.getInstance().onTaskEnd(this, token != null);
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
