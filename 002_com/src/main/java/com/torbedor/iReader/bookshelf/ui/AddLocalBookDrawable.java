/*
 * Draws the add-local-book tile: a filled rectangle, a centred label read from a string resource,
 * and a small right triangle under the rectangle's bottom-right corner. setTextMetrics stores the
 * triangle size and bottom inset and measures the label. onBoundsChange turns these values into
 * the triangle path and the label position that draw then uses, so setTextMetrics has to run
 * before the bounds are set.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.AlphaColorUtil;
import com.torbedor.iReader.tools.Util;

public class AddLocalBookDrawable extends BitmapDrawable {

    /**
     * Pixel sizes are computed once when the class loads, so APP.getAppContext() must already be
     * available at that point.
     */
    public static final int SIZE_LARGE = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int SIZE_MEDIUM = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int SIZE_SMALL = Util.dipToPixel2(APP.getAppContext(), 3);

    private Paint paint;
    private TextPaint textPaint;

    // 三角形 Path
    private Path path;
    private int textX;
    private int textY;
    /**
     * Height left free below the rectangle; the triangle is drawn inside it and stays within
     * bounds while triangleSize is not larger than this.
     */
    private int bottomInset;
    private int triangleSize;

    private String text;
    private Rect textBounds;


    public AddLocalBookDrawable() {
        initPaints();
    }

    /**
     * ascent() is negative, so textY - ascent() puts the baseline below textY, which makes textY
     * the top of the text line.
     */
    @Override
    public void draw(Canvas canvas) {
        // 绘制背景矩形
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom - bottomInset, paint);

        // 绘制文字
        canvas.drawText(text, textX, textY - textPaint.ascent(), textPaint);

        // 绘制三角形
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // 重新绘制三角形
        path.reset();
        // The vertices form a right triangle hanging below the rectangle's bottom-right corner.
        // The path uses bottom, so it lines up with the rectangle for any bounds offset.
        path.moveTo(getBounds().right, (getBounds().bottom - bottomInset) + triangleSize);
        path.lineTo(getBounds().right, getBounds().bottom - bottomInset);
        path.lineTo(getBounds().right - triangleSize, getBounds().bottom - bottomInset);
        path.close();

        // 重新计算文字位置
        textX = getBounds().left + (getBounds().width() - (textBounds.right - textBounds.left)) / 2;
        textY = getBounds().top + (getBounds().height() - bottomInset - (int) (textPaint.descent() - textPaint.ascent())) / 2;
    }

    /**
     * Nothing is laid out again here. hasText true selects 5sp text and false selects 9sp, and the
     * label is measured again into textBounds for centring.
     */
    public void setTextMetrics(boolean hasText, int triangleSize, int bottomInset) {
        this.triangleSize = triangleSize;
        this.bottomInset = bottomInset;

        // 设置文字大小
        if (hasText) {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 5.0F));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9.0F));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }


    /**
     * 初始化
     */
    public void initPaints() {
        // 背景画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AlphaColorUtil.adjustAlpha(APP.getAppContext().getResources().getColor(R.color.colorContent), 0.5F));

        // 三角形 Path
        path = new Path();

        // 添加封面文字 画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9.0F));
        textBounds = new Rect();

        // 添加封面文字
        text = APP.getAppContext().getString(R.string.bookshelf_add_local_book);
    }
}
