/*
 * Gives Tasker implementations a stored weight, starting at 1, and empty bodies for the cancel,
 * fee, play and media callbacks, so a subclass overrides only the events it needs.
 * WeightComparator reads this weight to order taskers, with the smaller weight first.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public abstract class AbstractTasker implements Tasker {

    /**
     * setWeight accepts any int without a range check. Taskers with equal weight compare as equal,
     * so the sorting code decides their relative order.
     */
    private int weight = 1;

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public void cancel(int albumId, int chapterId) {
    }

    @Override
    public void loadFeeTasker(ChapterBean chapterBean) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean chapterBean) {
    }

    @Override
    public void loadPlayTasker(int albumId, int audioId) {
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean chapterBean, String url) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean chapterBean, int percent) {
    }

    @Override
    public void onCompletion(ChapterBean chapterBean) {
    }

    @Override
    public void onMediaError(int what, int extra, Exception e) {
    }

    @Override
    public void onMediaParepared(ChapterBean chapterBean, int duration) {
    }

    @Override
    public void onPlayerStateChanged(ChapterBean chapterBean, String state, int what) {
    }

    @Override
    public void onPlayPositionChanged(ChapterBean chapterBean, int position) {
    }
}
