/*
 * Draws a two-ball loading indicator in which the balls swap sides along the view's horizontal
 * center line, each growing while it passes the middle. The inner BallAnimation maps each
 * interpolated time to an x offset and radius per ball, writes them into the Ball holders and
 * posts a redraw. onDraw then paints the smaller ball first so the larger covers it. Visibility
 * and detach callbacks start and stop the animation, and most setters only take effect while the
 * animation reports it is not initialized.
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

import com.torbedor.iReader.ui.animation.ProgressAnimation;
import com.torbedor.utils.ContextUtils;
import com.torbedor.iReader.tools.Util;

/**
 * 加载动画
 */
public class BallProgressBar extends View
{
    /**
     * Created in init and recreated by startBallAnimation if null; its isInitialized state is what
     * the setters below check.
     */
    private ProgressAnimation mBallAnimation;
    private float maxRadius = 20;// 动画时的最大半径
    private float minRadius = 10;// 动画时的最小半径
    private float mCenterX;// 中心点的X
    private float mCenterY;// 中心点的Y
    private int mDistance = 30;// 中心点到每个小球中心点的距离
    private Ball mOneBall;
    private Ball mTwoBall;
    private float mCenterRadius;// 最大半径与最小半径的平均值
    private Paint mPaint;
    private static final int DEFAULT_MAX_RADIUS = 20;
    private static final int DEFAULT_MIN_RADIUS = 10;
    private static final int DEFAULT_ONE_BALL_COLOR = Color.parseColor("#F4C13A");
    private static final int DEFAULT_TWO_BALL_COLOR = Color.parseColor("#E1716A");
    private static final int DEFAULT_ANIMATOR_DURATION = 1000;
    private static final int DEFAULT_DISTANCE = 30;
    /**
     * Kept here so that each startBallAnimation call passes the same cycle duration to the
     * animation.
     */
    private long mDuration = DEFAULT_ANIMATOR_DURATION;

