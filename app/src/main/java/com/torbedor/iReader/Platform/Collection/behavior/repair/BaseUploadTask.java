package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Uploads one queue's files (run on the behaviour log's thread) and says how it went. */
public abstract class BaseUploadTask implements Runnable {
    protected final String type;
    protected final EventConfig config;

    public BaseUploadTask(String type, EventConfig config) {
        this.type = type;
        this.config = config;
    }

    @Override
    public void run() {
        if (BEvent.upload(config)) {
            onUploadSuccess();
        } else {
            onUploadFail();
        }
    }

    protected abstract void onUploadSuccess();

    protected abstract void onUploadFail();
}
