/*
 * Pins a lone child to the bottom-right of this layout, lifted above the bottom of the activity's
 * content area, and shrinks it and slides it partly past the right edge while scrolling goes on.
 * onLayout hands a lone child to fixOffset, which places it from the measured gap between this
 * group and the content area. setScrolling animates a shared progress from 0 to 1 when scrolling
 * starts, and back to 0 after a delay once it stops. Each frame maps progress to the child's scale
 * and translation.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class FloatViewGroup extends FrameLayout {
    /**
     * Duration of a full run between 0 and 1; partial runs take a proportional share.
     */
    private static final int ANIMATION_TIME = 250;
    private static final float SCROLL_FLOAT = 0.8f;
    private BaseFragment mFragment;
    /**
     * Gap in pixels kept between the child and the bottom of the content area, read from resources
     * when the view is built.
     */
    private int mOffsetBottom = IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.float_view_bottome_offset);
    private int mPicWidth = 0;
    private boolean mIsScrollingState = false;
    /**
     * 0 means the child rests in place and 1 that it is fully shrunk and shifted; both animators
     * and getLeftTime share it.
     */
    private float mProgress = 0;

    private int mOutsideOffset = 0;// 外部来的偏移量
    private int mCurrentOffset = 0;// 当前偏移量
    private ValueAnimator mAnim = null;

    /**
     * Brings progress back to 0 from wherever the last animation left it.
     */
    private Runnable mGoIdleStateRunnable = new Runnable() {

        @Override
        public void run() {

            if (mAnim != null && mAnim.isRunning()) {
                mAnim.cancel();
            }
            if (mAnim == null) {
                mAnim = ValueAnimator.ofFloat(1, 0);
            } else {
                mAnim.setFloatValues(mProgress, 0);
            }
            // Time scales with the distance left, e.g. progress 0.6 returns in 150 ms.
            long time = (long) (ANIMATION_TIME * mProgress);
            mAnim.setDuration(time);
            // Clearing old listeners keeps only one listener writing mProgress when the animator
            // is reused.
            mAnim.removeAllUpdateListeners();
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (float) animation.getAnimatedValue();
                    if (getChildCount() == 1) {
                        // At progress 1, with the default center pivot, a 100 px wide child
                        // shrinks to span 10..90, then moves 50 right and 10 down. It ends at
                        // 60..140, so half of it lies past the right edge of its 100 px slot.
                        getChildAt(0).setTranslationX(
                                mPicWidth * mProgress * (1 - SCROLL_FLOAT) / 2 + mProgress * (mPicWidth * SCROLL_FLOAT / 2));
                        getChildAt(0).setScaleX(1 - mProgress * (1 - SCROLL_FLOAT));
                        getChildAt(0).setScaleY(1 - mProgress * (1 - SCROLL_FLOAT));
                        getChildAt(0).setTranslationY(mPicWidth * mProgress * (1 - SCROLL_FLOAT) / 2);
                    }
                }
            });
            mAnim.start();
        }
    };

    public FloatViewGroup(@NonNull Context context) {
        super(context);
    }

    public FloatViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取到最外层view的偏移量
     *
     * @return 偏移量
     */
    private int getOffsetByContentView() {
        Activity activity;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        } else {
            activity = APP.getCurrActivity();
        }
        // Ends as this group's bottom on screen minus the content view's bottom, e.g. 1900 - 1800
        // = 100 px that the child must be lifted. With no content view it stays at this group's
        // top, and with no activity at 0.
        float offset = 0;
        if (activity != null) {
            // 对应view的大小与const area高度的差值
            View contentView = activity.findViewById(android.R.id.content);

            int[] location = new int[2];
            getLocationOnScreen(location);
            offset = location[1];

            if (contentView != null) {
                contentView.getLocationOnScreen(location);
                offset = offset + getHeight() - location[1] - contentView.getHeight();
            }
        }
        // Subtracting the current translation measures from the untranslated position, so moving
        // the group does not feed back into the offset.
        return (int) (offset - getTranslationY());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A lone child is placed by hand; with none or several children the normal FrameLayout
        // layout applies.
        if (getChildCount() == 1) {
            fixOffset();
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * 手动修正位置到最底部
     */
    public void fixOffset() {
        if (getChildCount() == 1) {
            int offset = mOffsetBottom + getOffsetByContentView();
            View v = getChildAt(0);
            // The animation scales every translation by this width.
            mPicWidth = v.getMeasuredWidth();
            v.layout(getWidth() - mPicWidth, getHeight() - v.getMeasuredHeight() - offset, getWidth(), getHeight() - offset);
            // The outside offset only takes effect here, so setOutsideOffset needs a later layout
            // or fixOffset call.
            mCurrentOffset = mOutsideOffset;
        }
    }

    public BaseFragment getFragment() {
        return mFragment;
    }

    public void setFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * 切换滚动状态，停止滚动后延迟恢复原样
     */
    public void setScrolling(boolean isScrolling) {
        if (getChildCount() == 1) {

            // The state flag filters repeated calls with the same value, so only a change starts
            // or schedules work.
            if (!isScrolling && mIsScrollingState) {
                mIsScrollingState = false;
                removeCallbacks(mGoIdleStateRunnable);
                // The return waits 700 ms; a new scroll within that window removes it before it
                // runs.
                postDelayed(mGoIdleStateRunnable, ANIMATION_TIME + 450);
            } else if (isScrolling && !mIsScrollingState) {
                mIsScrollingState = true;
                removeCallbacks(mGoIdleStateRunnable);
                if (mAnim != null && mAnim.isRunning()) {
                    mAnim.cancel();
                }
                if (mAnim == null) {
                    mAnim = ValueAnimator.ofFloat(0, 1);
                } else {
                    // Already fully out, so there is nothing to animate; the flag is already set,
                    // so a later stop still schedules the return.
                    if (mProgress == 1) {
                        return;
                    }
                    mAnim.setFloatValues(mProgress, 1);
                }
                long time = (long) (ANIMATION_TIME * (1 - mProgress));
                mAnim.setDuration(time);
                mAnim.removeAllUpdateListeners();
                mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mProgress = (float) animation.getAnimatedValue();
                        if (getChildCount() == 1) {
                            getChildAt(0).setTranslationX(
                                    mPicWidth * mProgress * (1 - SCROLL_FLOAT) / 2 + mProgress * (mPicWidth * SCROLL_FLOAT / 2));
                            getChildAt(0).setScaleX(1 - mProgress * (1 - SCROLL_FLOAT));
                            getChildAt(0).setScaleY(1 - mProgress * (1 - SCROLL_FLOAT));
                            getChildAt(0).setTranslationY(mPicWidth * mProgress * (1 - SCROLL_FLOAT) / 2);
                        }
                    }
                });
                mAnim.start();
            }
        }
    }

    /**
     * @return 动画剩余时间
     */
    public long getLeftTime() {
        return (long) ((1 - mProgress) * ANIMATION_TIME);
    }

    /**
     * 外部设置偏移量
     */
    public void setOutsideOffset(int offset) {
        mOutsideOffset = offset;
    }

    @Override
    public void setTranslationY(float translationY) {
        // E.g. mCurrentOffset 40 and a request of 100 apply 60.
        super.setTranslationY(translationY - mCurrentOffset);
    }
}
