/*
 * Frame layout around the book shelf that keeps its own vertical offset in currentScrollY. It
 * animates that offset with SmoothScroller, a Runnable that re-posts itself on the view's Handler
 * until it reaches the target. The head layout, grid and recycler view are supplied by setters.
 * init must run with an ActivityBase context to set the maximum drag distance, the touch slop and
 * the ready state. collapseHead jumps straight to -signLayoutHeight and disables dragging, while
 * setHeadHidden switches the head's visibility and enabled flag.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

/**
 * 书架主布局
 *
 */
public class ViewShelfHeadParent extends FrameLayout implements OnThemeChangedListener {

    public static final int STATE_VISIBLE = 1;

    private static final int STATE_NONE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_COLLAPSED = 4;
    private static final int STATE_HIDDEN = 4;

    private static final float SCROLL_RATIO = 1.6f;

    /**
     * 事件动画中
     */
    private boolean animating = false;

    /**
     * 拖拽状态
     */
    private int touchState = 0;


    private ViewHeadLayout headLayout;

    private float initialY;

    private final Handler handler = new Handler();
    /**
     * Only one SmoothScroller runs at a time, because smoothScrollTo stops the previous one before
     * posting a new one.
     */
    final class SmoothScroller implements Runnable {

        static final int DURATION_MS = 190;

        private final Handler handler;
        private final Interpolator interpolator;
        private final int startY;
        private final int endY;
        private boolean running = true;
        private long startTime = -1;
        private int currentY = -1;

        public SmoothScroller(Handler handler, int currY, int y) {
            this.handler = handler;
            startY = currY;
            endY = y;
            interpolator = AnimationUtils.loadInterpolator(getContext(), R.anim.interpolator_decelerate);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        /**
         * The first run only records the start time. Later runs map elapsed time to progress in
         * thousandths, clamped to 0..1000. Example: with startY 0, endY -120 and 95 ms elapsed,
         * progress is 95*1000/190 = 500, so delta is round(120 * f(0.5)) and currentY is 0 minus
         * that delta. From 190 ms on, progress stays at 1000.
         */
        @Override
        public void run() {
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long normalTime = (System.currentTimeMillis() - startTime) * 1000 / DURATION_MS;
                normalTime = Math.max(Math.min(normalTime, 1000), 0);
                int delta = Math.round((startY - endY) * interpolator.getInterpolation(normalTime / 1000f));
                currentY = startY - delta;
                // Storing each frame in currentScrollY lets a later smoothScrollTo start from the
                // animated position.
                currentScrollY = currentY;
                ViewShelfHeadParent.this.scrollTo(0, currentY);
            }

            // If we're not finished yet, post ourselves as another event
            if (running && endY != currentY) {
                // Re-posts until currentY equals endY, which needs the interpolator to return 1 at
                // full progress. stop() clears running and removes the pending post.
                handler.post(this);
            } else {
                // At the end, a target of 0 turns grid touch off, and a getScrollY of 0 clears the
                // drag state.
                if (endY == 0) {
                    setGridEnabled(false);
                }
                if (getScrollY() == 0) {
                    resetDrag(true);
                }
            }
        }
    }

    private float downY;
    private float lastY;
    /**
     * 拉伸的最大距离
     */
    private int maxDistance;
    /**
     * 当前滚动位置
     */
    private int currentScrollY;
    private float dragDistance;

    private int state;

    private OnHeadScrollListener scrollListener;
    private ActivityBase activity;

    /**
     * Read once from the app resources when the class is loaded, and shared by every instance.
     */
    public static int signLayoutHeight = APP.getResources().getDimensionPixelSize(R.dimen.sign_layout_height);
    public static int defaultTopPadding = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
    public static int titleBarHeight = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_titlebar_height);
    private RecyclerViewBookSelf recyclerView;
    private ViewGridBookShelf gridView;

    public void setGridEnabled(boolean enabled) {
        // Requires setGridView to have been called first.
        gridView.setTouchEnabled(enabled);
    }

    /**
     * touch slop
     */
    private int touchSlop;
    /**
     * 滚动速度
     */
    private VelocityTracker velocityTracker;

    public ViewShelfHeadParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewShelfHeadParent(Context context) {
        this(context, null);
    }

    public void onScrollFinished() {
    }


    public void init(Context context) {
        // The cast makes init fail for any context that is not an ActivityBase; 600dp in pixels
        // becomes the maximum drag distance.
        this.activity = (ActivityBase) context;
        this.maxDistance = Util.dipToPixel2(context, 600);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        state = STATE_READY;
    }

    public void setHeadLayout(ViewHeadLayout headLayout) {
        this.headLayout = headLayout;
    }

    public void setGridView(ViewGridBookShelf gridView) {
        this.gridView = gridView;
    }

    public void setScrollListener(OnHeadScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Hiding passes STATE_HIDDEN and disables the head; showing passes 0 and enables it. Both
     * paths update the head's hidden flag, and nothing happens before setHeadLayout.
     */
    public void setHeadHidden(boolean hidden) {
        if (headLayout != null) {
            if (hidden) {
                headLayout.setHeadVisibility(STATE_HIDDEN);
                headLayout.setHeadEnabled(false);
            } else {
                headLayout.setHeadVisibility(0);
                headLayout.setHeadEnabled(true);
            }

            headLayout.setHidden(hidden);
        }
    }

    public void collapseHead() {
        if (headLayout != null) headLayout.collapse();
        animating = true;
        enabled = false;
        touchState = STATE_COLLAPSED;
        state = STATE_COLLAPSED;
        // currentScrollY is set to the same value, so a following smoothScrollTo starts from the
        // collapsed offset.
        scrollTo(0, -ViewShelfHeadParent.signLayoutHeight);
        currentScrollY = -ViewShelfHeadParent.signLayoutHeight;
    }

    private SmoothScroller scroller;

    /**
     * Smoothly scrolls to the given Y position
     */
    public final void smoothScrollTo(int y) {
        if (scroller != null) {
            scroller.stop();
        }
        // No scroller is posted when the view is already at the target, but any running scroller
        // has still been stopped.
        if (currentScrollY != y) {
            scroller = new SmoothScroller(handler, currentScrollY, y);
            handler.post(scroller);
        }
    }

    boolean enabled = true;

    public void setRecyclerView(RecyclerViewBookSelf view) {
        this.recyclerView = view;
    }

    public final int getSignLayoutHeight() {
        return signLayoutHeight;
    }

    private void resetDrag(boolean reset) {
        if (headLayout != null) {
            headLayout.setDragOffset(0);
            headLayout.reset();
        }
        touchState = 0;
        // The tracker is recycled and then nulled, so a second reset does not recycle it again.
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
    }

    public interface OnHeadScrollListener {
        void onScroll(float dy);
    }

    /**
     * Empty override: scrollTo calls, including those from SmoothScroller and collapseHead, leave
     * the view's scroll position unchanged. Only currentScrollY tracks the offset.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    public void onThemeChanged(boolean night) {

    }

    private float lastX = 0;

    private boolean canPull = true;

    private float offsetY = 0;
}
