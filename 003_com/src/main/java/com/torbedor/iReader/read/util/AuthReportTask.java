/*
 * Runs on the UI thread after a successful auth report: it tracks a successful bind with code 0
 * and an empty message, then runs the binder's onSuccess and passes userId and nick to
 * replyCallback, each only if set.
 */
package com.torbedor.iReader.read.util;

class AuthReportTask implements Runnable {

    final AuthReportListener listener;

    final String userId;

    final String nick;

    AuthReportTask(AuthReportListener listener, String userId, String nick) {
        this.listener = listener;
        this.userId = userId;
        this.nick = nick;
    }

    @Override
    public void run() {
        listener.binder.showBindResult(listener.platform, true, 0, "", false);

        if (listener.binder.onSuccess != null) {
            listener.binder.onSuccess.run();
        }

        if (listener.binder.replyCallback != null) {
            listener.binder.replyCallback.onReply(null, userId, nick);
        }
    }
}
