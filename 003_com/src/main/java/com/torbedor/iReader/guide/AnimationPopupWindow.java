/*
 * A full-screen guide popup that can start a frame animation on one ImageView inside its content
 * view each time it is shown. Every show method calls the base show first and then
 * startFrameAnimation, which acts only when enableAnimation(true) has set animationArmed. Callers
 * must call setAnimationViewId and enableAnimation before showing, and that view's background must
 * be an AnimationDrawable.
 */
package com.torbedor.iReader.guide;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class AnimationPopupWindow extends BasePopupWindow {

    /**
     * The content view passed to the constructor; the animated view is looked up inside it.
     */
    private View anchorView;
    /**
     * Stays 0 until setAnimationViewId is called, and is read only when the popup is shown.
     */
    private int animationViewId;

    public int animationDelay;

    public AnimationPopupWindow(View contentView) {
        super(contentView);
        this.anchorView = contentView;
    }

    /**
     * The start is posted to the image view's message queue, so the animation begins after the
     * current show call has returned rather than inside it.
     */
    private void startFrameAnimation() {
        if (animationArmed) {
            ImageView next = (ImageView) anchorView.findViewById(animationViewId);
            final AnimationDrawable animationDrawable = (AnimationDrawable)
                    next.getBackground();
            next.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        }
    }

    @Override
    public void setTouchInterceptor(View.OnTouchListener touchInterceptor) {
        super.setTouchInterceptor(touchInterceptor);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Any exception from showing or from starting the animation is printed and swallowed. The
        // two showAsDropDown variants do not catch, so their exceptions reach the caller.
        try {
            super.showAtLocation(parent, gravity, x, y);
            startFrameAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        startFrameAnimation();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        startFrameAnimation();
    }

    @Override
    public void dismiss() {
        // Catches every Throwable, so dismissing a window that can no longer be removed does not
        // crash the caller.
        try {
            super.dismiss();
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    public void setAnimationViewId(int animationViewId) {
        this.animationViewId = animationViewId;
    }

    public AnimationPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        this.anchorView = contentView;
    }

    public AnimationPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.anchorView = contentView;
    }

}
