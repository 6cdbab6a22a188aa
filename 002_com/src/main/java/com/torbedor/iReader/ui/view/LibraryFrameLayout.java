/*
 * Scrolls the second child vertically with a 200 ms animation, either to its top or to a given
 * offset, and shows a shadow view only while the target is not the top. One animator and the
 * direction of its latest run decide what a new call does. A call toward the same end leaves a
 * running animation alone. A call toward the other end cancels it and starts afresh from the
 * current scroll position.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dj.qinxian.R;

public class LibraryFrameLayout extends FrameLayout {

    private ValueAnimator scrollAnimator;
    /**
     * Direction of the latest animation: true means toward 0.
     */
    private boolean lastScrollToTop = true;

    private static final int ANIMATION_DURATION = 200;

    public LibraryFrameLayout(Context context) {
        super(context);
    }

    public LibraryFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isSecondChildAtTop() {
        if (getChildCount() < 2) {
            return false;
        }
        // Fewer than two children counts as not at top.
        return getChildAt(1).getScrollY() == 0;
    }

    public void animateScrollTo(int y) {
        if (getChildCount() < 2) {
            return;
        }
        final View view = getChildAt(1);
        if (view == null) {
            return;
        }
        // The shadow is looked up in this layout's tree on every call and its visibility is set
        // with no check, so a view with this id must be present.
        final View shadow = findViewById(R.id.view_shadow);
        if (y == 0) {
            shadow.setVisibility(View.GONE);
            if (view.getScrollY() != 0) {
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    if (lastScrollToTop) {
                        return;
                    } else {
                        scrollAnimator.cancel();
                    }
                }
                lastScrollToTop = true;
                scrollAnimator = ValueAnimator.ofInt(view.getScrollY(), 0);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int scrollY = (int) animation.getAnimatedValue();
                        view.scrollTo(0, scrollY);
                    }
                });
                scrollAnimator.setDuration(ANIMATION_DURATION);
                scrollAnimator.start();
            }
        } else {
            shadow.setVisibility(View.VISIBLE);
            // Only starts from the top: a child already scrolled elsewhere stays put, e.g. a call
            // with 200 while at 30 does nothing.
            if (view.getScrollY() == 0) {
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    if (lastScrollToTop) {
                        scrollAnimator.cancel();
                    } else {
                        return;
                    }
                }
                lastScrollToTop = false;
                scrollAnimator = ValueAnimator.ofInt(view.getScrollY(), y);
                scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int scrollY = (int) animation.getAnimatedValue();
                        view.scrollTo(0, scrollY);
                    }
                });
                scrollAnimator.setDuration(ANIMATION_DURATION);
                scrollAnimator.start();
            }
        }
    }

}
