/*
 * Restarts the callback's own chapter through the player, using the book and chapter ids stored in
 * that chapter.
 */
package com.torbedor.iReader.voice.media;

class PlayFreeRunnable implements Runnable {
    final ChapterFeeCallback callback;

    PlayFreeRunnable(ChapterFeeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.player.playChapter(callback.chapter.mBookId, callback.chapter.mChapterId);
    }
}
