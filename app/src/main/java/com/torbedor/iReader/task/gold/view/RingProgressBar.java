package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.task.gold.GoldUtil;

/**
 * A ring around a coin: a track in one colour and, over it, the progress of the current timing
 * slice as an arc from the top (0..360 degrees), on an optional background picture.
 */
public class RingProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Drawable background;
    private int degree;

    public RingProgressBar(Context context) {
        super(context);
        for (Paint p : new Paint[]{trackPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        }
        updateTheme(null);
    }

    public int getProgress() {
        return degree;
    }

    /** The slice's progress as an angle, clamped to 0..360. */
    public void update(int degree) {
        this.degree = Math.max(0, Math.min(360, degree));
        invalidate();
    }

    public void setRingWidth(float width) {
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /** The background picture, the track colour and the progress colour. */
    public void setStyle(int backgroundRes, int trackColor, int progressColor) {
        background = getResources().getDrawable(backgroundRes);
        trackPaint.setColor(trackColor);
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public void updateTheme(String themeKey) {
        trackPaint.setColor(GoldUtil.getBgColor(themeKey));
        progressPaint.setColor(GoldUtil.getThemeColor(themeKey));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, -90, degree, false, progressPaint);
    }
}
