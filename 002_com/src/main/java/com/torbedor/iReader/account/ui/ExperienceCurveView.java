/*
 * Draws a filled area chart of reading activity over the 24 hours of a day, with a baseline axis,
 * three vertical dividers, five time labels and five dashed horizontal grid lines. The
 * ten-argument constructor does all the work up front: setLayout stores the plot geometry and
 * record list, initDimensions converts fixed dp offsets, computeCurvePoints turns each hour's read
 * count into a Y pixel, and initPaints prepares the paints and path. onDraw then only reads this
 * state, and onMeasure reports the stored size whatever the parent asks.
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

/** 阅读量曲线图 */
public class ExperienceCurveView extends View {

	/**
	 * 从0点到24点每一个小时对应的点的Y位置,单位像素
	 */
	private float[] curvePoints = new float[24];

	private Paint fillPaint;
	private Path curvePath;
	private Paint textPaint;
	private Paint gridPaint;
	private Paint axisPaint;
	private DashPathEffect dashEffect;

	private int viewWidth;
	private int viewHeight;
	private float columnWidth;
	private float rowHeight;
	private int plotLeft;
	private int originY;
	private int plotRight;
	private int plotBottom;
	private int curveStartX;
	private int baseY;
	private float totalReadTime;
	private int labelOffsetX, labelOffsetFirst, labelOffsetEnd, labelOffsetSecond, labelOffsetY;
	private int maxCurveY;
	private int curveBottomOffset;
	private String[] xLabels = {"0:00", "6:00", "12:00", "18:00", "24:00"};

	private ArrayList<ExperienceRespTimeLine> timeLines;

	public ExperienceCurveView(Context context, int viewWidth, int viewHeight, float columnWidth, float rowHeight,
							   int plotLeft, int originY, int plotRight, int plotBottom, ArrayList<ExperienceRespTimeLine> times) {
		super(context);
		// Must run first, because initDimensions reads viewHeight and computeCurvePoints reads the
		// stored timeLines and baseY, which would otherwise still be null and 0.
		setLayout(viewWidth, viewHeight, columnWidth, rowHeight, plotLeft, originY, plotRight, plotBottom, times);
		initDimensions(context);
		computeCurvePoints(times);
		initPaints(context);
	}

	private void initPaints(Context context) {
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true); //抗锯齿
		fillPaint.setAlpha(10);
		fillPaint.setColor(Color.parseColor("#f6debc"));
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(1);
		dashEffect = new DashPathEffect(new float[]{3, 3, 3, 3}, 3);
		gridPaint.setColor(Color.parseColor("#f6bb6d"));
		gridPaint.setPathEffect(dashEffect);

		axisPaint = new Paint();
		axisPaint.setColor(Color.parseColor("#f6bb6d"));
		axisPaint.setStrokeWidth(1);

