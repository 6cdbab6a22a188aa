/*
 * Extends the platform seek bar with state that its setters store and onDraw reads: each drawing
 * setter invalidates, and setThumbSize also requests a new layout because the thumb's bounds
 * change. onTouchEvent filters touches before the platform handling, and onDraw layers background,
 * ticks, the platform bar, the overlay and finally the text.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The seek bar of the reader's setting rows. Its progress runs from 0; the text its row gives it
 * shows with a unit above the thumb (or a hint while no text is set). It can draw a
 * background and an overlay over the track and ticks at each step, and can ignore drags or all
 * touches. While it is touched an enclosing scroll view keeps off, unless it is scrollable.
 */
public class IreaderSeekBar2 extends SeekBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScrollable;
    private boolean mDragEnabled = true;
    private boolean mTouchable = true;
    private Drawable mOverlay;
    private Drawable mBarBackground;
    private String mProgressText;
    private String mProgressHint;
    private String mUnitText = "";
    /**
     * Number of intervals, not of ticks: ticks go at mStepCount+1 positions, both ends included,
     * and 0 draws none.
     */
    private int mStepCount;
    private boolean mShowTicks;
    private int mThumbSize;

    /**
     * Text is 11dp and centred, so the x given to drawText is its middle; ticks are 1dp lines in a
     * faint translucent black.
     */
    public IreaderSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(11 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFF666666);
        mTickPaint.setColor(0x33000000);
        mTickPaint.setStrokeWidth(density);
    }

    /** The bar keeps starting at 0: its row adds min to the value it shows and reports. */
    @Override
    public void setMin(int min) {
    }

    /**
     * True lets an enclosing scroll view take the gesture; false makes a down ask it to keep off.
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public void setDragEnabled(boolean dragEnabled) {
        mDragEnabled = dragEnabled;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    /** The loaded part's drawable: the secondary-progress layer of the progress drawable. */
    public void setSecondaryProgressDrawable(Drawable d) {
        Drawable progress = getProgressDrawable();
        // The drawable is wrapped in a left-anchored horizontal ClipDrawable so it shows only up
        // to the secondary progress; a progress drawable that is not layered is left unchanged.
        if (progress instanceof LayerDrawable) {
            ((LayerDrawable) progress).setDrawableByLayerId(android.R.id.secondaryProgress,
                    new ClipDrawable(d, Gravity.LEFT, ClipDrawable.HORIZONTAL));
            invalidate();
        }
    }

    public void setOverlayDrawable(Drawable overlay) {
        mOverlay = overlay;
        invalidate();
    }

    public void setBarBackground(Drawable background) {
        mBarBackground = background;
        invalidate();
    }

    public void setProgressText(String text) {
        mProgressText = text;
        invalidate();
    }

    public void setProgressHint(String hint) {
        mProgressHint = hint;
        invalidate();
    }

    public void setUnitText(String unit) {
        mUnitText = unit == null ? "" : unit;
        invalidate();
    }

    public void setStepCount(int stepCount) {
        mStepCount = stepCount;
        invalidate();
    }

    public void setShowTicks(boolean showTicks) {
        mShowTicks = showTicks;
        invalidate();
    }

    /**
     * The size is also read by onDraw to place the text just above the thumb.
     */
    public void setThumbSize(int size) {
        mThumbSize = size;
        Drawable thumb = getThumb();
        if (thumb != null) {
            thumb.setBounds(0, 0, size, size);
        }
        requestLayout();
    }

    public void setThumbInset(int inset) {
        setThumbOffset(inset);
    }

    /**
     * Only left and right padding change; onDraw takes the same paddings as the ends of the track
     * for ticks, background, overlay and text.
     */
    public void setTrackPadding(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the progress unchanged and passes the event on to the parents.
        if (!mTouchable || !isEnabled()) {
            return false;
        }
        // Moves are consumed but not handed to the platform, so the thumb does not follow a drag
        // while down and up still reach it.
        if (!mDragEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        // The request holds only for the current gesture, so it is made again on each down.
        if (!mScrollable && getParent() != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int centerY = getHeight() / 2;
        if (mBarBackground != null) {
            mBarBackground.setBounds(left, 0, right, getHeight());
            mBarBackground.draw(canvas);
        }
        if (mShowTicks && mStepCount > 0) {
            for (int i = 0; i <= mStepCount; i++) {
                // E.g. left 20, right 220 and 4 steps put ticks at x 20, 70, 120, 170 and 220,
                // each 12px tall around the middle.
                float x = left + (right - left) * i / (float) mStepCount;
                canvas.drawLine(x, centerY - 6, x, centerY + 6, mTickPaint);
            }
        }
        // The overlay is drawn after the platform bar so it lies over track and thumb.
        super.onDraw(canvas);
        if (mOverlay != null) {
            mOverlay.setBounds(left, 0, right, getHeight());
            mOverlay.draw(canvas);
        }
        // The unit follows only the progress text, e.g. "16" and "px" give "16px"; the hint shows
        // alone while the text is empty.
        String text = !TextUtils.isEmpty(mProgressText) ? mProgressText + mUnitText : mProgressHint;
        if (!TextUtils.isEmpty(text) && getMax() > 0) {
            // The text follows the progress across the track, e.g. progress 30 of 100 between 20
            // and 220 gives x 80; its baseline sits 4px above the thumb's top but never above the
            // text size, so it stays in view, and max 0 skips it to avoid dividing by zero.
            float x = left + (right - left) * getProgress() / (float) getMax();
            canvas.drawText(text, x, Math.max(mTextPaint.getTextSize(), centerY - mThumbSize / 2f - 4), mTextPaint);
        }
    }
}
