/*
 * A ScrollView that turns finger releases into page-zone callbacks. dispatchTouchEvent records the
 * down point and keeps ancestors from intercepting until a clearly horizontal move hands the
 * gesture back to them. onTouchEvent then reads that down point on ACTION_UP. A near-still release
 * is a tap, classed LEFT, MIDDLE or RIGHT by horizontal third. A mainly vertical release with the
 * content scrolled to its end reports RIGHT, but only if bottom turning is enabled.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 阅读页面滚动容器
 * 点击时按横向位置回调左、中、右区域，滑动到底部时可回调右侧区域
 */
public class ReadPageScrollView extends ScrollView {

    private PageClickListener listener;
    /**
     * Written in dispatchTouchEvent, which sees every event reaching this view, so the down point
     * is known even when a child handles the down.
     */
    private float downY, downX;
    private boolean bottomTurnEnabled;
    private View contentView;
    private int touchSlop;

    public ReadPageScrollView(Context context) {
        this(context, null);
    }

    public ReadPageScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadPageScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventY = event.getY();
        float eventX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (contentView == null) {
                    // Cached on the first down. A child swapped in later is not picked up once
                    // this is set.
                    contentView = getChildAt(0);
                }
                downY = event.getY();
                downX = event.getX();
                // Blocks ancestors from taking the gesture, so vertical scrolling here is not
                // stolen at the start.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dY = Math.abs(eventY - downY);
                float dX = Math.abs(eventX - downX);
                // Hands the gesture back to ancestors only when the horizontal move passes the
                // system touch slop and is larger than the vertical one. Vertical drags stay with
                // this view.
                if (dX > touchSlop && dX > dY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dY, dX;
        int action = event.getAction();
        float eventY = event.getY();
        float eventX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // A release within 5 px of the down point on both axes counts as a tap. Anything
                // else counts as a swipe, and only mostly vertical swipes are checked for reaching
                // the bottom.
                dY = eventY - downY;
                dX = eventX - downX;
                //点击事件
                if (Math.abs(dY) < 5 && Math.abs(dX) < 5) {
                    handleTap();
                } else if (Math.abs(dY) > Math.abs(dX)) {
                    // At the bottom when the visible bottom edge (scrollY + height) reaches the
                    // content height. For example, with content 2000 and view 800, a scrollY of
                    // 1200 or more qualifies.
                    if (contentView != null && contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {//滑动到底部
                        notifyBottomReached();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void notifyBottomReached() {
        // Reaching the bottom reuses the RIGHT callback, so listeners treat it like a right-side
        // tap.
        if (bottomTurnEnabled && listener != null) {
            listener.onClick(PageLocation.RIGHT);
        }
    }

    private void handleTap() {
        if (Util.inQuickClick()) {
            return;
        }
        // Integer thirds of the display width: with 1080 px, x ≤ 360 is LEFT, x ≤ 720 is MIDDLE,
        // and beyond that is RIGHT. downX is view-relative, so these thirds match screen thirds
        // only when the view starts at the display's left edge.
        if (downX <= PluginRely.getDisplayWidth() / 3) {
            if (listener != null) {
                listener.onClick(PageLocation.LEFT);
            }
        } else if (downX <= PluginRely.getDisplayWidth() * 2 / 3) {
            if (listener != null) {
                listener.onClick(PageLocation.MIDDLE);
            }
        } else {
            if (listener != null) {
                listener.onClick(PageLocation.RIGHT);
            }
        }
    }

    public void setBottomTurnEnabled(boolean enabled) {
        bottomTurnEnabled = enabled;
    }

    public void setPageClickListener(PageClickListener listener) {
        this.listener = listener;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PageLocation {
        public static final int LEFT = 1;
        public static final int MIDDLE = 2;
        public static final int RIGHT = 3;
    }

    public interface PageClickListener {
        void onClick(@PageLocation int location);
    }
}
