/*
 * A ScrollView with a rubber-band effect at its ends. On each move, handleTouch shifts the first
 * child by a third of the finger's movement when the view is at the top pulling down, at the
 * bottom pulling up, or when the content exactly fits. originalRect holds the child's resting
 * bounds while it is displaced. On release or cancel, reboundToOrigin animates the child back,
 * restores those bounds and clears the rect. onInterceptTouchEvent also claims mostly vertical
 * drags when the content fits, so the pull works over children that could click.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {
    public static final String TAG = "ReboundScrollView";
    private View content;
    private GestureDetector gestureDetector;
    private float downY;
    /**
     * An empty rect means the child is at rest. Non-empty means the child is displaced and these
     * are the bounds to restore.
     */
    private Rect originalRect = new Rect();

    public ReboundScrollView(Context context) {
        super(context);
        initGestureDetector();
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    /**
     * Field initializers run after the super constructor and before the constructor body, so this
     * listener exists when initGestureDetector uses it. onScroll returns true only for drags more
     * vertical than horizontal.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return Math.abs(distanceX) < Math.abs(distanceY);
        }
    };

    private boolean isAtEdge(int deltaY) {
        // Maximum scroll distance. For example, content 1500 in a 1000 px view gives 500, and at
        // scrollY 500 an upward pull (deltaY < 0) counts as being at the edge.
        int scrollViewMeasuredHeight = content.getMeasuredHeight() - getHeight(); // 最大滚动距离
        int scrollY = getScrollY();
        if (scrollY == 0 && deltaY > 0) {
            return true;
        } else {
            return scrollY == scrollViewMeasuredHeight && deltaY < 0;
        }
    }

    private boolean isContentFitScreen() {
        return content.getMeasuredHeight() == getHeight();
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        // && binds tighter than ||, so this intercepts either for a vertical drag over
        // exactly-fitting content, or whenever ScrollView would intercept anyway.
        return gestureDetector.onTouchEvent(event) && content != null && content.getMeasuredHeight() == getHeight()
                || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    public void handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // The delta is measured from the previous move, because downY is reset at the end
                // of each move, so the child follows the finger step by step.
                int deltaY = (int) (y - downY);
                int abs = Math.abs(deltaY);
                // The first displaced move saves the resting bounds. Later moves keep adding a
                // third of each delta, so a 30 px pull moves the child 10 px.
                if (abs != 0 && (isAtEdge(deltaY) || isContentFitScreen())) {
                    if (originalRect.isEmpty()) {
                        originalRect.set(content.getLeft(), content.getTop(),
                                content.getRight(), content.getBottom());
                    } // 保存正常的布局位置
                    // 移动布局
                    content.layout(content.getLeft(), content.getTop() + deltaY / 3,
                            content.getRight(), content.getBottom() + deltaY / 3);
                }
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hasReboundOffset()) {
                    reboundToOrigin();
                }
                break;
        }
    }

    public boolean hasReboundOffset() {
        return !originalRect.isEmpty();
    }

    /**
     * Runs a 200 ms animation from the current top toward the saved top, lays the child back at
     * its saved bounds, and then empties the rect so the next pull records a fresh resting
     * position.
     */
    public void reboundToOrigin() {
        // 开启动画 使用动画回弹
        TranslateAnimation animation = new TranslateAnimation(0,
                0, content.getTop(), originalRect.top);
        animation.setDuration(200);
        content.startAnimation(animation);
        // 恢复到正常的布局位置
        content.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }
}
