/*
 * Holds the state of one TTS session: the book, the entry bean, start and current positions with
 * their chapter and catalog indexes, a progress value, paging data and the registered controllers.
 * Positions are strings. getCurrentPos falls back to the start position until a current one is
 * set. setCurtPos derives both indexes from the book core, while setCurtPosAndIndex stores the
 * given ones unchecked. The class holds no locks.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.dj.qinxian.callback.TtsController;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

class TtsData {
    public String markStartPosition;
    public String markEndPosition;


    /**
     * Paging data for the session; the map keeps insertion order, so iterating it returns entries
     * in the order they were put.
     */
    public class ProgressData {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> positions = null;
        public int pageCount = 0;
        public int currentPage = 0;
        public int startPage = 0;
        public int endPage = 0;
    }

    TTSSaveBean openBean = null;
    public boolean active;//是否已经开启TTS
    public long timestamp;
    public AbsBook book;
    public ProgressData progressData = null;

    private String startPos = null;
    private String curtPos = null;
    private int curtChapterIndex = -1;
    /**
     * The initial values differ: the chapter index starts at -1 and the catalog index at 1.
     */
    private int curtCatalogIndex = 1;
    private String progressPos = null;
    private float progress = 0.0f;
    public TtsController entryCallback = null;
    /**
     * Being a HashSet, adding the same controller twice keeps one copy, and iteration order is not
     * defined.
     */
    private Set<TtsController> controllers = new HashSet<>();

    public void clearControllers() {
        controllers.clear();
    }

    public TTSSaveBean getOpenBean() {
        return openBean;
    }
    public float getProgress() {
        return progress;
    }

    public String getCurrentPos() {
        // Before setCurtPos or setCurtPosAndIndex is called, or after either sets null, the start
        // position is returned.
        return curtPos == null ? startPos : curtPos;
    }

    public int getCurtCatalogIndex() {
        return curtCatalogIndex;
    }

    public int getCurtChapterIndex() {
        return curtChapterIndex;
    }

    /**
     * Read live from the book core rather than from the cached curtCatalogIndex; it is 0 when no
     * book or core is loaded.
     */
    public int getCatalogIndex() {
        if (book != null && book.getCore() != null) {
            return book.getCore().getCatalogIndexCur();
        }
        return 0;
    }

    /**
     * Returns the live set, not a copy. Adding or removing controllers while iterating it throws
     * ConcurrentModificationException.
     */
    public Set<TtsController> getControllers() {
        return controllers;
    }

    public void addController(TtsController controller) {
        controllers.add(controller);
    }

    public String getProgressPos() {
        return progressPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public void removeController(TtsController controller) {
        controllers.remove(controller);
    }
    /**
     * The indexes are stored as given, with no check that they match the position.
     */
    public void setCurtPosAndIndex(String curtPos, int curtChapterIndex, int curtCatalogIndex) {
        this.curtPos = curtPos;
        this.curtChapterIndex = curtChapterIndex;
        this.curtCatalogIndex = curtCatalogIndex;
    }
    public void setProgress(String pos, float progress) {
        this.progressPos = pos;
        this.progress = progress;
    }

    public void setOpenBean(TTSSaveBean mOpenBean) {
        this.openBean = mOpenBean;
    }

    public void setCurtPos(String position) {
        this.curtPos = position;
        if (book != null && book.getCore() != null) {
            // Both indexes are looked up from the book core for the given position, keeping them
            // consistent with curtPos.
            this.curtChapterIndex = book.getCore().getPositionChapterIndex(position);
            this.curtCatalogIndex = book.getCore().getPositionCatalogIndex(position);
        } else {
            // Without a loaded book core, both indexes become -1.
            this.curtChapterIndex = -1;
            this.curtCatalogIndex = -1;
        }
    }

    public String getStartPos() {
        return startPos;
    }

    @Override
    public String toString() {
        // The output omits progress, progressPos, timestamp, active and the controller set.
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
}
