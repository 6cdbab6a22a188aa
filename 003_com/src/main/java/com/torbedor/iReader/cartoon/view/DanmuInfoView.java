/*
 * Custom-drawn button that shows a centred one-character label and a small count near the upper
 * right over one background. When showCount is off, it shows only a different background with no
 * text. setCount turns a number into a capped display string, and setShowCount swaps the
 * background.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class DanmuInfoView extends View {

    private String countText;
    private String labelText;
    private Paint countPaint;
    private Paint labelPaint;

    /**
     * Computed once, when the class loads, from the application context, so that context must
     * already exist; it is the gap above the count text.
     */
    private static final int gapPx = Util.dipToPixel(APP.getAppContext(), 1);

    private int countBaseline;
    private int labelBaseline;

    private boolean showCount;

    public DanmuInfoView(Context context) {
        this(context, null);
    }

    public DanmuInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmuInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);

    }

    private void initPaints(Context context) {
        countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        countPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        countPaint.setTextSize(Util.dipToPixel(context, 9));
        labelPaint.setTextSize(Util.dipToPixel(context, 13));

        countPaint.setColor(Color.WHITE);
        labelPaint.setColor(Color.WHITE);

        // Only the count gets a shadow, offset 1.5px right and down with a 1px radius.
        countPaint.setShadowLayer(1, 1.5f, 1.5f, Color.parseColor("#D39B9B9B"));

        labelText = "弹";
        setShowCount(true);
    }

    /**
     * Zero or a negative count gives an empty string, which is not drawn; above 99 it caps at 99+.
     * The text is stored even while hidden, and a later setShowCount(true) shows it.
     */
    public void setCount(int count) {
        if (count <= 0) {
            countText = "";
        } else if (count > 99) {
            countText = "99+";
        } else {
            countText = String.valueOf(count);
        }

        if (!showCount) return;
        invalidate();
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
        if (showCount) {
            setBackgroundResource(R.drawable.icon_danmu_bg);
        } else {
            setBackgroundResource(R.drawable.icon_publish_danmu);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!showCount) {
            return;
        }

        // Centres the label vertically: with height 40, top -12 and bottom 3, the baseline is 20 -
        // (-9)/2 = 24.5, truncated to 24.
        labelBaseline = (int) (getHeight() / 2 -
                (labelPaint.getFontMetrics().bottom + labelPaint.getFontMetrics().top) / 2);

        // Puts the count baseline one full text height plus the 1dp gap below the top edge; the
        // paint is centre-aligned, so 2/3 of the width is the middle of the count.
        countBaseline = gapPx + (int) (countPaint.getFontMetrics().bottom - countPaint.getFontMetrics().top);

        if (!TextUtils.isEmpty(countText)) {
            // 右边center
            canvas.drawText(countText, getWidth() * 2 / 3, countBaseline, countPaint);
        }

        if (!TextUtils.isEmpty(labelText)) {
            // 中心center
            canvas.drawText(labelText, getWidth() / 2, labelBaseline, labelPaint);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // While pressed, the text and the background drop from alpha 255 to 240.
        countPaint.setAlpha(pressed ? 240 : 255);
        labelPaint.setAlpha(pressed ? 240 : 255);

        if (getBackground() != null) {
            getBackground().setAlpha(pressed ? 240 : 255);
        }
    }
}
