/*
 * Runs on the UI thread after a successful bind. It records a success tracking event, then calls
 * the binder's successCallback and replyCallback, each only when set, and onReply gets null
 * followed by userId and nick.
 */
package com.torbedor.iReader.read.util;

class UploadSuccessRunnable implements Runnable {
    final UploadAuthListener listener;
    final String userId;
    final String nick;

    UploadSuccessRunnable(UploadAuthListener listener, String userId, String nick) {
        this.listener = listener;
        this.userId = userId;
        this.nick = nick;
    }

    @Override
    public void run() {
        listener.binder.reportToast(listener.platform, true, 0, "", false);

        if (listener.binder.successCallback != null) {
            listener.binder.successCallback.run();
        }
        if (listener.binder.replyCallback != null) {
            listener.binder.replyCallback.onReply(null,userId,nick);
        }
    }
}
