package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Sends data at once under a queue's topic (run on the behaviour log's thread, BEvent.post); the
 * queue's listener hears how it went.
 */
public class PostEvent implements Runnable {
    private final String data;
    private final EventConfig config;

    public PostEvent(String data, EventConfig config) {
        this.data = data;
        this.config = config;
    }

    public PostEvent(MapEvent event, EventConfig config) {
        this("[" + event.toJson() + "]", config);
    }

    @Override
    public void run() {
        boolean sent = BEvent.postData(null, config.getTopic(), config.getScene(), data);
        UploadListener listener = config.getUploadListener();
        if (listener != null) {
            if (sent) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }
}
