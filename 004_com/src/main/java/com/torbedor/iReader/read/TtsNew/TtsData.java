/*
 * Holds the mutable state of one text-to-speech session. That state covers the book and the bean
 * it was opened with, the start and current positions with their chapter and catalog indices,
 * voice and speed, mark positions, progress counters and a set of callbacks. Fields are plain and
 * unsynchronized. setCurtPosition derives both indices from the book's read helper, while
 * setPosition stores indices supplied by the caller.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.dj.muxiang.tts.TtsCallback;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

class TtsData {
    public String markStartPosition;
    public String markEndPosition;
    public long timestamp;
    public boolean ZERO_FLAG;
    public AbsBook book;
    public ProgressData progressData = null;
    TTSSaveBean openBean = null;
    private String startPos = null;
    private String curtPos = null;
    private int curtChapterIndex = -1;
    /**
     * Starts at 1 while the chapter index starts at -1; setCurtPosition sets both to -1 when no
     * book or read helper is available.
     */
    private int curtCatalogIndex = 1;
    private String ttsVoice = null;
    private float ttsSpeed = 0f;
    public TtsCallback entryCallback = null;
    /**
     * A HashSet, so adding the same callback twice keeps one entry and iteration order is
     * unspecified. entryCallback is held apart from this set.
     */
    private Set<TtsCallback> callbacks = new HashSet<>();

    public void addCallback(TtsCallback nn) {
        callbacks.add(nn);
    }
    public void removeCallback(TtsCallback nn) {
        callbacks.remove(nn);
    }
    public float getTtsSpeed() {
        return ttsSpeed;
    }

    public String getTtsVoice() {
        return ttsVoice;
    }

    public String getStartPos() {
        return startPos;
    }

    public TTSSaveBean getOpenBean() {
        return openBean;
    }

    public int getCurtChapterIndex() {
        return curtChapterIndex;
    }

    public int getCurtCatalogIndex() {
        return curtCatalogIndex;
    }

    public Set<TtsCallback> getCallbacks() {
        // Returns the set itself, not a copy, so a caller's changes show up here and in
        // clearCallbacks.
        return callbacks;
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public void setTtsVoiceSpeed(String ttsVoice, float ttsSpeed) {
        this.ttsVoice = ttsVoice;
        this.ttsSpeed = ttsSpeed;
    }

    public void setCurtPosition(String pos) {
        curtPos = pos;
        // Both indices are recomputed from the position string through the read helper. Without a
        // book or helper they become -1, so a session with no book reports chapter -1 and catalog
        // -1.
        if (book != null && book.getReadHelper() != null) {
            curtChapterIndex = book.getReadHelper().getPositionChapterIndex(pos);
            curtCatalogIndex = book.getReadHelper().getPositionCatalogIndex(pos);
        } else {
            curtChapterIndex = -1;
            curtCatalogIndex = -1;
        }
    }

    // 当前位置未设置时返回起始位置
    public String getCurrentPosition() {
        // Before any current position is set this returns startPos; for example, startPos "A" with
        // curtPos null gives "A".
        return curtPos == null ? startPos : curtPos;
    }

    /**
     * Unlike setCurtPosition, this takes the indices as given and does not consult the book.
     */
    public void setPosition(String curtPos, int curtChapterIndex, int curtCatalogIndex) {
        this.curtPos = curtPos;
        this.curtChapterIndex = curtChapterIndex;
        this.curtCatalogIndex = curtCatalogIndex;
    }

    public int getCatalogIndexCur2() {
        // Reads the read helper's current catalog index rather than the stored curtCatalogIndex,
        // and returns 0 when there is no book or helper.
        if (book != null && book.getReadHelper() != null) {
            return book.getReadHelper().getCatalogIndexCur();
        }
        return 0;
    }

    public void setOpenBean(TTSSaveBean openBean) {
        this.openBean = openBean;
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
     * An inner, non-static class, so each instance needs an enclosing TtsData. positionMap is a
     * LinkedHashMap and keeps its entries in insertion order.
     */
    public class ProgressData {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> positionMap = null;
        public int startIndex = 0;
        public int readCount = 0;
        public int totalCount = 0;
        public int endIndex = 0;
    }
}
