package com.torbedor.iReader.core.valviVio.task;

import com.dj.qinxian.feeListener.ObservableSource;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.threadpool.ThreadPoolManager;

import org.json.JSONObject;

/**
 * Asks the server for the DRM token of a chapter of a serial book (TokenFetcher), off the main
 * thread; its observers hear true with the token when one was given, false otherwise (with the
 * server's refusal as a DrmResultInfo when it gave one: its code, message and status).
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
            JSONObject reply = TokenFetcher.request(bookId, chapterId, log);
            byte[] token = TokenFetcher.token(reply);
            if (cancelled) {
                return;
            }
            setChanged();
            notifyObservers(token != null, token != null || reply == null ? token : new DrmResultInfo(reply.optInt("code", -1),
                    reply.optString("msg"), bookId, chapterId, reply.optInt("status")));
            NormeZaQueue.getInstance().onTaskEnd(this, token != null);
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
