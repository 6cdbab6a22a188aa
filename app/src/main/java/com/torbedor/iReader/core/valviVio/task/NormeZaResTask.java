package com.torbedor.iReader.core.valviVio.task;

import com.dj.qinxian.feeListener.ObservableSource;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

/**
 * Downloads one file of a serial book (a chapter, the book's shared resources, a pack) from its
 * url to its path; its observers hear true when the file is there, false when it failed
 * (the flag of StatusObserver.update is the success, as all its callers read it).
 */
public class NormeZaResTask extends ObservableSource {
    public final int bookId;
    public final String url;
    public final String path;
    private HttpChannel channel;
    private volatile boolean running;

    public NormeZaResTask(int bookId, String url, String path) {
        this.bookId = bookId;
        this.url = url;
        this.path = path;
    }

    /** The key the queue knows the task by: its file. */
    public String getKey() {
        return path;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        channel = new HttpChannel();
        channel.setOnHttpEventListener((AbsHttpChannel c, int event, Object data) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_FILE || event == AbsHttpChannel.EVENT_ON_ERROR) {
                finish(event == AbsHttpChannel.EVENT_ON_FINISH_FILE);
            }
        });
        channel.getUrlFile(url, path);
    }

    public void cancel() {
        if (channel != null) {
            channel.cancel();
        }
        finish(false);
    }

    void finish(boolean ok) {
        if (!running) {
            return;
        }
        running = false;
        // it leaves the queue first: one who joins it (NormeZaQueue.addTask) hears it end, or else starts anew
        NormeZaQueue.getInstance().onTaskEnd(this, ok);
        setChanged();
        notifyObservers(ok, path);
    }
}
