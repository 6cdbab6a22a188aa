// Stands in for the native layout engine (com.torbedor.iReader.JNI): the engine's draw callback for
// the text selection, highlights and search hits, which also asks the app to show the highlight
// menu (message 2000 with the selection's corners). It cannot see the app's ideas, expressions,
// bookmarks or ad listener: those setters keep nothing.
package com.torbedor.iReader.JNI.runtime;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import com.torbedor.iReader.read.Core.Class.TwoPointF;

import java.util.List;

public class HighLighter {
    public enum SelectMode {
        line
    }

    /** Kinds of marks for drawMarks. */
    public static final int MARK_SELECTION = -1;
    public static final int MARK_HIGHLIGHT = 0;
    public static final int MARK_NOTE = 1;
    public static final int MARK_SEARCH = 2;
    /** The sentence read aloud. */
    public static final int MARK_TTS = 3;

    private Handler handler;
    private LayoutCore core;
    private List<?> bookMarks;
    private int selectColor = 0xFFFF7200;
    private boolean nightMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HighLighter(Handler handler) {
        this.handler = handler;
    }

    public void setCore(LayoutCore core) {
        this.core = core;
    }

    public void setSelectColor(int color) {
        selectColor = color;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setIsVertical(boolean vertical) {
    }

    public void setCurrentWidth(int width, int height) {
    }

    public void setIdeaManager(Object ideaManager) {
    }

    public void setExpressionManager(Object expressionManager) {
    }

    public void setBookMarks(List<?> bookMarks) {
        this.bookMarks = bookMarks;
    }

    /** Whether one of the book's marks lies on the page shown (the engine reads each mark's mPositon). */
    public boolean currPageIsHasBookMark() {
        if (bookMarks == null || core == null) {
            return false;
        }
        for (Object mark : bookMarks) {
            try {
                Object position = mark.getClass().getField("mPositon").get(mark);
                if (position instanceof String && core.isPositionInCurPage((String) position)) {
                    return true;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return false;
    }

    public void setInsertAdListener(Object listener) {
    }

    public void setBookID(String bookId) {
    }

    /** Drops what was drawn for the last selection: the page is drawn again. */
    public void clearPicture() {
        if (core != null) {
            core.onRefreshPage(false);
        }
    }

    public void recycle() {
        handler = null;
        core = null;
    }

    /** Paints marks of one kind behind the text. */
    public void drawMarks(Canvas canvas, List<RectF> rects, int kind) {
        int color = kind == MARK_SEARCH ? Color.YELLOW : kind == MARK_TTS ? 0xFF4A90E2 : selectColor;
        paint.setColor(color);
        paint.setAlpha(nightMode ? 0x50 : 0x70);
        for (RectF r : rects) {
            if (kind == MARK_NOTE) {
                paint.setAlpha(0xFF);
                canvas.drawRect(r.left, r.bottom - 3, r.right, r.bottom, paint);
            } else {
                canvas.drawRect(r, paint);
            }
        }
    }

    /** Asks the app for the highlight menu at the selection running from first to last. */
    public void showSelectMenu(RectF first, RectF last) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        TwoPointF points = new TwoPointF();
        points.mPoint1 = new PointF(first.left, first.top);
        points.mPoint2 = new PointF(last.right, last.bottom);
        h.sendMessage(h.obtainMessage(2000, points));
    }
}
