/*
 * Runnable that loads the book and chapter held by a ChapterFeeCallback; onFeeChecked posts it to
 * the controller's handler for free-play chapters.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

class ChapterStartTask implements Runnable {

    final ChapterFeeCallback feeCallback;

    ChapterStartTask(ChapterFeeCallback callback) {
        this.feeCallback = callback;
    }

    @Override
    public void run() {
        feeCallback.controller.loadChapter(feeCallback.chapter.mBookId, feeCallback.chapter.mChapterId);
    }

}
