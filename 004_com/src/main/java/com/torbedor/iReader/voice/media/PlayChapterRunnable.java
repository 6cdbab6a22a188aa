/*
 * Runs on the manager's handler to replay the chapter held by a ChapterActionListener, passing
 * that chapter's book and chapter ids to playChapter.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

class PlayChapterRunnable implements Runnable {
    final ChapterActionListener listener;

    PlayChapterRunnable(ChapterActionListener chapterActionListener) {
        this.listener = chapterActionListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        ChapterBean chapter = listener.chapter;
        listener.manager.playChapter(chapter.mBookId, chapter.mChapterId);
    }
}
