// Stands in for the native layout engine (com.torbedor.iReader.JNI): the engine's calls into the
// reading screen. onBookOpened is the stand-in's own: none of the original "open finished" entries
// survive, so the engine reports the end of openBook through it.
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;

public interface JNIEventCallback {

    /** The page events of onPageEventChange. */
    enum EventType {
        EventTypeShow(0),
        EventTypeHide(1);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    /**
     * openBook has finished, on the engine handler's thread: code 0 when the book is open, else the
     * code of getOpenError().
     */
    void onBookOpened(int code);

    /** A page was shown or hidden: eventType is an EventType value. */
    void onPageEventChange(int eventType, int chapterIndex, int catalogIndex, int pageIndex, int pageCount);

    JNIAdItem onLoadPageAdItem(int sourceId, int position, int advId, int advertId, RectF rect, RectF failRect, int type, boolean free);

    JNIAdItem[] onLoadPagePatchAdItem(int sourceId, int chapterPos, int paragraph, int offset, boolean free, boolean isLastChapter, boolean isPageUp);

    JNIHtmlItem onLoadFeeHtml(int chapterId);

    JNIHtmlItem onLoadPageAdHtml(int adArea, int pageCount, RectF localRect, RectF absRect, int x, boolean free);

    JNIHtmlItem onLoadPagePatchHtml(int adArea, int pageCount, boolean customGravity, boolean free);

    String onLoadInformationIdeaCountEvent(int position, float pageOffset, int bookCount, float drawBookCount);

    void onDrawPageAdItem(PageView pageView, JNIAdItem item);

    void onAdRectChanged(RectF rect);

    /** The on-page rect of the highlight tapped, handed before message 90034. */
    default void setHighlightRect(int left, int top, int right, int bottom) {
    }
}
