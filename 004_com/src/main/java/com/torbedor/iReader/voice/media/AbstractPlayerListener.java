/*
 * Provides a base PlayerListener whose callbacks all do nothing, so a subclass overrides only the
 * events it cares about. Each instance carries a weight that starts at 1 and can be changed
 * through setWeight; WeightComparator orders listeners by this weight.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

public abstract class AbstractPlayerListener implements PlayerListener {
    private int weight;

    {
        // The instance initializer runs before any subclass constructor body, so every listener
        // starts at weight 1 unless setWeight is called later.
        weight = 1;
    }


    @Override
    public int getWeight() {
        return weight;
    }


    @Override
    public void setWeight(int i) {
        weight = i;
    }


    /**
     * Any event a subclass does not override is silently dropped.
     */
    @Override
    public void onPlayPositionChanged(ChapterBean chapterBean, int i) {
    }


    @Override
    public void onPlayerStateChanged(ChapterBean chapterBean, String str, int i) {
    }


    @Override
    public void onMediaParepared(ChapterBean chapterBean, int i) {
    }


    @Override
    public void onBufferingProgressChanged(ChapterBean chapterBean, int i) {
    }


    @Override
    public void onCompletion(ChapterBean chapterBean) {
    }


    @Override
    public void onMediaError(int i, int i2, Exception exc) {
    }


    @Override
    public void loadPlayTasker(int i, int i2) {
    }


    @Override
    public void loadPlayTaskerFinish(ChapterBean chapterBean, String str) {
    }


    @Override
    public void loadFeeTasker(ChapterBean chapterBean) {
    }


    @Override
    public void loadFeeTaskerFinish(ChapterBean chapterBean) {
    }


    @Override
    public void cancel(int i, int i2) {
    }
}
