/*
 * Transport contract for a player: start, pause, stop, resume, seek within a book and chapter, and
 * report state and current chapter.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public interface PlayerControl {

    void start();

    void pause();

    void stop();

    void seekTo(int bookId, int chapterId, int msec);

    void resume();

    int getPlayState();

    ChapterBean getCurrentChapter();
}
