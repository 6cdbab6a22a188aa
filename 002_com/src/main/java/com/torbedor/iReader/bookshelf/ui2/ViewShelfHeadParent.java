/*
 * Frame layout that holds the shelf grid and keeps a vertical scroll position for a sign header,
 * which it can animate. Its static sizes are read once from resources when the class loads. init
 * must be called with an ActivityBase context before use, and setGridView must be called before
 * anything reaches setGridEnabled. animateScrollTo stops any running ScrollAnimator and posts a
 * new one that steps scrollTo on this view's handler over 190 ms.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

public class ViewShelfHeadParent extends FrameLayout implements OnThemeChangedListener {
    /**
     * These sizes come from APP resources at class load time, so APP must be ready before this
     * class is first used.
     */
    public static int signLayoutHeight = APP.getResources().getDimensionPixelSize(R.dimen.sign_layout_height);
    public static int defaultTopPadding = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding);
    public static int titleBarHeight = APP.getResources().getDimensionPixelOffset(R.dimen.bookshelf_titlebar_height);
    /**
     * STATE_HIDING and STATE_HIDDEN share the value 4, and STATE_SHOWN and STATE_READY share 1, so
     * comparing values cannot tell the states in each pair apart.
     */
    private static final int STATE_HIDING = 4;
    private static final int STATE_NONE = 0;
    public static final int STATE_READY = 1;
    private static final int STATE_HIDDEN = 4;
    private static final int STATE_SHOWN = 1;
    private static final float DRAG_RATIO = 1.6F;
    /**
     * Touch phase: showHeader sets it to STATE_HIDING and resetTouch returns it to STATE_NONE.
     */
    private int touchState = 0;
    private int headerState;


    private ViewGridBookShelf gridView;
    private RecyclerViewBookSelf bookRecyclerView;

    private float startMotionY;
    private float lastMotionY;


    private ScrollAnimator scrollAnimator;
    /**
     * Start position for the next animateScrollTo. showHeader writes it, and animators update it
     * with each frame's currentScroll.
     */
    private int scrollPosition;
    boolean allowScroll = true;
    private int maxHeaderDistance;
    private VelocityTracker velocityTracker;

    private float scrollOffset;


    private ActivityBase activity;
    private final Handler handler = new Handler();

    private float initialMotionY;

    private int touchSlop;

    private boolean isExpanded = false;

    private float flingVelocity = 0;

    private boolean isTouchEnabled = true;

    private float pendingScroll = 0;


    @Override
    public void scrollTo(int x, int y) {

    }

    @Override
    public void onThemeChanged(boolean changeMorenPic) {

    }

    public ViewShelfHeadParent(@NonNull Context context) {
        this(context, null);
    }

    public ViewShelfHeadParent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recycles the velocity tracker and nulls it, so a later gesture has to obtain a new one.
     */
    private void resetTouch(boolean setGridEnable) {
        touchState = STATE_NONE;
        if (velocityTracker != null) {
            velocityTracker.recycle();//回对象池
        }
        velocityTracker = null;
    }

    public final int getSignLayoutHeight() {
        return signLayoutHeight;
    }


    public void setBookRecyclerView(RecyclerViewBookSelf bookRecyclerView) {
        this.bookRecyclerView = bookRecyclerView;
    }

    /**
     * Marks the header as expanded and scrolled up by its height, and turns off allowScroll. For
     * example, a signLayoutHeight of 120px sets scrollPosition to -120.
     */
    public void showHeader() {
        isExpanded = true;
        allowScroll = false;
        touchState = STATE_HIDING;
        headerState = STATE_HIDDEN;
        scrollTo(0, -signLayoutHeight);
        scrollPosition = -signLayoutHeight;
    }

    public void setGridView(ViewGridBookShelf viewGrid) {
        this.gridView = viewGrid;
    }

    /**
     * Dereferences gridView, so setGridView must be called first or this throws
     * NullPointerException.
     */
    public void setGridEnabled(boolean enabled) {
        gridView.setTouchEnabled(enabled);
    }

    /**
     * The context must be an ActivityBase or the cast throws ClassCastException; maxHeaderDistance
     * is 600dp converted to pixels.
     */
    public void init(Context context) {
        activity = (ActivityBase) context;
        maxHeaderDistance = Util.dipToPixel2(context, 600);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerState = STATE_SHOWN;
    }

    public final void animateScrollTo(int targetY) {
        if (scrollAnimator != null) {
            scrollAnimator.stop();
        }
        // When the position already equals the target, nothing is posted, and the previous
        // animator has already been stopped.
        if (scrollPosition != targetY) {
            scrollAnimator = new ScrollAnimator(handler, scrollPosition, targetY);
            handler.post(scrollAnimator);
        }
    }

    public void refreshHeader() {

    }

    /**
     * One animation pass from startPos to targetPos, driven by reposting itself to the host
     * handler. stop both clears the running flag and removes any queued run.
     */
    final class ScrollAnimator implements Runnable {

        private boolean isRunning = true;
        /**
         * A startTime of -1 marks the first frame, which only records the clock and scrolls
         * nothing.
         */
        private long startTime = -1, ANIM_DURATION_MS = 190;
        private final int startPos, targetPos;
        private int currentScroll = -1;
        private final Handler hostHandler;
        private final Interpolator interpolator;

        public ScrollAnimator(Handler hostHandler, int startPos, int targetPos) {
            this.hostHandler = hostHandler;
            this.startPos = startPos;
            this.targetPos = targetPos;
            interpolator = AnimationUtils.loadInterpolator(getContext(), R.anim.interpolator_decelerate);
        }

        public void stop() {
            isRunning = false;
            hostHandler.removeCallbacks(this);
        }

        @Override
        public void run() {

            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time scaled to the range 0 to 1000 and clamped. For example, 95 ms out
                // of 190 gives 500.
                long normalTime = (System.currentTimeMillis() - startTime) * 1000 / ANIM_DURATION_MS;
                normalTime = Math.min(normalTime, 1000);
                normalTime = Math.max(normalTime, 0);
                // Offset is the interpolated share of the distance. Going from 0 to -120 at
                // fraction f gives offset round(120*f) and a scroll of -offset.
                int offset = Math.round((startPos - targetPos) * interpolator.getInterpolation(normalTime / 1000f));
                currentScroll = startPos - offset;
                scrollPosition = currentScroll;
                scrollTo(0, currentScroll);
            }

            // Reposts itself each frame until stopped or until the computed scroll equals
            // targetPos.
            if (isRunning && (targetPos != currentScroll)) {
                hostHandler.post(this);
            } else {
                // When finished, a target of 0 turns off grid touches, and a view scroll of 0 also
                // resets the touch state.
                if (targetPos == 0) {
                    setGridEnabled(false);
                }
                if (getScrollY() == 0)
                    resetTouch(true);
            }
        }
    }


    public interface OnOffsetChangedListener {
        void onOffsetChanged(float offset);
    }
}
