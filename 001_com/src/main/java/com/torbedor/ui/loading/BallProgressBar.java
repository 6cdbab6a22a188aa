/*
 * Draws a two-ball loading indicator in which the balls swap sides horizontally and take turns
 * growing and shrinking. BallAnimation runs an endless loop and, on each frame, sets the
 * x-position and radius of the two Ball holders, then posts a redraw. onDraw draws both balls on
 * one shared centre line, drawing the larger one last so it appears in front. Visibility and
 * detach callbacks start or stop the loop. The size and colour setters only take effect while the
 * animation is not initialized, so they must be called before it starts or after a stop.
 */
package com.torbedor.ui.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import com.torbedor.iReader.ui.animation.DrawAnimation;
import com.torbedor.utils.ContextUtils;
import com.torbedor.iReader.tools.Util;

public class BallProgressBar extends View {
    private static final int DEFAULT_ONE_BALL_COLOR = Color.parseColor("#F4C13A");
    private static final int DEFAULT_TWO_BALL_COLOR = Color.parseColor("#E1716A");
    private static final int DEFAULT_MAX_RADIUS = 20;
    private static final int DEFAULT_MIN_RADIUS = 10;
    private static final int DEFAULT_DISTANCE = 30;
    private static final int DEFAULT_ANIMATOR_DURATION = 1000;
    private Paint mPaint;
    private Ball mOneBall;
    private Ball mTwoBall;
    private float maxRadius = DEFAULT_MAX_RADIUS;
    private float minRadius = DEFAULT_MIN_RADIUS;
    /**
     * The radius both balls have when they are at their outer positions, halfway between minRadius
     * and maxRadius.
     */
    private float mCenterRadius;
    private float mCenterX;
    private float mCenterY;
    /**
     * The largest horizontal offset of a ball from mCenterX, in pixels.
     */
    private int mDistance = DEFAULT_DISTANCE;
    private long mDuration = DEFAULT_ANIMATOR_DURATION;
    private BallAnimation mBallAnimation;

    public BallProgressBar(Context context) {
        super(context);
        init(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Replaces the default field values with dip-based pixel sizes of 7, 3 and 10, then derives
     * mCenterRadius from them, so that value must be recomputed whenever either radius changes.
     */
    private void init(Context context) {
        maxRadius = Util.dipToPixel(ContextUtils.getContext(), 7);
        minRadius = Util.dipToPixel(ContextUtils.getContext(), 3);
        mDistance = Util.dipToPixel(ContextUtils.getContext(), 10);
        mOneBall = new Ball();
        mTwoBall = new Ball();
        mOneBall.setColor(DEFAULT_ONE_BALL_COLOR);
        mTwoBall.setColor(DEFAULT_TWO_BALL_COLOR);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBallAnimation = new BallAnimation();
        mCenterRadius = (maxRadius + minRadius) * 0.5f;
    }



    /**
     * Linear interpolation; for example, evaluate(0.5, 10, 20) returns 15, and a fraction of 0 or
     * 1 returns the start or end value.
     */
    public float evaluate(float fraction, float startValue, float endValue) {
        return startValue + fraction * (endValue - startValue);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopBallAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hands the view to the animation before anything is drawn, so the ball state used below
        // is the state set for this frame.
        if (null != mBallAnimation) {
            mBallAnimation.onCallDraw(this);
        }

        // The smaller ball is drawn first so the larger one overlaps it. With equal radii, ball
        // two is drawn on top.
        if (mOneBall.getRadius() > mTwoBall.getRadius()) {
            mPaint.setColor(mTwoBall.getColor());
            canvas.drawCircle(mTwoBall.getCenterX(), mCenterY, mTwoBall.getRadius(), mPaint);
            mPaint.setColor(mOneBall.getColor());
            canvas.drawCircle(mOneBall.getCenterX(), mCenterY, mOneBall.getRadius(), mPaint);
        } else {
            mPaint.setColor(mOneBall.getColor());
            canvas.drawCircle(mOneBall.getCenterX(), mCenterY, mOneBall.getRadius(), mPaint);
            mPaint.setColor(mTwoBall.getColor());
            canvas.drawCircle(mTwoBall.getCenterX(), mCenterY, mTwoBall.getRadius(), mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses integer division before the result is stored as a float, so a width of 101 gives a
        // centre of 50.
        mCenterX = w / 2;
        mCenterY = h / 2;
        // Both balls sit at the centre until the first animation frame moves them.
        mOneBall.setCenterX(mCenterX);
        mTwoBall.setCenterX(mCenterX);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE and INVISIBLE stop the loop; any other value tries to start it, and
        // startBallAnimation still checks this view's own visibility.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopBallAnimation();
        } else {
            startBallAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stopBallAnimation();
        } else {
            startBallAnimation();
        }
    }

    public void setMaxRadius(float maxRadius) {
        // Ignored while the animation is initialized, so a change made during playback has no
        // effect until stopBallAnimation resets it.
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            this.maxRadius = maxRadius;
            mCenterRadius = (this.maxRadius + this.minRadius) * 0.5f;
        }
    }

    public void setMinRadius(float minRadius) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            this.minRadius = minRadius;
            mCenterRadius = (this.maxRadius + this.minRadius) * 0.5f;
        }
    }

