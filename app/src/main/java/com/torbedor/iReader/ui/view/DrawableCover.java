/*
 * Paints a cover into its bounds using the first usable picture: the cover bitmap if it is present
 * and not recycled, otherwise the default bitmap under the same check. The chosen picture is
 * stretched to fill the bounds whatever its aspect ratio. When neither is usable, it fills a grey
 * rectangle and centres up to six characters of the name. A colour filter is set on the one shared
 * paint, so it applies to the picture and to the fallback alike.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A book cover: the cover bitmap scaled into the bounds, or, without one, a plain grey cover with
 * the book's name (or the default cover when given).
 */
public class DrawableCover extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final String mName;
    private final Bitmap mCover;
    private final Bitmap mDefaultCover;
    private final float mDensity;

    public DrawableCover(Context context, String name, Bitmap cover, Bitmap defaultCover, int type) {
        mName = name;
        mCover = cover;
        mDefaultCover = defaultCover;
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Drawing a recycled bitmap fails, so a recycled cover falls back to the default, and a
        // recycled default falls back to the grey card.
        Bitmap bitmap = mCover != null && !mCover.isRecycled() ? mCover : mDefaultCover;
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, mPaint);
            return;
        }
        mPaint.setColor(0xFFD8D8D8);
        canvas.drawRect(bounds, mPaint);
        if (!TextUtils.isEmpty(mName)) {
            mPaint.setColor(0xFF555555);
            mPaint.setTextSize(12 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Only the first six characters are drawn, so "abcdefgh" shows "abcdef". The centre y
            // is used as the baseline, so the text sits just above the middle. The 12 dp size is
            // 36 px at density 3.
            canvas.drawText(mName, 0, Math.min(mName.length(), 6), bounds.exactCenterX(), bounds.exactCenterY(), mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
