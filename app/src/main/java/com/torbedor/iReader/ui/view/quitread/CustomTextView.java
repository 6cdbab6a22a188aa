/*
 * Lays the text out with a StaticLayout cached in mLayout, rebuilt when the width changes or when
 * the text, size or spacing setters clear it. onMeasure and onDraw count visible lines the same
 * way: the layout's lines, capped by the line limit and, when a height is set, by how many full
 * spaced lines fit it. Both the measured height and the drawing clip end at the bottom of the last
 * visible line, and onDraw reports when lines are cut.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Text drawn in at most maxLine lines (or as many as fit a given height), sizes in pixels. The
 * drawing listener is told when the text does not fit, so a page can show a "more" label.
 */
public class CustomTextView extends View {

    public interface DrawingListener {
        void onTruncated(boolean truncated);
    }

    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mLineSpacing;
    private int mMaxLines = Integer.MAX_VALUE;
    /**
     * -1 means no height limit; visibleLines applies the limit only when it is 0 or more.
     */
    private int mTextViewHeight = -1;
    /**
     * Cached layout; null forces layout() to build a new one.
     */
    private StaticLayout mLayout;
    private DrawingListener mDrawingListener;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default size of 14sp, converted to pixels.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        // A StaticLayout holds its text, so a new text needs a new layout.
        mLayout = null;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** In pixels. */
    public void setTextSize(int size) {
        mPaint.setTextSize(size);
        mLayout = null;
        requestLayout();
    }

    /** Extra pixels between lines. */
    public void setLineSpacing(int spacing) {
        mLineSpacing = spacing;
        mLayout = null;
        requestLayout();
    }

    /**
     * The line limit is applied when lines are counted, not inside the layout, so the cache stays
     * valid.
     */
    public void setMaxLine(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
        invalidate();
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    /** A line's height, with the spacing between lines or without. */
    public float getSingleLineHeight(boolean withSpacing) {
        TextPaint.FontMetrics metrics = mPaint.getFontMetrics();
        // Example: ascent -30, descent 8 and spacing 6 give 44 with spacing and 38 without.
        return metrics.descent - metrics.ascent + (withSpacing ? mLineSpacing : 0);
    }

    /** Draws only the lines that fit this height. */
    public void setTextViewHeight(int height) {
        mTextViewHeight = height;
        requestLayout();
        invalidate();
    }

    public void setDrawingListener(DrawingListener listener) {
        mDrawingListener = listener;
    }

    private StaticLayout layout(int width) {
        // Also rebuilds when the width differs, for example when the view is drawn at a width
        // other than the one it was measured at.
        if (mLayout == null || mLayout.getWidth() != width) {
            // Padding wider than the view would give a negative width, hence the clamp to 0; line
            // spacing is added to each line without a multiplier.
            mLayout = new StaticLayout(mText, mPaint, Math.max(0, width), Layout.Alignment.ALIGN_NORMAL, 1f,
                    mLineSpacing, false);
        }
        return mLayout;
    }

    private int visibleLines(StaticLayout layout) {
        int lines = Math.min(layout.getLineCount(), mMaxLines);
        if (mTextViewHeight >= 0) {
            // Counts only whole lines: a height of 100 with 44-pixel lines gives 2.
            lines = Math.min(lines, (int) (mTextViewHeight / getSingleLineHeight(true)));
        }
        return Math.max(0, lines);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        StaticLayout layout = layout(width - getPaddingLeft() - getPaddingRight());
        int lines = visibleLines(layout);
        // With no visible lines, the content height is 0 and only the padding remains.
        int height = lines == 0 ? 0 : layout.getLineBottom(lines - 1);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        StaticLayout layout = layout(getWidth() - getPaddingLeft() - getPaddingRight());
        int lines = visibleLines(layout);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // layout.draw paints every line, so the clip is what hides lines beyond the limit.
        canvas.clipRect(0, 0, layout.getWidth(), lines == 0 ? 0 : layout.getLineBottom(lines - 1));
        layout.draw(canvas);
        canvas.restore();
        // Fires on every draw that cuts lines, so the listener may hear it repeatedly; when all
        // lines fit it is not called.
        if (lines < layout.getLineCount() && mDrawingListener != null) {
            mDrawingListener.onTruncated(true);
        }
    }
}