    public void setOneBallColor(int color) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            mOneBall.setColor(color);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so setting the same visibility again neither restarts nor
        // stops the loop.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stopBallAnimation();
            } else {
                startBallAnimation();
            }
        }
    }

    public void setmDistance(int mDistance) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            this.mDistance = mDistance;
        }
    }

    /**
     * Unlike the other setters, this one always applies and is pushed to the current animation
     * immediately.
     */
    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
        if (null != mBallAnimation) {
            mBallAnimation.setDuration(mDuration);
        }
    }

    public void setmTwoBallColor(int color) {
        if (null != mBallAnimation && !mBallAnimation.isInitialized()) {
            mTwoBall.setColor(color);
        }
    }


    public void startBallAnimation() {
        // A view that is not VISIBLE never starts the loop.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Recreates the animation in case it is missing.
        if (null == mBallAnimation) {
            mBallAnimation = new BallAnimation();
        }

        // An initialized animation is left running rather than restarted.
        if(mBallAnimation.isInitialized()){
            return;
        }

        mBallAnimation.setDuration(mDuration);
        mBallAnimation.start();
        // Requests the first draw, and onDraw passes the view to the animation through onCallDraw.
        invalidate();
    }

    public void stopBallAnimation() {
        if (null != mBallAnimation) {
            // Cancels and then resets, so isInitialized becomes false again and the setters and
            // startBallAnimation work once more.
            mBallAnimation.cancel();
            mBallAnimation.reset();
        }
    }

    /**
     * Splits each cycle into four equal quarters. Each quarter maps to a fraction from 0 to 1 that
     * drives the ball radii and the side offsets, which run from -1 to 1 times mDistance.
     */
    private class BallAnimation extends DrawAnimation {

        @Override
        public void initialize() {
            // Loops forever, restarting from time 0. The decelerate curve makes each cycle slow
            // down toward its end.
            setRepeatMode(Animation.RESTART);
            setRepeatCount(Animation.INFINITE);
            setInterpolator(new DecelerateInterpolator());
            super.initialize();
        }

        @Override
        protected void applyTransformation(float interpolatedTime) {
            // These defaults are used only if interpolatedTime falls outside 0 to 1. In that case
            // no branch matches, both radii stay 0 and the balls sit at their starting sides.
            float oneRadius = 0;
            float twoRadius = 0;
            float oneFraction = -1;
            float twoFraction = 1;
            // Quarter 1 moves ball one from left to centre while it grows to maxRadius, and ball
            // two from right to centre while it shrinks to minRadius. For example, with radii 7
            // and 3 and a centre radius of 5, a time of 0.125 gives a fraction of 0.5, a radius of
            // 6 for ball one and 4 for ball two, and offsets of -0.5 and 0.5.
            if (interpolatedTime < 0.25) {
                float fraction = 4 * interpolatedTime;
                oneRadius = evaluate(fraction, mCenterRadius, maxRadius);
                twoRadius = evaluate(fraction, mCenterRadius, minRadius);
                oneFraction = evaluate(fraction, -1, 0);
                twoFraction = evaluate(fraction, 1, 0);
            }
            // Quarter 2 carries the balls past each other to the opposite sides and returns both
            // to mCenterRadius.
            if (interpolatedTime >= 0.25 && interpolatedTime < 0.5) {
                float fraction = 4 * (interpolatedTime - 0.25f);
                oneRadius = evaluate(fraction, maxRadius, mCenterRadius);
                twoRadius = evaluate(fraction, minRadius, mCenterRadius);
                oneFraction = evaluate(fraction, 0, 1);
                twoFraction = evaluate(fraction, 0, -1);
            }
            // Quarter 3 mirrors quarter 1 with the roles swapped: ball two grows to maxRadius and
            // ball one shrinks to minRadius.
            if (interpolatedTime >= 0.5 && interpolatedTime < 0.75) {
                float fraction = 4 * (interpolatedTime - 0.5f);
                oneRadius = evaluate(fraction, mCenterRadius, minRadius);
                twoRadius = evaluate(fraction, mCenterRadius, maxRadius);
                oneFraction = evaluate(fraction, 1, 0);
                twoFraction = evaluate(fraction, -1, 0);
            }
            // Quarter 4 brings the balls back to where the cycle started, so time 1 matches time 0
            // and the restart shows no jump.
            if (interpolatedTime >= 0.75 && interpolatedTime <= 1) {
                float fraction = 4 * (interpolatedTime - 0.75f);
                oneRadius = evaluate(fraction, minRadius, mCenterRadius);
                twoRadius = evaluate(fraction, maxRadius, mCenterRadius);
                oneFraction = evaluate(fraction, 0, -1);
                twoFraction = evaluate(fraction, 0, 1);
            }
            // An offset of -1 or 1 places a ball a full mDistance left or right of the centre.
            float oneX = mCenterX + mDistance * oneFraction;
            float twoX = mCenterX + mDistance * twoFraction;
            mOneBall.setCenterX(oneX);
            mOneBall.setRadius(oneRadius);
            mTwoBall.setCenterX(twoX);
            mTwoBall.setRadius(twoRadius);
            // Schedules the next frame on the animation timing, which keeps the loop going while
            // the view is drawn.
            ViewCompat.postInvalidateOnAnimation(BallProgressBar.this);
        }
    }

    /**
     * Holds a ball's colour, x-position and radius; the y-position is the shared mCenterY.
     */
    public class Ball {
        private int mColor;
        private float mCenterX;
        private float mRadius;

        public float getCenterX() {
            return mCenterX;
        }

        public int getColor() {
            return mColor;
        }

        public float getRadius() {
            return mRadius;
        }

        public void setCenterX(float centerX) {
            mCenterX = centerX;
        }

        public void setColor(int color) {
            this.mColor = color;
        }

        public void setRadius(float radius) {
            this.mRadius = radius;
        }
    }

}
