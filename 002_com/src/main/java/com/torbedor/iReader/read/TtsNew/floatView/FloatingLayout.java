/*
 * Provides a floating box that the user drags over its parent and that slides to the nearer side
 * edge when released. It stays vertically between MIN_TOP and a bottom band kept clear by
 * getEdgeOffset. Touches pass through to children until a press has moved past the touch slop and
 * lasted at least TAP_TIMEOUT; after that, onTouchEvent moves the view with the finger and, if
 * dragging is allowed, snaps it on release. updateBounds derives the limits from the parent's
 * size, and the inner Scroller animates the snap on the main thread. An active FloatingViewHelper
 * receives the usable vertical range and may change the final Y.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.widget.floatingview.FloatingViewHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class FloatingLayout extends FrameLayout implements FloatingView {


    /**
     * 快速点击的判定时长
     */
    private static final int TAP_TIMEOUT = 200;
    /**
     * Sizes are converted from dp once, when the class loads.
     */
    public static final int DEFAULT_WIDTH = Util.dipToPixel2(140);
    public static final int DEFAULT_HEIGHT = Util.dipToPixel2(182);
    public static final int EDGE_MARGIN = Util.dipToPixel2(12);
    /**
     * Smallest Y a snap will leave the view at. The value is static and writable, so changing it
     * affects every instance.
     */
    public static int MIN_TOP = Util.dipToPixel2(96);


    /**
     * These offsets are static and writable, so a change applies to every FloatingLayout.
     * getEdgeOffset adds edgeWidth and baseOffset to form the band above the parent's bottom that
     * snapping keeps clear.
     */
    public static int edgeWidth = DEFAULT_WIDTH; //FLoatingView 在底部停靠时，留出的底部高度
    public static int baseOffset = 0; //底部导航高度
    public static int sideOffset = 0; //左右差值


    /**
     * Read once from the application context, so it does not follow the view's own context.
     */
    private static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();

    /**
     * Raw screen coordinates of the press. movePoint is reused for each move event to avoid
     * allocations.
     */
    private final Point downPoint = new Point();
    private final Point movePoint = new Point();
    private float startX; //按下时 view X的高度
    private float touchStartY;  //按下时 view Y 的高度
    private long touchDownTime; //点击时候的时间
    /**
     * Y from before a switch to landscape, restored on the way back to portrait. A value of 0
     * means nothing is saved, so a view that was truly at Y 0 is not restored.
     */
    private float savedY;
    /**
     * Side picked by the last isNearestLeft2 call. The snap after a configuration change reuses
     * it.
     */
    private boolean nearestLeft = true;
    /**
     * Largest X and Y that keep the view inside the parent. Both stay 0 until updateBounds finds a
     * parent.
     */
    private int maxLeft;
    private int maxTop;
    /**
     * When false, touches are still intercepted and consumed, but the view neither follows the
     * finger nor snaps.
     */
    protected boolean draggable = true;
    private FloatingViewHelper floatingHelper;
    protected View contentView;
    protected Scroller scroller = new Scroller();

    public FloatingLayout(@NonNull Context context) {
        this(context, null);
    }

    public FloatingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureHelper();
    }


    /**
     * Example: baseOffset 100 plus edgeWidth 420 gives 520 px kept clear above the parent's
     * bottom.
     */
    public static int getEdgeOffset() {
        return baseOffset + edgeWidth;
    }

    private void ensureHelper() {
        if (floatingHelper == null) {
            floatingHelper = new FloatingViewHelper(this);
        }
    }

    /**
     * The drag is computed from raw screen coordinates because event coordinates local to this
     * view would shift as the view itself moves.
     */
    private void recordTouchDown(MotionEvent event) {
        this.startX = getX();
        this.touchStartY = getY();
        downPoint.set((int) event.getRawX(), (int) event.getRawY());
        touchDownTime = System.currentTimeMillis();
    }


    /**
     * 是否是快速点击事件
     */
    private boolean isQuickTap() {
        // A press released or moved within 200 ms counts as a quick tap; for example, 150 ms after
        // down still qualifies.
        return System.currentTimeMillis() - touchDownTime < TAP_TIMEOUT;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Y is saved only when entering landscape, before the new layout applies. The snap is
        // posted to the parent so that the new sizes are measured first. Passing landscape as
        // justifyImmediately makes animateToEdge ignore savedY in landscape and restore it when
        // returning to portrait.
        if (getParent() != null) {
            boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            saveYPosition(landscape);
            ((ViewGroup) getParent()).post(new Runnable() {
                @Override
                public void run() {
                    updateBounds();
                    animateToEdge(nearestLeft, landscape);
                }
            });
        }
    }

    /**
     * Relative move used by Scroller frames, each adding part of the remaining gap.
     */
    private void translateBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    private void saveYPosition(boolean forLandscape) {
        if (forLandscape) {
            savedY = getY();
        }
    }

    //---------------------------------拖拽与边界计算-----------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new press refreshes the bounds and stops any running snap, so the slide does not fight
        // the finger.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(ev);
                updateBounds();
                scroller.cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                movePoint.set((int) ev.getRawX(), (int) ev.getRawY());
                // Both conditions must hold. A fast flick under 200 ms, or a long press that
                // barely moves, stays with the children.
                if (Util.calculateA2B(downPoint, movePoint) > TOUCH_SLOP && !isQuickTap()) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing drops any Y saved for rotation, so the next snap keeps the dropped
                // height instead of jumping back to it.
                resetSavedY();
                if (draggable) {
                    snapToEdge();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggable) {
                    dragTo(event);
                }
                break;
            default:
                break;
        }

        // Returns true for every event, so once this view receives a gesture it consumes the rest
        // of it.
        return true;
    }

    private void resetSavedY() {
        savedY = 0;
    }

    public void snapToEdge() {
        animateToEdge(isNearestLeft2(), false);
    }

    /**
     * 移动到合适范围位置
     */
    private void dragTo(MotionEvent event) {
        // X follows the finger unclamped; only Y is limited. Example: touchStartY 300 with the
        // finger moved up 400 px gives -100, which becomes 0.
        float x = startX + event.getRawX() - downPoint.x;
        float rawY = touchStartY + event.getRawY() - downPoint.y;
        if (rawY < 0) {
            rawY = 0;
        }
        float y = Math.min(rawY, maxTop);
        setX(x);
        setY(y);
    }

    protected void updateBounds() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // Example: a parent 1080 wide and a view 420 wide give maxLeft 660.
            maxLeft = parent.getWidth() - getWidth();
            maxTop = parent.getHeight() - getHeight();
        }
        if (floatingHelper != null && floatingHelper.isActive()) {
            // The helper gets the range from MIN_TOP down to maxTop, minus the navigation bar
            // height and edgeWidth.
            floatingHelper.setPosition(MIN_TOP, maxTop - Util.getNavigationBarHeight(getContext()) - edgeWidth);
        }
    }

    public void animateToEdge(boolean nearestLeft, boolean justifyImmediately) {
        // Example: maxLeft 660 and a 36 px margin put a right-side snap at X 624.
        float x = nearestLeft ? EDGE_MARGIN : maxLeft - EDGE_MARGIN;
        float y = getY();
        // savedY is used once and then cleared. It is skipped when justifyImmediately is true.
        if (!justifyImmediately && savedY != 0) {
            y = savedY;
            resetSavedY();
        }
        // Example: maxTop 1500 and an edge offset of 520 give 980; on the right with sideOffset 30
        // the cap is 950, so Y 1200 becomes 950. The min is applied last, so if the cap is below
        // MIN_TOP, the cap wins.
        float maxTopH = maxTop - getEdgeOffset();
        if (!nearestLeft) {
            maxTopH = maxTopH - sideOffset;
        }
        y = Math.min(Math.max(MIN_TOP, y), maxTopH);
        if (floatingHelper != null && floatingHelper.isActive()) {
            floatingHelper.onLayoutChanged();
            y = floatingHelper.adjustEdgeOffset(nearestLeft, touchStartY, y);
        }
        // Only starts the slide; the view reaches the target over about 400 ms.
        scroller.moveTo(x, y);
    }

    public boolean isHelperActive() {
        // Reports the helper's isShowing, which is a different check from the isActive used
        // elsewhere here.
        return floatingHelper != null && floatingHelper.isShowing();
    }

    protected boolean isNearestLeft2() {
        // A maxLeft of 0 means the bounds were never measured; still unmeasured, the view stands
        // where its left gravity puts it. The result is also stored for the snap after rotation.
        if (maxLeft == 0) {
            updateBounds();
        }
        // Example: maxLeft 800 and X 350 give 350 < 400, so the view snaps left.
        nearestLeft = maxLeft <= 0 || getX() < maxLeft / 2;
        return nearestLeft;
    }

    protected View getContentView() {
        return contentView;
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onFragmentChanged(BaseFragment currentFragment) {
        FloatingViewUtils.bindFragment(this, currentFragment);
    }

    @Override
    public void setVisible(boolean draggable) {
        this.draggable = draggable;
    }

    @Override
    public void onContentChanged(String content) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void updateBook(FloatBookInfo bookInfo) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }
    //------------------------------------------------------------------------------------

    @Override
    public View getView() {
        return FloatingViewUtils.getFloatView(this);
    }


    //------------------------------------view 动画执行---------------------------------------------

    protected class Scroller implements Runnable {
        /**
         * Bound to the main looper, so frames run on the UI thread wherever moveTo is called from.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private float targetX;
        private float targetY;
        private long startTime;

        private void cancel() {
            handler.removeCallbacks(this);
        }

        void moveTo(float x, float y) {
            this.targetX = x;
            this.targetY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Frames stop silently once the view's root has no parent, that is, once the view is
            // detached.
            if (getRootView() == null
                    || getRootView().getParent() == null) {
                return;
            }
            // Each frame covers fraction t of the remaining gap, with t = elapsed / 400 ms.
            // Example: at 100 ms, t = 0.25 moves a quarter of what is left; from 400 ms on, t = 1
            // lands exactly on the target.
            float t = Math.min(1, (System.currentTimeMillis() - startTime) / 400F);
            float x = (targetX - getX()) * t;
            float y = (targetY - getY()) * t;
            translateBy(x, y);
            // Reposts until a frame runs with t at 1.
            if (t < 1) {
                handler.post(this);
            }
        }
    }


    /**
     * 初始化时调用方法
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The view is anchored at the parent's bottom-left, so its position comes from margins
        // before any drag sets X and Y.
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // isNearestLeft2 also stores nearestLeft and may call updateBounds, so this debug log has
        // the same side effects as the call below.
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead", "初始化时，底部边界高度是：" + getEdgeOffset() + ", isNearestLeft():" + isNearestLeft2() + ", LEFT_RIGHT_DIFFERENCE:" + sideOffset);
        }
        int bottomOffset = getEdgeOffset();
        // Example: an edge offset of 520 and sideOffset 30 give a 550 px bottom margin when the
        // view is on the right.
        if (!isNearestLeft2()) {
            bottomOffset = bottomOffset + sideOffset;
        }
        layoutParams.setMargins(Util.dipToPixel2(12), layoutParams.topMargin, layoutParams.rightMargin, bottomOffset);
        return layoutParams;
    }

    public void relayout() {
        // Stops any running slide, then posts so the bounds are read after the pending layout.
        scroller.cancel();
        post(new Runnable() {
            @Override
            public void run() {
                updateBounds();
                snapToEdge();
            }
        });

    }

    public void attachViews(List<WeakReference<View>> views) {
        if (floatingHelper != null) {
            // Handed to the helper 200 ms later on the PluginRely handler. The list is passed as
            // given, holding weak references.
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingHelper.attachViews(views);
                }
            }, 200);
        }
    }

}
