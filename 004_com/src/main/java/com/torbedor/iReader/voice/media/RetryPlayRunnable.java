/*
 * Restarts playback through playChapter using the manager's book and chapter ids as they are when
 * the task runs, not when it was posted.
 */
package com.torbedor.iReader.voice.media;

class RetryPlayRunnable implements Runnable {
    final TokenHttpListener listener;

    RetryPlayRunnable(TokenHttpListener tokenHttpListener) {
        this.listener = tokenHttpListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        listener.manager.playChapter(listener.manager.bookId, listener.manager.chapterId);
    }
}