    public BallProgressBar(Context context)
    {
        super(context);
        init(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // Sizes are converted from dp using the ContextUtils context rather than the context
        // argument, and they replace the field initializers above.
        maxRadius = Util.dipToPixel(ContextUtils.getContext(), 7);// 动画时最大直径14
        minRadius = Util.dipToPixel(ContextUtils.getContext(), 3);// 动画时最小直径6
        mDistance = Util.dipToPixel(ContextUtils.getContext(), 10);// 水平间距
        mOneBall = new Ball();
        mTwoBall = new Ball();
        mOneBall.setColor(DEFAULT_ONE_BALL_COLOR);
        mTwoBall.setColor(DEFAULT_TWO_BALL_COLOR);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBallAnimation = new BallAnimation();
        // Computed from the radii set above, and again by setMaxRadius and setMinRadius. With
        // 14px and 6px it is 10px, the radius both balls have at the start of each quarter cycle.
        mCenterRadius = (maxRadius + minRadius) * 0.5f;// 大球直径为10
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The animation repeats forever and posts redraws each frame, so it is stopped once the
        // view leaves its window.
        stopBallAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Gives the animation its per-frame hook before the Ball values are read below.
        if (mBallAnimation != null)
            mBallAnimation.onCallDraw(this);
        // On equal radii, as at the start of the first and third quarters, ball one is drawn
        // first; before the first frame both radii are 0, so nothing shows.
        if (mOneBall.getRadius() > mTwoBall.getRadius())
        {
            // 大球覆盖小球
            mPaint.setColor(mTwoBall.getColor());
            canvas.drawCircle(mTwoBall.getCenterX(), mCenterY, mTwoBall.getRadius(), mPaint);
            mPaint.setColor(mOneBall.getColor());
            canvas.drawCircle(mOneBall.getCenterX(), mCenterY, mOneBall.getRadius(), mPaint);
        }
        else
        {
            // 大球覆盖小球
            mPaint.setColor(mOneBall.getColor());
            canvas.drawCircle(mOneBall.getCenterX(), mCenterY, mOneBall.getRadius(), mPaint);
            mPaint.setColor(mTwoBall.getColor());
            canvas.drawCircle(mTwoBall.getCenterX(), mCenterY, mTwoBall.getRadius(), mPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is integer division before the float conversion, so a width of 101 gives a center
        // of 50.0.
        mCenterX = w / 2;
        mCenterY = h / 2;
        // Both balls sit at the center until the first animation frame moves them.
        mOneBall.setCenterX(mCenterX);
        mTwoBall.setCenterX(mCenterX);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility passed here can belong to an ancestor, but startBallAnimation rechecks
        // this view's own visibility before starting.
        if (visibility == View.GONE || visibility == View.INVISIBLE)
        {
            stopBallAnimation();
        }
        else
        {
            startBallAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE)
        {
            stopBallAnimation();
        }
        else
        {
            startBallAnimation();
        }
    }

    /**
     * This is ignored once the animation is initialized, because every frame reads maxRadius and
     * mCenterRadius. The midpoint is recomputed so the quarter-boundary size stays between the two
     * radii.
     */
    public void setMaxRadius(float maxRadius)
    {
        if (mBallAnimation != null && !mBallAnimation.isInitialized())
        {
            this.maxRadius = maxRadius;
            mCenterRadius = (this.maxRadius + this.minRadius) * 0.5f;
        }
    }

    public void setMinRadius(float minRadius)
    {
        if (mBallAnimation != null && !mBallAnimation.isInitialized())
        {
            this.minRadius = minRadius;
            mCenterRadius = (this.maxRadius + this.minRadius) * 0.5f;
        }
    }

    public void setOneBallColor(int color)
    {
        if (mBallAnimation != null && !mBallAnimation.isInitialized())
        {
            // Like the other gated setters, a color set during a run is dropped rather than
            // queued.
            mOneBall.setColor(color);
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        // A call with the current value does nothing, so neither super nor start or stop runs.
        if (getVisibility() != visibility)
        {
            super.setVisibility(visibility);
            if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                stopBallAnimation();
            }
            else
            {
                startBallAnimation();
            }
        }
    }

    public void setmDistance(int mDistance)
    {
        // The value is in pixels, and at each extreme of the motion it is the offset of a ball
        // from the center.
        if (mBallAnimation != null && !mBallAnimation.isInitialized())
        {
            this.mDistance = mDistance;
        }
    }

    /**
     * Unlike the other setters, this one applies even to a running animation. The value is also
     * stored so that a recreated animation gets it.
     */
    public void setmDuration(long duration)
    {
        this.mDuration = duration;
        if (mBallAnimation != null)
            mBallAnimation.setDuration(duration);
    }

    public void setmTwoBallColor(int color)
    {
        if (mBallAnimation != null && !mBallAnimation.isInitialized())
        {
            mTwoBall.setColor(color);
        }
    }

    public void startBallAnimation()
    {
        // Only this view's own visibility counts here, whatever value the calling callback
        // received.
        if (getVisibility() != VISIBLE)
            return;
        if (mBallAnimation == null)
        {
            mBallAnimation = new BallAnimation();
        }
        // This keeps a second start call from restarting the cycle midway.
        if (mBallAnimation.isInitialized())
            return;
        mBallAnimation.setDuration(mDuration);
        mBallAnimation.start();
        // Requests the first onDraw so that the frame loop begins.
        invalidate();
    }

    public void stopBallAnimation()
    {
        if (mBallAnimation != null)
        {
            // The animation object is kept rather than cleared, so a later startBallAnimation
            // reuses it.
            mBallAnimation.cancel();
            mBallAnimation.reset();
        }
    }

    /**
     * As an inner class it reads the outer radius, distance and center fields live on every frame.
     */
    private class BallAnimation extends ProgressAnimation
    {

        @Override
        protected void applyTransformation(float interpolatedTime)
        {
            // If interpolatedTime falls outside 0 to 1, no branch matches, so both radii stay 0
            // and nothing is visible.
            float distanceOneBall = -1;
            float distanceTwoBall = 1;
            float radiusOneBall = 0;
            float radiusTwoBall = 0;
            // The cycle is split into four quarters, each rescaled to a fraction from 0 to 1. For
            // example, at 0.1 the fraction is 0.4, so with radii 7, 3 and midpoint 5, ball one has
            // radius 5.8 and offset -0.6.
            if (interpolatedTime < 0.25)
            {
                float fraction = interpolatedTime * 4;
                radiusOneBall = evaluate(fraction, mCenterRadius, maxRadius);// 第一个球半径增加
                radiusTwoBall = evaluate(fraction, mCenterRadius, minRadius);// 第二个球半径减小
                distanceOneBall = evaluate(fraction, -1, 0);// 第一个球向右移动
                distanceTwoBall = evaluate(fraction, 1, 0);// 第二个球向左移动
            }

            // Ball one crosses to +1 while larger, so onDraw puts it on top during the crossing.
            if (interpolatedTime >= 0.25 && interpolatedTime < 0.5)
            {
                float fraction = (interpolatedTime - 0.25f) * 4;
                radiusOneBall = evaluate(fraction, maxRadius, mCenterRadius);// 第一个球半径减小
                radiusTwoBall = evaluate(fraction, minRadius, mCenterRadius);// 第二个球半径增加
                distanceOneBall = evaluate(fraction, 0, 1);// 第一个球向右移动
                distanceTwoBall = evaluate(fraction, 0, -1);// 第二个球向左移动
            }

            // The third and fourth quarters mirror the first two with the roles swapped, so ball
            // two grows while it crosses back.
            if (interpolatedTime >= 0.5 && interpolatedTime < 0.75)
            {
                float fraction = (interpolatedTime - 0.5f) * 4;
                radiusOneBall = evaluate(fraction, mCenterRadius, minRadius);// 第一个球半径减小
                radiusTwoBall = evaluate(fraction, mCenterRadius, maxRadius);// 第二个球半径增加
                distanceOneBall = evaluate(fraction, 1, 0);// 第一个球向左移动
                distanceTwoBall = evaluate(fraction, -1, 0);// 第二个球向右移动
            }

            // This branch is inclusive at 1, where ball one is back at -1 with the midpoint
            // radius, matching time 0 so the restart is seamless.
            if (interpolatedTime >= 0.75 && interpolatedTime <= 1)
            {
                float fraction = (interpolatedTime - 0.75f) * 4;
                radiusOneBall = evaluate(fraction, minRadius, mCenterRadius);// 第一个球半径增加
                radiusTwoBall = evaluate(fraction, maxRadius, mCenterRadius);// 第二个球半径减小
                distanceOneBall = evaluate(fraction, 0, -1);// 第一个球向左移动
                distanceTwoBall = evaluate(fraction, 0, 1);// 第二个球向右移动
            }

            // For example, with a center of 100, mDistance 30 and offset -0.6, the center of ball
            // one is 82.
            float centerOne = mCenterX + mDistance * distanceOneBall;
            float centerTwo = mCenterX + mDistance * distanceTwoBall;
            mOneBall.setCenterX(centerOne);
            mOneBall.setRadius(radiusOneBall);
            mTwoBall.setCenterX(centerTwo);
            mTwoBall.setRadius(radiusTwoBall);
            // Schedules the redraw for the next display frame instead of drawing immediately.
            ViewCompat.postInvalidateOnAnimation(BallProgressBar.this);
        }

        @Override
        public void initialize()
        {
            // These settings are applied before super.initialize(). The decelerating curve
            // 1-(1-t)^2 reaches 0.75 at half the duration, so the last quarter takes half of each
            // cycle.
            this.setRepeatMode(Animation.RESTART);
            this.setRepeatCount(Animation.INFINITE);
            this.setInterpolator(new DecelerateInterpolator());
            super.initialize();
        }
    }

    /**
     * 线性插值
     */
    public float evaluate(float fraction, float from, float to)
    {
        // The fraction is not clamped, so values outside 0 to 1 extrapolate; for example,
        // evaluate(0.5, 10, 20) gives 15.
        return from + fraction * (to - from);
    }

    /**
     * A plain mutable holder: the animation writes the position and radius, the setters write the
     * color, and onDraw reads all three.
     */
    public class Ball
    {
        private float mCenterX;
        private float mRadius;
        private int mColor;

        public float getCenterX()
        {
            return mCenterX;
        }

        public int getColor()
        {
            return mColor;
        }

        public float getRadius()
        {
            return mRadius;
        }

        public void setCenterX(float centerX)
        {
            mCenterX = centerX;
        }

        public void setColor(int color)
        {
            mColor = color;
        }

        public void setRadius(float radius)
        {
            mRadius = radius;
        }

    }
}
