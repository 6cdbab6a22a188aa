/*
 * Runnable that TokenRequestListener posts to retry playback. It reads the manager's albumId and
 * audioId when it runs, not when it is posted.
 */
package com.torbedor.iReader.voice.media;

class VoicePlayerManager$TokenRequestListener$RetryPlayRunnable implements Runnable {
    final VoicePlayerManager$TokenRequestListener listener;

    VoicePlayerManager$TokenRequestListener$RetryPlayRunnable(VoicePlayerManager$TokenRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.playChapter(listener.manager.albumId, listener.manager.audioId);
    }
}
