/*
 * Runnable that reloads the controller's current book and chapter, read when it runs;
 * TokenRequestListener posts it after a failed token request.
 */
package com.torbedor.iReader.voice.media;

class ReloadChapterTask implements Runnable {

    final TokenRequestListener listener;

    ReloadChapterTask(TokenRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.loadChapter(listener.controller.bookId, listener.controller.chapterId);
    }
}