		textPaint = new Paint();
		textPaint.setAntiAlias(true); //抗锯齿
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(Util.sp2px(context, 14.0F));
		curvePath = new Path();
	}

	private void initDimensions(Context context) {
		labelOffsetFirst = Util.dipToPixel(context, 20.0F);
		labelOffsetX = Util.dipToPixel(context, 8.0F);
		labelOffsetEnd = Util.dipToPixel(context, 29.0F);
		labelOffsetSecond = Util.dipToPixel(context, 12.0F);
		labelOffsetY = Util.dipToPixel(context, 20.0F);
		maxCurveY = Util.dipToPixel(context, 40.0F);
		// Vertical pixel room the curve is scaled into. If Util.dipToPixel gives 240 for 120 and
		// the height is 600, this is 360, so a zero-share hour sits at 360 before the shift below.
		curveBottomOffset = viewHeight - Util.dipToPixel(context, 120.0F);
	}

	/**
	 * 根据阅读时长计算曲线各个点的Y坐标,单位像素
	 */
	private void computeCurvePoints(ArrayList<ExperienceRespTimeLine> timeLines) {
		// With no list the points keep their default 0, so onDraw draws the curve along the top
		// edge of the view.
		if (null == timeLines) {
			return;
		}
		// This loop sums every record, but the next loop reads indices 0 to 23. When the total is
		// non-zero the list therefore needs at least 24 entries, or get throws
		// IndexOutOfBoundsException; with a zero total the ternary never reads the list.
		for (int i = 0; i < timeLines.size(); i++) {//总阅读量
			this.totalReadTime += CurveConstants.parseFloatOrZero(this.timeLines.get(i).mReadCount);
		}
		for (int i = 0; i < 24; i++) {
			// Each hour's Y is the offset scaled by that hour's share of the total. With an offset
			// of 360 and a 25% share, 360 - 90 = 270. A zero total gives every hour a share of 0.
			curvePoints[i] = totalReadTime == 0 ? curveBottomOffset :
					curveBottomOffset - (curveBottomOffset *
							CurveConstants.divide(CurveConstants.parseFloatOrZero(this.timeLines.get(i).mReadCount),
									totalReadTime));
			// Shifts each point down by maxCurveY and clamps it at baseY so no point falls below
			// the axis. With the 270 above and a shift of 80 the sum is 350, which becomes baseY
			// when baseY is 340.
			curvePoints[i] =
					curvePoints[i] + maxCurveY > baseY ? baseY : curvePoints[i] + maxCurveY;
		}
	}

	/**
	 * 布局，横坐标刻度个数和高度网格个数在onDraw方法中固定了
	 *
	 * @param viewWidth  控件的宽度
	 * @param viewHeight 控件的高度
	 * @param columnWidth 横坐标两个刻度之间的像素大小
	 * @param rowHeight 两个阅读量刻度之间的像素大小
	 * @param plotLeft 绘图区域的左边界
	 * @param plotBottom 绘图区域的下边界
	 */
	private void setLayout(int viewWidth, int viewHeight, float columnWidth, float rowHeight, int plotLeft,
						   int originY, int plotRight, int plotBottom, ArrayList<ExperienceRespTimeLine> times) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.columnWidth = columnWidth;
		this.rowHeight = rowHeight;
		this.plotLeft = plotLeft;
		this.originY = originY;
		this.plotRight = plotRight;
		this.plotBottom = plotBottom;
		// curveStartX and baseY are copies of plotLeft and originY. The curve's X positions and
		// the clamp in computeCurvePoints read these copies.
		curveStartX = plotLeft;
		baseY = originY;
		timeLines = times;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(plotLeft, originY, plotRight, originY, axisPaint);//画坐标轴
		//画坐标轴水平刻度线
		for (int i = 1; i <= 3; i++) {
			// Dividers at one, two and three column widths from plotLeft, running from the axis to
			// plotBottom.
			canvas.drawLine(plotLeft + columnWidth * (float) i, originY, plotLeft + columnWidth * (float) i,
					plotBottom, axisPaint);
		}

		// Each label sits labelOffsetY below the axis and is pulled left from its column mark.
		// 0:00 and 6:00 each have their own offset, 12:00 and 18:00 share labelOffsetFirst, and
		// 24:00 uses labelOffsetEnd.
		canvas.drawText(xLabels[0], (float) plotLeft - (float) labelOffsetX, (float) originY + (float) labelOffsetY, textPaint);
		canvas.drawText(xLabels[1], (float) plotLeft - (float) labelOffsetSecond + columnWidth, (float) originY + (float) labelOffsetY, this.textPaint);
		for (int i = 2; i < 4; i++) {
			canvas.drawText(xLabels[i], (float) plotLeft - (float) labelOffsetFirst + columnWidth * (float) i,
					(float) originY + (float) labelOffsetY, textPaint);
		}
		canvas.drawText(xLabels[4], (float) plotLeft - (float) labelOffsetEnd + columnWidth * 4.0F, (float) originY + (float) labelOffsetY,
				textPaint);
		//画Y轴刻度点 虚线
		for (int i = 1; i <= 5; i++) {
			canvas.drawLine(plotLeft, originY - (float) i * rowHeight, plotRight, originY - (float) i * rowHeight,
					gridPaint);
		}

		curvePath.moveTo(plotLeft, originY);//把path描点起点定在坐标轴原点
		curvePath.lineTo(plotLeft, curvePoints[0]);//从坐标轴原点到第一个点的垂直线
		// Hour i sits at i/6 of a column width, so six hours span one column and hour 6 lands on
		// the 6:00 mark. With a 120-pixel column, hour 13 is at plotLeft + 260.
		for (int i = 1; i < 24; i++) {
			curvePath.lineTo(curveStartX + (float) i * columnWidth / 6, curvePoints[i]);
		}
		// The right edge repeats hour 0's height, bringing the day back to midnight. The path then
		// drops to the axis and closes, so the area under the curve is filled.
		curvePath.lineTo(plotRight, curvePoints[0]);
		curvePath.lineTo(plotRight, originY);
		curvePath.close();
		canvas.drawPath(curvePath, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and reports the size passed to the ten-argument constructor. A
		// view built through the attribute-set constructors, where both fields stay 0, measures as
		// zero by zero.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Sets no layout, points or paints; only the ten-argument constructor prepares what onDraw
	 * reads.
	 */
	public ExperienceCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExperienceCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
