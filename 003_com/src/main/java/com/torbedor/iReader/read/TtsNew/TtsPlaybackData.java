/*
 * Holds the state of one speech playback session: the book, the open request, the start, current
 * and last positions with chapter and catalog indexes, the progress percent, a mark range and a
 * set of play listeners. Position strings are turned into indexes through the book's engine when
 * one exists. Without an engine the indexes become -1.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.dj.guaman.listener.TtsPlayListener;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

class TtsPlaybackData {
    TTSSaveBean openBean = null;

    //阅读的书
    public AbsBook book = null;

    public ProgressData progressData = null;

    //开始朗读位置
    private String startPos = null;

    //当前朗读位置
    private String curtPos = null;

    /**
     * -1 until setCurtPos or setPosition is called. curtCatalogIndex starts at 1 instead.
     */
    private int curtChapterIndex = -1;

    private int curtCatalogIndex = 1;

    //最后朗读位置
    private String lastPos = null;

    //当前朗读位置对应的百分比
    private float progressPercent = 0f;

    //事件回调
    public TtsPlayListener entryCallback = null;

    //支持多个监听器
    private Set<TtsPlayListener> callbacks = new HashSet<>();

    //开头
    public String markStartPosition;
    //结尾
    public String markEndPosition;

    public boolean autoPlay;

    public long updateTime;

    /**
     * Returns the live set, so changes made through it affect this object.
     */
    public Set<TtsPlayListener> getCallbacks() {
        return callbacks;
    }

    /**
     * Reads the engine's current catalog index each time, unlike the stored curtCatalogIndex.
     * Returns 0 when there is no book or engine.
     */
    public int getCatalogIndex() {
        if (null == book || book.getEngine() == null) {
            return 0;
        }
        return book.getEngine().getCatalogIndexCur();
    }

    public int getCurtChapterIndex() {
        return curtChapterIndex;
    }

    /**
     * Falls back to startPos until a current position has been set, and returns null if neither is
     * set.
     */
    public String getCurtPos() {
        return curtPos == null ? startPos : curtPos;
    }

    public int getCurtCatalogIndex() {
        return curtCatalogIndex;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public String getStartPos() {
        return startPos;
    }

    public TTSSaveBean getOpenBean() {
        return openBean;
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public void removeCallback(TtsPlayListener callback) {
        callbacks.remove(callback);
    }

    /**
     * Updates lastPos and the percent only. curtPos and the indexes stay unchanged.
     */
    public void setProgress(String newPos, float newPercent) {
        this.lastPos = newPos;
        this.progressPercent = newPercent;
    }

    /**
     * Recomputes both indexes from the engine on every call. Without a book or engine both become
     * -1.
     */
    public void setCurtPos(String newPos) {
        curtPos = newPos;
        if (null != book && book.getEngine() != null) {
            curtChapterIndex = book.getEngine().getPositionChapterIndex(newPos);
            curtCatalogIndex = book.getEngine().getPositionCatalogIndex(newPos);
        } else {
            curtChapterIndex = -1;
            curtCatalogIndex = -1;
        }
    }

    public void setOpenBean(TTSSaveBean openBean) {
        this.openBean = openBean;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    /**
     * Stores the indexes as given, with no engine lookup, so the caller must keep them consistent
     * with the position.
     */
    public void setPosition(String startPos, int chapterIndex, int catalogIndex) {
        this.curtPos = startPos;
        this.curtChapterIndex = chapterIndex;
        this.curtCatalogIndex = catalogIndex;
    }

    public void addCallback(TtsPlayListener callback) {
        callbacks.add(callback);
    }

    public String getLastPos() {
        return lastPos;
    }

    @Override
    public String toString() {
        return "TTSData{" +
                "mOpenBean=" + openBean +
                ", mBook=" + book +
                ", mProgressData=" + progressData +
                ", mStartPos='" + startPos + '\'' +
                ", mCurtPos='" + curtPos + '\'' +
                ", mCurtChapterIndex=" + curtChapterIndex +
                ", mCurtCatalogIndex=" + curtCatalogIndex +
                ", mMarkStartPosition='" + markStartPosition + '\'' +
                ", mMarkEndPosition='" + markEndPosition + '\'' +
                ", mEntryCallback=" + entryCallback +
                '}';
    }

    /**
     * A non-static inner class, so each instance needs an outer TtsPlaybackData. LinkedHashMap
     * keeps contents in insertion order.
     */
    public class ProgressData {
        //段落内容
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> contents = null;

        //起始段落索引
        public int startIndex = 0;

        //结束段落索引
        public int endIndex = 0;

        //段落总数
        public int count = 0;

        //偏移值
        public int offset = 0;
    }

}
