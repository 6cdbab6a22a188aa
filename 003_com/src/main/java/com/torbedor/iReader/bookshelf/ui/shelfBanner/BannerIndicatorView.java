/*
 * Draws a horizontal row of circular dots centred in the view, one per item in count, with the dot
 * at currentIndex in the selected colour. Colours, radius, spacing and the initial count come from
 * styled attributes at construction. After that, count and index are pushed in through setCount
 * and setCurrentIndex, which trigger redraws. onSizeChanged supplies the vertical centre that
 * drawIndicators uses.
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
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
import com.torbedor.iReader.tools.Util;

public class BannerIndicatorView extends View {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_FILL = 1;

    // 半径
    private int radius;
    // 间距
    private int spacing;

    // y 轴中心点
    private int centerY;
    // 画笔
    private Paint paint;
    // 当前的下标
    private int currentIndex = -1;

    private boolean visible;


    private int selectedColor;
    private int normalColor;

    private int count;

    private int style;


    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 读取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView, defStyleAttr, 0);
        // Indices are positions within the BannerIndicatorView styleable array. Radius and spacing
        // fall back to 2dp and 7dp when the attributes are not set.
        visible = typedArray.getBoolean(1, true);
        selectedColor = typedArray.getColor(3, 0xFF999999);
        normalColor = typedArray.getColor(2, 0xFF999999);
        radius = typedArray.getDimensionPixelSize(5, Util.dipToPixel2(context, 2));
        spacing = typedArray.getDimensionPixelSize(4, Util.dipToPixel2(context, 7));
        count = typedArray.getInt(0, 0);
        typedArray.recycle();
        // 初始化画笔
        paint = new Paint();
        // 填充圆
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(normalColor);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Redraws only when the index actually changes and the row counts as visible, which needs more
     * than one dot and an index no greater than count. invalidate must run on the UI thread, so
     * callers on other threads go through postInvalidate.
     */
    public void setCurrentIndex(int position) {
        if (currentIndex != position) {
            this.currentIndex = position;
            visible = count > 1 && position <= count;
            if (visible) {
                if (CoverDownloadSwitch.isNotMainThread()) {
                    postInvalidate();
                } else {
                    invalidate();
                }
            }
        }
    }

    public void setCount(int count, int position) {
        // A negative count is ignored, but the index is still applied afterwards. postInvalidate
        // works from any thread, so this redraw needs no thread check.
        if (count >= 0) {
            this.count = count;
            postInvalidate();
        }
        setCurrentIndex(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for zero or one item, or before any index is set, since currentIndex
        // starts at -1.
        if (count > 1 && currentIndex >= 0) {
            drawIndicators(canvas);
        }
    }

    private void drawIndicators(Canvas canvas) {
        // Total row width, used to centre the row. Example: radius 2, count 3, spacing 7 gives w =
        // 12 + 14 = 26. In a 100px view, left = 50 - 13 = 37, and the centres fall at 39, 50 and
        // 61.
        int w = radius * count * 2 + (count - 1) * spacing;
        // 计算左起的位置
        int left = getWidth() / 2 - w / 2;
        for (int i = 0; i < count; i++) {

            // Only STYLE_DEFAULT switches between a filled selected dot and outlined others. Other
            // styles keep the paint's current style and differ only by colour.
            if (style == STYLE_DEFAULT) {
                paint.setStyle(currentIndex == i ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            }

            paint.setColor(currentIndex == i ? selectedColor : normalColor);
            int cx = left + radius + i * (radius * 2 + spacing);
            canvas.drawCircle(cx, centerY, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change, centerY stays 0 and the dots are drawn on the top edge.
        centerY = getHeight() / 2;
    }
}
