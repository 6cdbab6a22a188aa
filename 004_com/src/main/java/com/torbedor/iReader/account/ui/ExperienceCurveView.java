/*
 * Draws a filled area chart of reading activity over the 24 hours of a day, with a time axis, five
 * time labels and dashed guide lines. The constructor fixes every measurement and runs its setup
 * in a required order: store the layout values, derive pixel sizes from the height, turn the read
 * counts into y positions, then build the paints. onDraw only reads those fields, and onMeasure
 * reports the size given to the constructor.
 */
package com.torbedor.iReader.account.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.account.ExperienceRespTimeLine;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ExperienceCurveView extends View
{
    /**
     * Screen y of each hour's point, where a larger value sits lower. computeCurve keeps every
     * value no greater than originY.
     */
    private float[]   curveY = new float[24];
    private String[]  timeLabels = { "0:00", "6:00", "12:00", "18:00",
            "24:00" };

    private int       originX, originY;
    private int       rightX, bottomY;

    private int       width, height;
    private float     stepX, stepY;
    private float     totalReads;
    private int       chartWidth;
    private int       chartPadding;
    private int       curveStartX;
    private int       curveBaseY;
    private int       label0Offset;
    private int       label1Offset;
    private int       label4Offset;
    private int       labelPad;
    private int       labelBaseline;
    private Paint     dashPaint;
    private Paint     fillPaint;
    private Paint     axisPaint;
    private Paint     labelPaint;
    private Path      curvePath;
    private DashPathEffect dashEffect;
    
    private ArrayList<ExperienceRespTimeLine> timeLines;
    
    public ExperienceCurveView(Context context, int width, int height, float stepX, float stepY, int originX, int originY, int rightX, int bottomY, ArrayList<ExperienceRespTimeLine> timeLines)
    {
        super(context);

        initData(width, height, stepX, stepY, originX, originY, rightX, bottomY, timeLines);
        initDimensions(context);

        // Must come after initData and initDimensions, because it reads this.timeLines and the
        // chartWidth, chartPadding and curveBaseY that those two set.
        computeCurve(timeLines);
        initPaints(context);
    }

    private void initData(int width, int height, float stepX, float stepY, int originX, int originY, int rightX, int bottomY, ArrayList<ExperienceRespTimeLine> timeLines)
    {
        this.width = width;
        this.height = height;
        this.stepX = stepX;
        this.stepY = stepY;
        this.originX = originX;
        this.originY = originY;
        this.rightX = rightX;
        this.bottomY = bottomY;
        curveStartX = originX;
        curveBaseY = originY;

        this.timeLines = timeLines;
    }

    private void initDimensions(Context context)
    {
        labelPad = Util.dipToPixel(context, 20.0F);
        label0Offset = Util.dipToPixel(context, 8.0F);
        label4Offset = Util.dipToPixel(context, 29.0F);
        label1Offset = Util.dipToPixel(context, 12.0F);
        labelBaseline = Util.dipToPixel(context, 20.0F);
        chartPadding = Util.dipToPixel(context, 40.0F);
        // Vertical span available to the curve: the view height less 120dp.
        chartWidth = height - Util.dipToPixel(context, 120.0F);
    }

    private void computeCurve(ArrayList<ExperienceRespTimeLine> timeLines)
    {
        // With a null list, curveY stays all 0, so every point is drawn at the top edge of the
        // view.
        if (timeLines == null) return;

        int i = 0;
        while (i < timeLines.size()) {
            // Sums every entry, however many there are, while the loop below reads exactly the
            // first 24. The list therefore needs at least 24 entries; unparsable counts add 0.
            totalReads += CurveConstants.parseFloatOrZero(this.timeLines.get(i).mReadCount);
            i++;
        }

        for (i = 0; i < 24; i++) {
            // A larger share gives a higher point. For example, chartWidth 280 and a count of 50
            // out of 200: 280 - 70 = 210, plus padding 40 gives 250. A zero total gives a share of 0.
            curveY[i] = totalReads == 0 ? chartWidth : chartWidth - chartWidth
                    * CurveConstants.divide(CurveConstants.parseFloatOrZero(this.timeLines
                            .get(i).mReadCount), totalReads);
            // Clamps each point so it never falls below the baseline. With chartWidth 280 and a
            // zero share, 280 + 40 = 320, which becomes 300 when originY is 300.
            curveY[i] = (curveY[i] + chartPadding) > curveBaseY ? curveBaseY : (curveY[i] + chartPadding);
        }
    }

    private void initPaints(Context context)
    {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(10);
        fillPaint.setColor(Color.parseColor("#f6debc"));

        dashPaint = new Paint();
        dashPaint.setStrokeWidth(1);
        // Intervals of 3 on and 3 off with a phase of 3 give evenly spaced 3px dashes.
        dashEffect = new DashPathEffect(new float[]{3,3,3,3},3);
        dashPaint.setColor(Color.parseColor("#f6bb6d"));
        dashPaint.setPathEffect(dashEffect);

        axisPaint = new Paint();
        axisPaint.setColor(Color.parseColor("#f6bb6d"));
        axisPaint.setStrokeWidth(1);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(Util.sp2px(context, 14.0F));

        curvePath = new Path();
    }

    /**
     * Draws the baseline, three vertical lines for 6:00, 12:00 and 18:00, the five time labels,
     * five dashed guides stacked stepY apart above the baseline, and finally the filled curve.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawLine(originX, originY, rightX, originY, axisPaint);

        for (int i = 1; i <= 3; i++) {
            canvas.drawLine(originX + stepX * i, originY, originX + stepX * i, bottomY, axisPaint);
        }

        // Each label is shifted left by its own dp offset from its tick. 0:00, 6:00 and 24:00 each
        // have their own offset, while 12:00 and 18:00 share labelPad.
        canvas.drawText(timeLabels[0], originX - label0Offset, originY
                + labelBaseline, labelPaint);
        canvas.drawText(timeLabels[1], originX - label1Offset + stepX, originY
                + labelBaseline, labelPaint);

        for(int i = 2;i < 4;i++)
        {
            canvas.drawText(timeLabels[i], originX - labelPad + stepX * i, originY
                    + labelBaseline, labelPaint);
        }
        
        canvas.drawText(timeLabels[4], originX - label4Offset + stepX * 4, originY
                + labelBaseline, labelPaint);

        for (int i = 1; i <= 5; i++) {
            canvas.drawLine(originX, originY - i * stepY, rightX,
                    originY - i * stepY, dashPaint);
        }

        // 24 个小时点，每段横向宽度为 stepX 的六分之一
        int j = 1;
        curvePath.moveTo(originX, originY);
        // Rises from the baseline at the left edge up to the 0:00 point before walking through the
        // hours.
        curvePath.lineTo(originX, curveY[0]);
        while (j < 24) {
            // Hour j sits at j/6 of a stepX, so six hours span one grid step; hour 23 lands at
            // 23/6 ≈ 3.83 steps.
            curvePath.lineTo(curveStartX + (stepX * j) / 6.0F, curveY[j]);
            j++;
        }
        // The right edge reuses hour 0's value, so 24:00 matches 0:00. The path then drops to the
        // baseline and closes so it can be filled.
        curvePath.lineTo(rightX, curveY[0]);
        curvePath.lineTo(rightX, originY);
        curvePath.close();
        canvas.drawPath(curvePath, fillPaint);
    }

    /**
     * Ignores the parent's measure specs and always reports the width and height passed to the
     * constructor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(width, height);
    }

    /**
     * Only the superclass constructor runs here, so the layout values, curve data and paints keep
     * their default values.
     */
    public ExperienceCurveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExperienceCurveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

}
