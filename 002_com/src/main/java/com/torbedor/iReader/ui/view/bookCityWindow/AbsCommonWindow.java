/*
 * Base for pop-up windows that can slide in and out, leaving layout and animations to subclasses.
 * Every constructor calls the abstract initView. In Java that call runs before a subclass's own
 * field initializers. show and dismiss either start an animation or, when animated is false, call
 * windowListener directly. Animated runs report phases 1 to 4 to the state and visibility
 * listeners through the two animation listeners.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.torbedor.iReader.View.box.NightShadowRelativeLayout;

/**
 * 通用弹窗抽象类
 *
 */
public abstract class AbsCommonWindow extends NightShadowRelativeLayout {
    /**
     * When true, show and dismiss play the subclass animations. CommonWindow sets it to false
     * before closing on a touch outside its area.
     */
    protected boolean animated = true;
    protected WindowStateListener stateListener;
    protected WindowVisibilityListener visibilityListener;
    protected WindowCloseListener closeListener;
    protected WindowListener windowListener;

    public AbsCommonWindow(Context context) {
        super(context);
        initView(context);
    }

    public AbsCommonWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsCommonWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from every constructor before any subclass field gets its declared initial value, so
     * an implementation cannot rely on those initializers.
     */
    protected abstract void initView(Context context);

    protected abstract Animation createEnterAnimation();

    protected abstract Animation createExitAnimation();

    /**
     * The listener is attached before startAnimation so that phase 1 is reported as soon as the
     * animation begins.
     */
    private void startShowAnimation() {
        Animation anim = createEnterAnimation();
        anim.setAnimationListener(showAnimListener);
        startAnimation(anim);
    }

    private void startHideAnimation() {
        Animation anim = createExitAnimation();
        anim.setAnimationListener(hideAnimListener);
        startAnimation(anim);
    }

    public void setStateListener(WindowStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setVisibilityListener(WindowVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * With animation, the dismissal is reported only through phases 3 and 4 of the hide listener,
     * and windowListener.onDismiss is not called. Without animation, onDismiss is called directly
     * and no phase callbacks run.
     */
    public void dismiss() {
        if (animated) {
            startHideAnimation();
        } else if (windowListener != null) {
            windowListener.onDismiss();
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    /**
     * Unlike dismiss, windowListener.onShow runs in both cases. When animated, it runs right after
     * the enter animation starts.
     */
    public void show() {
        if (animated) {
            startShowAnimation();
        }
        if (windowListener != null) {
            windowListener.onShow();
        }
    }

    // 显示动画：开始时通知 1，结束时通知 2
    protected Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (stateListener != null) {
                stateListener.onStateChanged(1);
            }
            if (visibilityListener != null) {
                visibilityListener.onStateChanged(1);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (stateListener != null) {
                stateListener.onStateChanged(2);
            }
            if (visibilityListener != null) {
                visibilityListener.onStateChanged(2);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    // 隐藏动画：开始时通知 3，结束时通知 4
    protected Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (stateListener != null) {
                stateListener.onStateChanged(3);
            }
            if (visibilityListener != null) {
                visibilityListener.onStateChanged(3);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (stateListener != null) {
                stateListener.onStateChanged(4);
            }
            if (visibilityListener != null) {
                visibilityListener.onStateChanged(4);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

}
