/*
 * Draws a 60% black overlay on top of the children whenever the general config has night mode
 * enabled, and adjusts the navigation bar color each time that mode flips. The overlay takes one
 * of three shapes: a path with per-corner radii set through setCorners, a round rect from
 * setRoundRadius, or a plain rectangle. The corner path is rebuilt only in onSizeChanged, so it
 * reflects setCorners values as of the last size change.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.ThemeConstraintLayout;

public class NightShadowConstraintLayout extends ThemeConstraintLayout {

    /**
     * Corner bit flags for setCorners, which can be OR-ed: top-left 1, top-right 2, bottom-left 4,
     * bottom-right 8.
     */
    public static final int CORNER_TOP_RIGHT = 1 << 1; // 2
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP = CORNER_TOP_LEFT | CORNER_TOP_RIGHT;
    public static final int CORNER_BOTTOM_RIGHT = 1 << 3;
    public static final int CORNER_BOTTOM_LEFT = 1 << 2;

    private Paint shadowPaint;
    private RectF bounds;
    private float radiusX;
    private float radiusY;
    /**
     * Null until the first draw, so the first dispatchDraw always adjusts the navigation bar.
     */
    private Boolean lastNightMode = null;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * When true, children are still drawn, but the overlay and the navigation bar check are
     * skipped.
     */
    private boolean skipDraw;

    /**
     * Pairs of x and y radii in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] cornerRadii;
    /**
     * Any value above 0 selects the bitmap-masked overlay path in dispatchDraw, which takes
     * precedence over radiusX and radiusY.
     */
    protected float cornerRadius;
    private Path clipPath;
    protected int cornerFlags;

    public NightShadowConstraintLayout(Context context) {
        super(context);
        initShadow();
    }

    private void initShadow() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        lastNightMode = null;
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        bounds = new RectF();
        clipPath = new Path();
        cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skipDraw) {
            return;
        }
        canvas.setDrawFilter(drawFilter);
        // The overlay is drawn after super.dispatchDraw, so it dims the children as well as the
        // background.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            bounds.set(0, 0, getWidth(), getHeight());
            if (cornerRadius > 0) {
                // A new ARGB bitmap the size of the view is allocated on each night-mode draw when
                // corner radii are in use.
                Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(bitmap);
                tmpCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                shadowPaint.reset();
                // After reset the paint is opaque black, which fills the rounded path as the mask.
                tmpCanvas.drawPath(clipPath, shadowPaint);

                // With SRC_IN, the rectangle is kept only where the mask exists, which leaves a
                // 153-alpha black fill shaped like the corner path.
                shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                shadowPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
                tmpCanvas.drawRect(bounds, shadowPaint);
                shadowPaint.setXfermode(null);
                canvas.drawBitmap(bitmap, 0, 0, null);
            } else if (radiusX == 0 && radiusY == 0) { //不需要圆角
                canvas.drawRect(bounds, shadowPaint);
            } else {//需要圆角
                canvas.drawRoundRect(bounds, radiusX, radiusY, shadowPaint);
            }
        }
        // Comparing references works here because Boolean.valueOf and autoboxing return the shared
        // TRUE and FALSE instances.
        if (lastNightMode != Boolean.valueOf(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt from the current cornerRadii on every size change.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
    }

    public void setSkipDraw(boolean skipDraw) {
        this.skipDraw = skipDraw;
    }

    /**
     * 设置自定义View圆角
     *
     * @param radiusX 圆角x半径
     * @param radiusY 圆角y半径
     */
    public void setRoundRadius(float radiusX, float radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        if (shadowPaint != null) {
            shadowPaint.setAntiAlias(true);
            shadowPaint.setFilterBitmap(true);
        }
    }

    /**
     * 设置自定义View圆角
     *
     * @param radius 圆角半径
     * @param flags  指定哪一个角是圆角，{@link #CORNER_TOP}
     */
    public void setCorners(float radius, int flags) {
        cornerRadius = radius;
        cornerFlags = flags;
        // Flags not passed leave their earlier radii in place. For example, CORNER_TOP (3) sets
        // entries 0 to 3 only.
        if ((flags & CORNER_TOP_LEFT) == CORNER_TOP_LEFT) {
            cornerRadii[0] = radius;
            cornerRadii[1] = radius;
        }
        if ((flags & CORNER_TOP_RIGHT) == CORNER_TOP_RIGHT) {
            cornerRadii[2] = radius;
            cornerRadii[3] = radius;
        }
        if ((flags & CORNER_BOTTOM_RIGHT) == CORNER_BOTTOM_RIGHT) {
            cornerRadii[4] = radius;
            cornerRadii[5] = radius;
        }
        if ((flags & CORNER_BOTTOM_LEFT) == CORNER_BOTTOM_LEFT) {
            cornerRadii[6] = radius;
            cornerRadii[7] = radius;
        }
        // On KitKat and below, a software layer is used whenever radius > 0.
        if (radius > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public NightShadowConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShadow();
    }

    public NightShadowConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShadow();
    }
}
