/*
 * Cancels by generation number: search and reset raise serial, and the worker thread and each
 * result it posts compare the number taken at start with the current one. A superseded search
 * therefore stops between chapters and its late results are dropped. Hits reach items only on the
 * main thread, a chapter at a time, and selectPosition indexes them for the next/previous walk.
 */
package com.torbedor.iReader.read.Search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the open book's chapters for words, off the main thread, and tells the listener as the
 * hits come in (results by chapter, then the end). The hits can be walked through one by one.
 */
public class Searcher {

    public interface OnSearchListener {
        void onSearchStart();

        void onSearchChange();

        /** isAllOver: the book has been searched to its end; isAddOver: hits were found. */
        void onSearchComplete(boolean isAllOver, boolean isAddOver);
    }

    private static final int CONTEXT_CHARS = 20;

    private final LayoutCore core;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SearchItem> items = new ArrayList<>();
    private OnSearchListener listener;
    private String keywords;
    private int selectPosition = -1;
    /**
     * Volatile so the worker thread sees increments made on the main thread.
     */
    private volatile int serial;

    public Searcher(LayoutCore core) {
        this.core = core;
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public String getSearchKeywords() {
        return keywords;
    }

    public List<SearchItem> getItems() {
        return items;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    public void search(final String words) {
        // Resetting first clears the previous search even when the new words are empty or no book
        // is open; those cases return with no listener call.
        reset();
        if (TextUtils.isEmpty(words) || !core.isBookOpened()) {
            return;
        }
        keywords = words;
        final int mySerial = serial;
        if (listener != null) {
            listener.onSearchStart();
        }
        new Thread(() -> {
            boolean found = false;
            // Checked once per chapter, so a cancel takes effect after the chapter being scanned.
            for (int chap = 0; chap < core.getCatalogCount() && mySerial == serial; chap++) {
                String text = core.readStringFromTxt(chap, Integer.MAX_VALUE, true);
                final List<SearchItem> hits = new ArrayList<>();
                // Each scan resumes after the previous match, so overlaps count once: "aa" in
                // "aaaa" is found at 0 and 2, not 1. A null chapter text gives no hits.
                for (int i = text == null ? -1 : text.indexOf(words); i >= 0; i = text.indexOf(words, i + words.length())) {
                    SearchItem item = new SearchItem();
                    item.mSearchPositionS = core.createPosition(chap, i, false);
                    item.mSearchPositionE = core.createPosition(chap, i + words.length(), false);
                    item.mChapterName = core.getChapterNameByPosition(item.mSearchPositionS);
                    // The snippet keeps up to CONTEXT_CHARS either side, clipped to the text: a
                    // 2-char match at 5 in a 30-char chapter takes 0 to 27. Newlines become spaces
                    // so it stays on one line.
                    int from = Math.max(0, i - CONTEXT_CHARS);
                    int to = Math.min(text.length(), i + words.length() + CONTEXT_CHARS);
                    item.mSearchContent = text.substring(from, to).replace('\n', ' ');
                    hits.add(item);
                }
                if (!hits.isEmpty()) {
                    found = true;
                    handler.post(() -> {
                        if (mySerial == serial) {
                            items.addAll(hits);
                            if (listener != null) {
                                listener.onSearchChange();
                            }
                        }
                    });
                }
            }
            final boolean any = found;
            // A search that was not cancelled always reports isAllOver true; isAddOver is true
            // when any chapter had a hit.
            handler.post(() -> {
                if (mySerial == serial && listener != null) {
                    listener.onSearchComplete(true, any);
                }
            });
        }, "book-search").start();
    }

    public void gotoNextPage() {
        go(selectPosition + 1);
    }

    public void gotoPrevPage() {
        go(selectPosition - 1);
    }

    private void go(int position) {
        // Out-of-range moves are ignored: after reset (-1) next goes to hit 0 and previous does
        // nothing; next on the last hit stays put.
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectPosition = position;
        core.onGotoPosition(items.get(position).mSearchPositionS);
    }

    /** Forgets the search (a running one stops). */
    public void reset() {
        serial++;
        items.clear();
        selectPosition = -1;
        keywords = null;
    }

    /**
     * Unlike reset, only stops the running search and drops its pending results; items and
     * keywords stay.
     */
    public void exit() {
        serial++;
    }
}
