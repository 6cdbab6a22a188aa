/*
 * Draws a centred row of circular page dots for a banner and highlights the dot at the current
 * index. Size, colours and count come from styleable attributes at construction. setCount and
 * setCurrentIndex update this state and ask for a redraw. onDraw draws nothing when there are
 * fewer than two dots or no index has been set. In MODE_SELECTED_FILL the selected dot is filled
 * and the others are outlined; in any other style all dots keep the paint's current style and
 * differ only by colour.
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
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;

public class BannerIndicatorView extends View {

    public static final int MODE_SELECTED_FILL = 0; //选中填充样式
    public static final int MODE_SOLID = 1; //实心样式

    private boolean showIndicator;
    private int selectedColor;
    private int unselectedColor;
    private int radius;
    private int spacing;
    private int count;
    /**
     * Never read from attributes, so it stays 0, which is MODE_SELECTED_FILL, until
     * setIndicatorStyle is called.
     */
    private int indicatorStyle;

    private Paint paint;
    /**
     * Set only in onSizeChanged, so it stays 0 until the view has been laid out.
     */
    private int centerY;

    /**
     * -1 means nothing is selected yet; onDraw skips drawing until an index of 0 or more is set.
     */
    private int currentIndex = -1;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 按 styleable 中的属性下标读取
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView, defStyleAttr, 0);
        // The attribute positions are fixed: 0 count, 1 show, 2 unselected colour, 3 selected
        // colour, 4 spacing, 5 radius. Reordering the styleable declaration would mix these values
        // up.
        showIndicator = typedArray.getBoolean(1, true);
        selectedColor = typedArray.getColor(3, 0xFF999999);
        unselectedColor = typedArray.getColor(2, 0xFF999999);
        radius = typedArray.getDimensionPixelSize(5, Util.dipToPixel2(context, 2));
        spacing = typedArray.getDimensionPixelSize(4, Util.dipToPixel2(context, 7));
        // The count defaults to 0, so the view draws nothing until a count above 1 arrives.
        count = typedArray.getInt(0, 0);
        typedArray.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(unselectedColor);// 初始状态
    }

    private void drawIndicators(Canvas canvas) {
        // For example, count 3, radius 2 and spacing 7 give len 26. On a width of 100, start is 37
        // and the dot centres fall at 39, 50 and 61, so the middle dot sits at the centre.
        int len = count * radius * 2 + spacing * (count - 1); //指示器的总长度
        //指示器在view中的起始点，居中显示
        int start = getWidth() / 2 - len / 2;
        //draw each indicator
        for (int i = 0; i < count; i++) {
            if (indicatorStyle == MODE_SELECTED_FILL) {
                if (i == currentIndex) {
                    //设置选中模式
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    //设置未选中模式
                    paint.setStyle(Paint.Style.STROKE);
                }
            }
            // The colour is set on every pass because all dots share one Paint, which would
            // otherwise keep the previous dot's colour.
            paint.setColor(i == currentIndex ? selectedColor : unselectedColor);
            canvas.drawCircle(start + radius + (spacing + 2 * radius) * i, centerY, radius, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 1 || currentIndex < 0)
            return;
        drawIndicators(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = getHeight() / 2;
    }

    /**
     * 设置总数量
     *
     * @param count
     */
    public void setCount(int count, int index) {
        // A negative count is ignored, but the index is still applied.
        if (count >= 0) {
            this.count = count;
            postInvalidate();
        }
        setCurrentIndex(index);
    }

    /**
     * 设置当前选中位置
     *
     * @param index
     */
    public void setCurrentIndex(int index) {
        // Repeating the same index does nothing, so when setCount keeps the index, only its own
        // postInvalidate refreshes the view.
        if (currentIndex != index) {
            currentIndex = index;
            // This flag only decides whether a redraw is requested here; onDraw checks count and
            // currentIndex by itself.
            showIndicator = count > 1 && index <= count;
            if (showIndicator) {
                // invalidate is only valid on the UI thread; from other threads, postInvalidate
                // queues the redraw instead.
                if (TtsUtils.isMainThread()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * 设置指示器样式
     *
     * @param indicatorStyle MODE_SELECTED_FILL(默认):选中填充样式 ;MODE_SOLID: 实心样式
     */
    public void setIndicatorStyle(int indicatorStyle) {
        // Takes effect at the next draw; this setter does not request one itself.
        this.indicatorStyle = indicatorStyle;
    }

}
