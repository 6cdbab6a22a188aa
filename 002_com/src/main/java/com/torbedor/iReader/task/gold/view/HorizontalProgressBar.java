/*
 * Draws a pill-shaped progress bar. A background color fills the whole rounded area, a colored
 * drawable covers the left part in proportion to progress, and a label is centered on top.
 * onSizeChanged builds the rounded clip path and the text baseline that onDraw relies on. setTheme
 * swaps the fill, background and text colors together.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * 带文字的水平圆角进度条
 * <ul>
 *     <li>setTheme只能在主线程进行调用</li>
 * </ul>
 */
public class HorizontalProgressBar extends View {
    private Drawable progressDrawable;
    private Rect drawRect;  // 画progressDrawable的大小
    private Path clipPath;  // 圆角剪切路径
    private RectF progressRect; // 左右两边圆角的rect区域

    private float progress = 0.0F;  // 进度 [0, 1]

    private TextPaint textPaint;
    private int bgColor = Color.parseColor("#E6C685"); // 底色背景
    /**
     * Shown until setText receives a non-empty value.
     */
    private String text = "+000";
    private float textBaseline;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private Drawable createDrawable(String themeKey) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(GoldUtil.getThemeColor(themeKey));
        return drawable;
    }

    private void initPaints(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#CFA565"));
        progressDrawable = drawable;

        drawRect = new Rect();
        progressRect = new RectF();
        clipPath = new Path();

        textPaint = new TextPaint();
        textPaint.setTextSize(Util.sp2px(context, 11));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping to the rounded rect makes the square background and fill follow the pill
        // outline.
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        // 绘制背景色
        canvas.drawColor(bgColor);
        // 绘制主体
        int left = 0;
        int top = 0;
        // Fill width scales with progress: 0.25 on a 200 px wide view draws up to x = 50.
        int right = (int) (progress * getWidth());
        int bottom = getHeight() - top;
        drawRect.set(left, top, right, bottom);
        progressDrawable.setBounds(drawRect);
        progressDrawable.draw(canvas);

        // 绘制文字
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, getWidth() / 2, textBaseline, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 构造Path
        clipPath.reset();
        progressRect.set(0, 0, getWidth(), getHeight());
        // A radius of half the height turns both ends into full semicircles.
        clipPath.addRoundRect(progressRect, getHeight() / 2, getHeight() / 2, Path.Direction.CCW);

        // 计算文字基线
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centers the text vertically. Ascent is negative, so with height 40, ascent -10 and
        // descent 3, the baseline is (40 - 3 + 10) / 2 + 0.5 = 24.
        textBaseline = (getHeight() - metrics.descent - metrics.ascent) / 2 + 0.5f;
    }

    public void setProgress(float progress) {
        // Clamped to [0, 1]: 1.5 becomes 1 and -0.2 becomes 0. An unchanged value skips the
        // redraw.
        progress = Math.max(Math.min(progress, 1), 0);
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setTheme(String themeKey) {
        if (!TtsUtils.isMainThread()) {
            LOG.D("gold_theme", "GoldProgressLayout updateTheme must be invoked from the main thread.");
            LOG.D("gold_theme", "Thread is " + Thread.currentThread().toString());
            return;
        }
        // The fill, background and text colors all come from the same theme key, and a single
        // redraw is posted after all three change.
        progressDrawable = createDrawable(themeKey);
        bgColor = GoldUtil.getBgColor(themeKey);
        if (textPaint != null) {
            textPaint.setColor(GoldUtil.getTextColor(themeKey));
        }
        postInvalidate();
    }

    public void setText(String text) {
        // Empty text is ignored, so the label cannot be cleared once set. A redraw happens only
        // when the value differs.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        boolean changed = !text.equals(this.text);
        this.text = text;
        if (changed) {
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }
}
