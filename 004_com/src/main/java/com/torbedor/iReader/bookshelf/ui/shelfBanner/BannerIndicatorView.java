/*
 * Draws a row of circles centred horizontally in the view, one per banner page, with the current
 * page in the selected color. Callers pass the page count and current index through
 * updateCountAndIndex or setCurrentIndex. These redraw only when the index changes and there are
 * at least two pages. onSizeChanged caches the vertical centre that every circle uses. Nothing is
 * drawn while the count is one or less or while no index has been set.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.TtsNew.utils.TimeFormatter;
import com.torbedor.iReader.tools.Util;

public class BannerIndicatorView extends View {

    public static final int STYLE_DOT = 0;
    public static final int STYLE_NUMBER = 1;

    private int centerY;
    private Paint mPaint;
    private int mStyle;

    private int mCount;
    /**
     * -1 means no index has been set yet, and onDraw skips all drawing until a non-negative index
     * arrives.
     */
    private int mCurrentIndex = -1;
    private int mSelectedColor;
    private int mNormalColor;
    private int mradius;
    private int mGap;

    private boolean mVisible;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index from the BannerIndicatorView styleable. When the layout
        // sets none, the defaults apply: gray colors, a 2dp radius, a 7dp gap and a count of zero.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView, defStyleAttr, 0);
        mVisible = typedArray.getBoolean(1, true);
        mSelectedColor = typedArray.getColor(3, 0xff999999);
        mNormalColor = typedArray.getColor(2, 0xff999999);
        mradius = typedArray.getDimensionPixelSize(5, Util.dipToPixel2(context, 2));
        mGap = typedArray.getDimensionPixelSize(4, Util.dipToPixel2(context, 7));
        mCount = typedArray.getInt(0, 0);
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mNormalColor);
    }

    public void setCurrentIndex(int currentIndex) {
        if (mCurrentIndex != currentIndex) {
            mCurrentIndex = currentIndex;
            // A redraw is requested only with at least two pages and an index not above the count.
            mVisible = mCount > 1 && currentIndex <= mCount;
            if (mVisible) {
                // TimeFormatter.onRelease decides the path: postInvalidate queues the redraw from
                // any thread, while invalidate must be called on the UI thread.
                boolean onRelease = TimeFormatter.onRelease();
                if (onRelease) {
                    postInvalidate();
                } else {
                    invalidate();
                }
            }
        }
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    /**
     * A negative count keeps the old count but still applies the index. The count is set first so
     * that setCurrentIndex judges visibility against the new value. If the index is unchanged,
     * setCurrentIndex does nothing, but the postInvalidate above still redraws.
     */
    public void updateCountAndIndex(int counts, int currentIndex) {
        if (counts >= 0) {
            mCount = counts;
            postInvalidate();
        }
        setCurrentIndex(currentIndex);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw; it stays 0 until the first layout.
        centerY = getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount <= 1) {
            return;
        }
        if (mCurrentIndex < 0) {
            // 未设置index时不绘制
            return;
        }
        drawDots(canvas);
    }

    private void drawDots(Canvas canvas) {
        // Total row width is centred in the view. Example: 3 dots, radius 6, gap 20 and view width
        // 200 give a width of 36+40=76 and startX=62. The centres then fall at 68, 100 and 132.
        int mWidth = mradius * mCount * 2 + (mCount - 1) * mGap;
        int startX = getWidth() / 2 - mWidth / 2;
        //渲染
        for (int index = 0; index < mCount; index++) {
            // 圆点样式下仅选中项为实心
            if (mStyle == STYLE_DOT) {
                // Only STYLE_DOT changes the paint style; under any other style, dots keep
                // whatever style the paint last had.
                mPaint.setStyle(index == mCurrentIndex ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            }
            mPaint.setColor(index == mCurrentIndex ? mSelectedColor : mNormalColor);
            canvas.drawCircle(startX + mradius + (mGap + 2 * mradius) * index, centerY, mradius, mPaint);
        }
    }
}
