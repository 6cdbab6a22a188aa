package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;

/**
 * The body of the selection menu's dictionary panel: a rounded dark box with an arrow toward the
 * selected words, below the box when the panel stands above them (direction 0), above it when the
 * panel stands below them (1), and none when the panel covers them (2).
 */
public class DictHighlightLinearLayout extends LinearLayout {
    private static final int DIRECTION_TOP = 0;
    private static final int DIRECTION_BOTTOM = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int arrowWidth;
    private final int arrowHeight;
    private final int radius;
    private TwoPointF anchorRect;
    private int direction = DIRECTION_TOP;
    private int popupLeft;

    public DictHighlightLinearLayout(Context context) {
        this(context, null);
    }

    public DictHighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xF0333333);
        arrowWidth = Util.dipToPixel2(context, 16);
        arrowHeight = Util.dipToPixel2(context, 8);
        radius = Util.dipToPixel2(context, 6);
        setDictDirection(DIRECTION_TOP);
    }

    /** The selected words, in the coordinates of the screen the panel is placed in. */
    public void setAnchorRect(TwoPointF anchorRect) {
        this.anchorRect = anchorRect;
        invalidate();
    }

    public void setDictDirection(int direction) {
        this.direction = direction;
        setPadding(0, direction == DIRECTION_BOTTOM ? arrowHeight : 0, 0, direction == DIRECTION_TOP ? arrowHeight : 0);
        invalidate();
    }

    /** The panel's left edge on the screen: the arrow stands at the words' centre less this. */
    public void setArrowOffset(int popupLeft) {
        this.popupLeft = popupLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = direction == DIRECTION_BOTTOM ? arrowHeight : 0;
        float bottom = direction == DIRECTION_TOP ? getHeight() - arrowHeight : getHeight();
        canvas.drawRoundRect(new RectF(0, top, getWidth(), bottom), radius, radius, paint);
        if (anchorRect == null || anchorRect.mPoint1 == null || anchorRect.mPoint2 == null
                || (direction != DIRECTION_TOP && direction != DIRECTION_BOTTOM)) {
            return;
        }
        float centre = anchorRect.mPoint1.x + (anchorRect.mPoint2.x - anchorRect.mPoint1.x) / 2 - popupLeft;
        float x = Math.max(radius + arrowWidth / 2f, Math.min(centre, getWidth() - radius - arrowWidth / 2f));
        path.reset();
        float edge = direction == DIRECTION_TOP ? bottom : top;
        path.moveTo(x - arrowWidth / 2f, edge);
        path.lineTo(x + arrowWidth / 2f, edge);
        path.lineTo(x, direction == DIRECTION_TOP ? getHeight() : 0);
        path.close();
        canvas.drawPath(path, paint);
    }
}
