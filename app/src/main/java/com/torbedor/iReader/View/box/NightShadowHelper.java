package com.torbedor.iReader.View.box;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The night shadow of the NightShadow* views: in night mode the view is covered with 60% black
 * after its content is drawn, within its rounded corners (corner mask: 1 top left, 2 top right,
 * 4 bottom left, 8 bottom right). When night mode flips, the navigation bar follows.
 */
final class NightShadowHelper {

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private final Path mPath = new Path();
    private final float[] mRadii = new float[8];
    private float mRadiusX;
    private float mRadiusY;
    private Boolean mLastNightMode;

    NightShadowHelper(View view) {
        mView = view;
        mPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
    }

    void setCorners(float radius, int flags) {
        if ((flags & 1) != 0) {
            mRadii[0] = mRadii[1] = radius;
        }
        if ((flags & 2) != 0) {
            mRadii[2] = mRadii[3] = radius;
        }
        if ((flags & 8) != 0) {
            mRadii[4] = mRadii[5] = radius;
        }
        if ((flags & 4) != 0) {
            mRadii[6] = mRadii[7] = radius;
        }
        updatePath();
        mView.invalidate();
    }

    void setRoundRadius(float radiusX, float radiusY) {
        mRadiusX = radiusX;
        mRadiusY = radiusY;
        updatePath();
        mView.invalidate();
    }

    void updatePath() {
        mBounds.set(0, 0, mView.getWidth(), mView.getHeight());
        mPath.reset();
        if (mRadiusX > 0 || mRadiusY > 0) {
            mPath.addRoundRect(mBounds, mRadiusX, mRadiusY, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mBounds, mRadii, Path.Direction.CW);
        }
    }

    /** The rounded outline, for views that clip their content to it. */
    Path getPath() {
        return mPath;
    }

    void draw(Canvas canvas) {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (night) {
            canvas.drawPath(mPath, mPaint);
        }
        if (mLastNightMode == null || mLastNightMode != night) {
            mLastNightMode = night;
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(mView);
        }
    }
}
