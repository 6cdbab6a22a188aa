/*
 * Callbacks VoicePlayerManager sends to each registered listener as a chapter is looked up,
 * ordered, buffered, played and finished; it calls them on a copy of its list.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/** A listener of the audiobook manager's chapters and playback; heavier ones are told first. */
public interface Tasker {
    int getWeight();

    void setWeight(int weight);

    void cancel(int albumId, int chapterId);

    void loadFeeTasker(ChapterBean chapterBean);

    void loadFeeTaskerFinish(ChapterBean chapterBean);

    void loadPlayTasker(int albumId, int audioId);

    void loadPlayTaskerFinish(ChapterBean chapterBean, String url);

    void onBufferingProgressChanged(ChapterBean chapterBean, int percent);

    void onCompletion(ChapterBean chapterBean);

    /**
     * what is the failure code and extra the chapter id, or both are 0 with the player's
     * exception.
     */
    void onMediaError(int what, int extra, Exception e);

    void onMediaParepared(ChapterBean chapterBean, int duration);

    /**
     * state is the PlayerState value what, as text.
     */
    void onPlayerStateChanged(ChapterBean chapterBean, String state, int what);

    void onPlayPositionChanged(ChapterBean chapterBean, int position);
}
