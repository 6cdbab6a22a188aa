package com.torbedor.iReader.task;

import android.os.SystemClock;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;

import org.json.JSONObject;

/**
 * How long the reader stays on each page of the open book: a page's time runs from its show to its
 * hide (or the next show), without the time the screen is paused, and is reported as one
 * "read_page_duration" event (book, chapter, page, milliseconds, and whether the chapter ends with
 * a book recommendation).
 */
public class PageDurationEvent {

    private int bookId;
    private EndChapterRecommendedManager endChapterRecommended;
    private int chapter = -1;
    private int page = -1;
    private long shownAt = -1;
    private long stayed;

    public void setEndChapterRecommended(EndChapterRecommendedManager manager) {
        endChapterRecommended = manager;
    }

    public void onBookOpenSuccess(int bookId, LayoutCore core) {
        this.bookId = bookId;
    }

    /** chapter counts from 1. */
    public void onPageChange(int eventType, int pageIndex, int chapter) {
        if (eventType == JNIEventCallback.EventType.EventTypeShow.value) {
            report();
            this.chapter = chapter;
            page = pageIndex;
            stayed = 0;
            shownAt = SystemClock.elapsedRealtime();
        } else if (eventType == JNIEventCallback.EventType.EventTypeHide.value && pageIndex == page) {
            report();
        }
    }

    public void onPause() {
        if (shownAt >= 0) {
            stayed += SystemClock.elapsedRealtime() - shownAt;
            shownAt = -1;
        }
    }

    public void onResume() {
        if (page >= 0 && shownAt < 0) {
            shownAt = SystemClock.elapsedRealtime();
        }
    }

    public void onDestroy() {
        report();
        endChapterRecommended = null;
    }

    private void report() {
        if (page < 0) {
            return;
        }
        onPause();
        try {
            JSONObject json = new JSONObject();
            json.put("book_id", String.valueOf(bookId));
            json.put("chapter", chapter);
            json.put("page_index", page);
            json.put("duration", stayed);
            json.put("chapter_recommend", endChapterRecommended != null && endChapterRecommended.isNeedChapterRecommend(chapter));
            SensorsDataHelper.trackEvent2("read_page_duration", json);
        } catch (Exception ignored) {
        }
        page = -1;
        stayed = 0;
    }
}
