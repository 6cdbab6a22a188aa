/*
 * Measures, draws and handles taps for a row of five stars. The view's size is the stars and the
 * gaps between them plus padding. Each star is a ten-point path alternating between an outer and
 * an inner radius, filled in an accent colour when its index is below the rating and grey
 * otherwise. setRating clamps to 0..5 and redraws. An editable bar turns a finger lift into a
 * rating through setRating and then notifies the listener. The two nested listener interfaces add
 * nothing to the base one, so either kind can be passed.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Five stars showing a rating from 0 to 5; when editable, a tap sets it and tells the listener. */
public class RatingBar2 extends View {

    private static final int STARS = 5;

    public interface RatingBarListener {
        void onRatingChanged(RatingBar2 ratingBar, int rating);
    }

    public interface OnRatingListener extends RatingBarListener {
    }

    public interface OnRatingChangeListener extends RatingBarListener {
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    /**
     * Star size and spacing are in pixels, starting at 20 dp and 4 dp.
     */
    private int mStarSize;
    private int mStarSpacing;
    private int mRating;
    private boolean mEditable = true;
    private RatingBarListener mListener;

    public RatingBar2(Context context) {
        this(context, null);
    }

    public RatingBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = Math.round(20 * density);
        mStarSpacing = Math.round(4 * density);
    }

    public void setStarSize(int size) {
        mStarSize = size;
        requestLayout();
    }

    public void setStarSpacing(int spacing) {
        mStarSpacing = spacing;
        requestLayout();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setRating(int rating) {
        // The value is clamped: -2 becomes 0 and 9 becomes 5.
        mRating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public void setScore(int score) {
        setRating(score);
    }

    public void setOnRatingListener(RatingBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 40 px stars, 8 px gaps and no padding, the width is 5*40 + 4*8 = 232 and the height
        // is 40. resolveSize then fits these into the parent's limits.
        int width = getPaddingLeft() + getPaddingRight() + STARS * mStarSize + (STARS - 1) * mStarSpacing;
        int height = getPaddingTop() + getPaddingBottom() + mStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditable) {
            // Read-only bars leave touches to the default View handling.
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each star and its following gap form one slot, and the slot index plus one gives the
            // rating. With 40 px stars and 8 px gaps, x = 100 gives 100/48 = 2.08, which truncates
            // to 2, so the rating is 3. A tap slightly left of the first star truncates toward
            // zero and still gives 1. Taps past the last star clamp to 5.
            int rating = (int) ((event.getX() - getPaddingLeft()) / (mStarSize + mStarSpacing)) + 1;
            setRating(rating);
            if (mListener != null) {
                mListener.onRatingChanged(this, mRating);
            }
        }
        // Returning true for every event, including the down, keeps the later up event coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = mStarSize / 2f;
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + i * (mStarSize + mStarSpacing) + r;
            float cy = getPaddingTop() + r;
            mStar.reset();
            for (int p = 0; p < 10; p++) {
                // The points step 36 degrees, starting straight up at -90 degrees. Even points use
                // the full radius and odd points 40% of it, which gives five tips.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float radius = p % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (radius * Math.cos(angle));
                float y = cy + (float) (radius * Math.sin(angle));
                if (p == 0) {
                    mStar.moveTo(x, y);
                } else {
                    mStar.lineTo(x, y);
                }
            }
            mStar.close();
            // Stars whose index is below the rating are filled: a rating of 3 fills indices 0, 1
            // and 2.
            mPaint.setColor(i < mRating ? 0xFFFFB300 : 0xFFDDDDDD);
            canvas.drawPath(mStar, mPaint);
        }
    }
}
