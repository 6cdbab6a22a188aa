/*
 * Runnable that ChapterPlayCallback posts to the manager's handler, so that playChapter for the
 * callback's book and chapter runs later on the handler's thread.
 */
package com.torbedor.iReader.voice.media;

class VoicePlayerManager$ChapterPlayCallback$PlayChapterRunnable implements Runnable {
    final VoicePlayerManager$ChapterPlayCallback callback;

    VoicePlayerManager$ChapterPlayCallback$PlayChapterRunnable(VoicePlayerManager$ChapterPlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.playChapter(callback.chapter.mBookId, callback.chapter.mChapterId);
    }
}
