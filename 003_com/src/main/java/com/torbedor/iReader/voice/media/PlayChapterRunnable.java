/*
 * Replays whichever album and audio the listener's player holds when the task runs, not when it
 * was posted.
 */
package com.torbedor.iReader.voice.media;

class PlayChapterRunnable implements Runnable {
    final TokenRequestListener listener;

    PlayChapterRunnable(TokenRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.player.playChapter(listener.player.albumId, listener.player.audioId);
    }
}
