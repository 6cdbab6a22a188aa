/*
 * Draws a fixed-width title-bar item holding a download label, with an optional red count badge
 * near its last character. setCount turns a number into badge text and a badge font size. onDraw
 * paints the label centred vertically and, when that text is non-empty, a circle with the count on
 * it. Pressing halves the view's opacity.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.dj.qinxian.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.titlebar.ITitlebarMenu;

public class BubbleView extends View implements ITitlebarMenu, OnThemeChangedListener {
    /**
     * The paints are built once in initPaints and reused on every draw; setCount later changes
     * countPaint's text size.
     */
    private TextPaint textPaint;
    private TextPaint countPaint;
    private Paint badgePaint;
    private Context context;
    private String countText = "";

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        textPaint = new TextPaint();
        textPaint.setTextSize(Util.dipToPixel(context, 14));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#FF222222"));
        countPaint = new TextPaint();
        countPaint.setTextSize(Util.dipToPixel(context, 10));
        countPaint.setAntiAlias(true);
        countPaint.setStyle(Paint.Style.FILL);
        countPaint.setColor(Color.parseColor("#FFFCFCFC"));
        badgePaint = new Paint();
        badgePaint.setColor(Color.parseColor("#FFE8554D"));
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int textX = getWidth() / 2;
        int textY = getHeight() / 2;
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // The baseline is centre + (bottom - top) / 2 - bottom, which puts the middle of the glyph
        // box on the view's vertical centre, textY.
        canvas.drawText("下载中", 0, textY + (fm.bottom - fm.top) / 2 - fm.bottom, textPaint);
        // Moves the origin to the label width less half the width of its last character, so the
        // circle's left edge starts over the middle of that character.
        canvas.translate((int) textPaint.measureText("下载中")-(int) textPaint.measureText("中")/2, 0);
        if (!STR.isEmptyNull(countText)) {
            // The circle centre is one dimension value right of the origin and a quarter of the
            // view height down, and that same value is the radius.
            canvas.drawCircle(getResources().getDimension(R.dimen.item_book_horizontal_iv_rank_right_margin),
                    textY/2,
                    getResources().getDimension(R.dimen.item_book_horizontal_iv_rank_right_margin),
                    badgePaint);
            Paint.FontMetricsInt fm2 = countPaint.getFontMetricsInt();
            float countTextWidth = countPaint.measureText(countText);
            // Centres the count on the circle's x by subtracting half of its measured width.
            int countTextX = (int) (getResources().getDimension(R.dimen.item_book_horizontal_iv_rank_right_margin) -
                    countTextWidth / 2f);
            int countTextY = textY/2 + (fm2.bottom - fm2.top) / 2 - fm2.bottom;
            canvas.drawText(countText, countTextX, countTextY, countPaint);
        }
    }

    @Override
    public void onThemeChanged(boolean done) {
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width is always 62 dp whatever the spec says; height takes the spec's size regardless of
        // its mode.
        setMeasuredDimension(Util.dipToPixel(context, 62), height);
    }

    public void setCount(int count) {
        if (count < 0) {
            countText = "";
            invalidate();
            return;
        } else {
            // Counts above 99 collapse to "99+" in a 7 dp font, so 150 shows "99+". Counts from 1
            // to 99 use 10 dp, and 0 clears the text so no badge is drawn.
            if(count > 99) {
                countText = "99+";
                countPaint.setTextSize(Util.dipToPixel(getContext(), 7));
            }else if (count > 0) {
                countText = String.valueOf(count);
                countPaint.setTextSize(Util.dipToPixel(getContext(), 10));
            }else{
                countText = "";
            }
        }
        invalidate();
    }

    @Override
    public void setColorFilter(@ColorInt int color) {
        // The colour is not applied; the call only schedules a redraw, posted so it can come from
        // any thread.
        postInvalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1);
        }
    }
}
