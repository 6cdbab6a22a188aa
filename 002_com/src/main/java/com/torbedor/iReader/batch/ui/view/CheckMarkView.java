/*
 * Draws a white square with a grey check polyline scaled by a size in dp, and keeps a selection
 * state that callers set and query. setState stores the state and requests a redraw. onDraw hands
 * off to drawCheck, which rebuilds the path from the canvas size on every pass.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbedor.iReader.tools.Util;

public class CheckMarkView extends View {
    /**
     * Default state
     */
    public static final int STATE_NORMAL = 0;
    /**
     * Partial selection state
     */
    public static final int STATE_PARTIAL = 1;
    /**
     * Selected state
     */
    public static final int STATE_CHECKED = 2;

    private Paint fillPaint;
    private Paint borderPaint;

    private Path checkPath;
    private RectF rect;

    private int state = STATE_NORMAL;
    /**
     * Size in dp that scales the check; the default of 10 also fixes the border stroke width when
     * the paints are built.
     */
    private int size = 10;

    public CheckMarkView(Context context) {
        this(context, null);
    }

    public CheckMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(Util.dipToPixel(getContext(), 1));

        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        // This uses integer division, so the default size of 10 gives a 2 dp stroke. The width is
        // set only here, so a later setSize does not change it.
        borderPaint.setStrokeWidth(Util.dipToPixel(getContext(), size / 5));

        checkPath = new Path();
        rect = new RectF();
    }

    /**
     * Draw select controls
     *
     * @param canvas
     */
    private void drawCheck(Canvas canvas) {
        // The centre is pulled in by half the fill paint's 1 dp stroke width. The square therefore
        // spans 0 to 2*cx and 0 to 2*cy, 1 dp short of the canvas on each axis.
        float cx = canvas.getWidth() / 2 - fillPaint.getStrokeWidth() / 2;
        float cy = canvas.getHeight() / 2 - fillPaint.getStrokeWidth() / 2;
        rect.set(0, 0, 2 * cx, 2 * cy);
        canvas.drawRect(rect, fillPaint);
        // Clears the previous pass's segments so they do not pile up across draws.
        checkPath.reset();
        // With size 10 the check runs from (cx-6dp, cy-2dp) down to (cx-2dp, cy+2.5dp), then up to
        // (cx+6dp, cy-5dp).
        checkPath.moveTo(
                cx - Util.dipToPixel(getContext(), size * 0.6f),
                cy - Util.dipToPixel(getContext(), size * 0.2f));
        checkPath.lineTo(
                cx - Util.dipToPixel(getContext(), size * 0.2f),
                cy + Util.dipToPixel(getContext(), size * 0.25f));
        checkPath.lineTo(
                cx + Util.dipToPixel(getContext(), size * 0.6f),
                cy - Util.dipToPixel(getContext(), size * 0.5f));
        canvas.drawPath(checkPath, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCheck(canvas);
    }

    public boolean isChecked() {
        return state == STATE_CHECKED;
    }

    public boolean isPartial() {
        return state == STATE_PARTIAL;
    }

    /**
     * @param size Control size, in dp
     */
    public void setSize(int size) {
        // Takes effect on the next draw, where the path is recomputed; no redraw is requested
        // here.
        this.size = size;
    }

    /**
     * @param state Selection status
     *              {@link CheckMarkView#STATE_NORMAL},
     *              {@link CheckMarkView#STATE_PARTIAL},
     *              {@link CheckMarkView#STATE_CHECKED}
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }
}
