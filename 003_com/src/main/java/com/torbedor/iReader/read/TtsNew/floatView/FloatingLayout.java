/*
 * Implements a floating frame that the user can drag and that animates to the nearer left or right
 * edge when released. onInterceptTouchEvent takes a gesture from the children only after it moves
 * past the touch slop and lasts beyond the 200 ms tap window. onTouchEvent then moves the view and
 * snaps it on release. moveToEdge keeps the target Y between minTop and a bottom limit built from
 * the shared static spacing fields, lets the snap helper adjust it, and hands it to
 * PositionAnimator, which steps on the main looper. Configuration changes save Y in landscape and
 * re-snap on a posted message. Many FloatView callbacks are empty here.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.widget.floatingview.FloatingSnapHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatingLayout extends FrameLayout implements FloatView {
    private static final int CLICK_TIME_MS = 200;
    /**
     * Besides sizing, this is the starting value of bottomSpace.
     */
    public static final int DEFAULT_WIDTH = Util.dipToPixel2(140);
    public static final int EXPANDED_WIDTH = Util.dipToPixel2(182);
    public static final int EDGE_MARGIN = Util.dipToPixel2(12);
    /**
     * Static and mutable, so every instance shares it; moveToEdge never places the view above this
     * Y.
     */
    public static int minTop = Util.dipToPixel2(96);
    /**
     * Combined with extraHeight by getBottomSpace to give the gap kept above the parent's bottom
     * edge.
     */
    public static int bottomSpace = DEFAULT_WIDTH;
    public static int extraHeight = 0;
    /**
     * Read once when the class loads, from the application context.
     */
    private static final int touchSlop = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();

    /**
     * Extra lift applied only on the right edge, both in moveToEdge and in createLayoutParams.
     */
    public static int leftRightDifference = 0;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; dragTo measures finger travel from
     * here.
     */
    private final Point touchDownPoint = new Point();
    private final Point touchMovePoint = new Point();
    /**
     * Last result of isNearestLeft2, reused by onConfigurationChanged to pick the edge.
     */
    private boolean nearLeft = true;
    private float touchStartX;
    private float touchStartY;
    private long touchDownTime;
    private FloatingSnapHelper snapHelper;

    /**
     * Zero means nothing is saved, so a saved Y of exactly 0 is never restored.
     */
    private float savedY;
    /**
     * Largest X and Y that keep the view inside its parent; set by updateBounds, 0 until then.
     */
    private int maxLeft;
    private int maxTop;

    /**
     * Toggled by setExpanded; when false, touches are still consumed but the view neither moves
     * nor snaps.
     */
    protected boolean draggable = true;
    protected View contentView;
    protected PositionAnimator positionAnimator = new PositionAnimator();

    public FloatingLayout(Context context) {
        this(context, null);
    }

    public FloatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The snap helper exists from construction, so the null checks elsewhere only guard the
        // field.
        this.ensureSnapHelper();
    }

    /**
     * Adds the finger's travel since touch-down to the view's position at touch-down: start X 100,
     * down at raw X 300, now at raw X 350, gives X 150.
     */
    private void dragTo(MotionEvent event) {
        float newX = this.touchStartX + event.getRawX() - this.touchDownPoint.x;
        float newY = this.touchStartY + event.getRawY() - this.touchDownPoint.y;
        setX(newX);
        // Y is kept within 0..maxTop, while X is not clamped and is corrected by the edge snap on
        // release.
        setY(Math.min(newY < 0 ? 0 : newY, this.maxTop));
    }

    /**
     * Only landscape positions are remembered. moveToEdge restores them on a later call made with
     * fromOrientation false.
     */
    private void saveYIfLandscape(boolean isLandscape) {
        if (isLandscape) {
            this.savedY = getY();
        }
    }

    private void translateBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    // Moves the view a growing fraction of the remaining distance each frame for about 400 ms.
    protected class PositionAnimator implements Runnable {
        /**
         * Bound to the main looper, so each step runs on the UI thread and cancel removes pending
         * steps.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long startTime;
        private float targetX;
        private float targetY;

        private void cancel() {
            this.handler.removeCallbacks(this);
        }

        /**
         * Records the start time that run uses to compute elapsed progress.
         */
        void start(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.startTime = System.currentTimeMillis();
            this.handler.post(this);
        }

        @Override
        public void run() {
            // A detached view stops the loop without reposting.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            final int animDuration = 400;
            // Each frame moves the view a fraction of the remaining distance equal to elapsed time
            // over 400 ms. From X 100 to target 0, a frame at 100 ms moves 25 px. Any frame at 400
            // ms or later has progress 1 and lands exactly on the target, ending the loop.
            float progress = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) animDuration);
            float diffX = (this.targetX - FloatingLayout.this.getX()) * progress;
            float diffY = (this.targetY - FloatingLayout.this.getY()) * progress;
            translateBy(diffX, diffY);
            if (progress < 1f) {
                this.handler.post(this);
            }
        }
    }

    /**
     * A touch younger than 200 ms counts as a tap, whatever the distance moved.
     */
    private boolean isClick() {
        return System.currentTimeMillis() - touchDownTime < CLICK_TIME_MS;
    }

    /**
     * For example, extraHeight 0 and bottomSpace 140 dp give a 140 dp gap.
     */
    public static int getBottomSpace() {
        return extraHeight + bottomSpace;
    }

    private void clearSavedY() {
        this.savedY = 0;
    }

    private void recordTouchDown(MotionEvent event) {
        touchStartX = getX();
        touchStartY = getY();
        touchDownPoint.set((int) event.getRawX(), (int) event.getRawY());
        touchDownTime = System.currentTimeMillis();
    }

    private void ensureSnapHelper() {
        if (snapHelper == null) {
            snapHelper = new FloatingSnapHelper(this);
        }
    }

    /**
     * fromOrientation true keeps the current Y. false restores a saved landscape Y once and clears
     * it, so it is used only a single time.
     */
    public void moveToEdge(boolean moveLeft, boolean fromOrientation) {
        // Left edge X is EDGE_MARGIN; right edge X is maxLeft minus EDGE_MARGIN.
        float targetX = moveLeft ? EDGE_MARGIN : this.maxLeft - EDGE_MARGIN;
        float targetY = getY();
        if (!fromOrientation && savedY != 0) {
            targetY = savedY;
            clearSavedY();
        }
        // Example: maxTop 1800 and bottom space 140 give a limit of 1660; on the right with
        // leftRightDifference 50 it becomes 1610.
        float edgeY = this.maxTop - getBottomSpace();
        if (!moveLeft) {
            edgeY -= leftRightDifference;
        }
        // The upper clamp is applied last, so if edgeY is below minTop the result is edgeY.
        targetY = Math.min(Math.max(minTop, targetY), edgeY);
        if (snapHelper != null && snapHelper.isEnabled()) {
            snapHelper.prepare();
            // The helper may replace the clamped Y, using the Y the view had at touch-down.
            targetY = snapHelper.adjustTargetY(moveLeft, touchStartY, targetY);
        }
        this.positionAnimator.start(targetX, targetY);
    }

    public boolean isSnapping() {
        return snapHelper != null && snapHelper.isSnapping();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Start point, fresh parent bounds, then cancel, so a running snap stops and the
                // drag starts from where the view now stands.
                recordTouchDown(event);
                updateBounds();
                positionAnimator.cancel();
                // Returning false lets the down reach the children, so taps still work on them.
                return false;
            case MotionEvent.ACTION_MOVE:
                touchMovePoint.set((int) event.getRawX(), (int) event.getRawY());
                // Take over the gesture once it has moved past the touch slop and is no longer a tap.
                return Util.calculateA2B(touchDownPoint, touchMovePoint) > touchSlop && !isClick();
            // A release before interception stays with the children.
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggable) {
                    dragTo(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared first so a release snaps from the dragged position rather than a saved
                // landscape Y.
                clearSavedY();
                if (draggable) {
                    snapToNearestEdge();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, including when the view is not draggable.
        return true;
    }

    /**
     * With no parent, the previous maxLeft and maxTop are kept.
     */
    protected void updateBounds() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            this.maxLeft = parent.getWidth() - getWidth();
            this.maxTop = parent.getHeight() - getHeight();
        }
        if (snapHelper != null && snapHelper.isEnabled()) {
            // The helper's lower bound subtracts the navigation bar height and bottomSpace,
            // without extraHeight.
            snapHelper.setVerticalRange(minTop, maxTop - Util.getNavigationBarHeight(getContext()) - bottomSpace);
        }
    }

    protected boolean isNearestLeft2() {
        // A maxLeft of 0 means bounds were never measured. It is also 0 when the view is as wide
        // as its parent. Either way the view stands where its left gravity puts it.
        if (this.maxLeft == 0) {
            updateBounds();
        }
        // Example: maxLeft 900 gives a center of 450, so X 500 snaps right and X 400 snaps left.
        int horizontalCenter = this.maxLeft / 2;
        this.nearLeft = this.maxLeft <= 0 || getX() < horizontalCenter;
        return this.nearLeft;
    }

    public void snapToNearestEdge() {
        final boolean toLeft = isNearestLeft2();
        moveToEdge(toLeft, false);
    }

    @Override
    public void setExpanded(boolean expanded) {
        draggable = expanded;
    }

    protected View getContentView() {
        return contentView;
    }

    public void setIgnoredViews(final List<WeakReference<View>> views) {
        if (snapHelper != null) {
            // The list reaches the snap helper 200 ms later on the handler PluginRely returns.
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    snapHelper.setIgnoredViews(views);
                }
            }, 200);
        }
    }


    /**
     * Wrap-content params pinned to the bottom left, with a 12 dp left margin and the bottom gap
     * as bottom margin. The right branch adds leftRightDifference. With no parent, maxLeft stays 0
     * and the left branch is taken.
     */
    protected LayoutParams createLayoutParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "初始化时，底部边界高度是：" + getBottomSpace() + ", isNearestLeft():" + isNearestLeft2() + ", LEFT_RIGHT_DIFFERENCE:" + leftRightDifference);
        }

        if (isNearestLeft2()) {
            params.setMargins(Util.dipToPixel2(12),
                    params.topMargin, params.rightMargin, getBottomSpace());
        } else {
            params.setMargins(Util.dipToPixel2(12),
                    params.topMargin, params.rightMargin, getBottomSpace() + leftRightDifference);
        }
        return params;
    }


    public void resetPosition() {
        // Cancelled now, but bounds are read on a posted message so the parent's current size is
        // used.
        positionAnimator.cancel();
        post(new Runnable() {
            @Override
            public void run() {
                updateBounds();
                snapToNearestEdge();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A detached view has no bounds to fit.
        if (getParent() == null) {
            return;
        }
        final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Y is captured now, before the new configuration's layout moves the view.
        saveYIfLandscape(isLandscape);
        ((ViewGroup) getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on a message posted to the parent, so bounds are read after this callback
                // returns, not inside it.
                updateBounds();
                moveToEdge(nearLeft, isLandscape);
            }
        });
    }

    @Override
    public void stop() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void pause() {
    }

    @Override
    public View getView() {
        return FloatFragmentUtils.getFloatView(this);
    }

    @Override
    public boolean isPlaying() {
        // Reported as playing regardless of state.
        return true;
    }

    @Override
    public void bindFragment(BaseFragment fragment) {
        FloatFragmentUtils.attachToFragment(this, fragment);
    }

    @Override
    public void setBookState(BookPlaybackState bookState) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void resume() {
    }


    @Override
    public void setFloatAlpha(float alpha) {

    }

    @Override
    public void onRelease() {
    }
}
