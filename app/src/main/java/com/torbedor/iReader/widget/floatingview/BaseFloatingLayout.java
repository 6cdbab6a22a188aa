package com.torbedor.iReader.widget.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A floating card over a page's content: it starts at the top right (TOP_MARGIN below the top),
 * follows a drag, and on release glides to the nearer side, kept between MARGIN_TOP_EDGE and
 * MARGIN_BOTTOM_EDGE of its parent. Its children still get taps.
 */
public class BaseFloatingLayout extends FrameLayout {

    public int MARGIN_EDGE_LEFT;
    public int MARGIN_EDGE_RIGHT;
    public int MARGIN_TOP_EDGE;
    /** the top edge a card keeps unless it sets its own (MARGIN_TOP_EDGE's start) */
    public final int DEFAULT_TOP_MARGIN;
    public int MARGIN_BOTTOM_EDGE;
    /** how much lower the card rests on the right side than on the left */
    public int LEFT_RIGHT_DIFFERENCE;
    public int TOP_MARGIN;

    private final int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public BaseFloatingLayout(Context context) {
        this(context, null);
    }

    public BaseFloatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        MARGIN_EDGE_LEFT = Math.round(13 * density);
        MARGIN_EDGE_RIGHT = Math.round(13 * density);
        DEFAULT_TOP_MARGIN = Math.round(80 * density);
        MARGIN_TOP_EDGE = DEFAULT_TOP_MARGIN;
        MARGIN_BOTTOM_EDGE = Math.round(80 * density);
        TOP_MARGIN = Math.round(300 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getMarginEdgeRight() {
        return MARGIN_EDGE_RIGHT;
    }

    public void setMarginEdgeRight(int margin) {
        MARGIN_EDGE_RIGHT = margin;
    }

    /** Where the card first rests: at the right edge, TOP_MARGIN below the top. */
    public FrameLayout.LayoutParams getDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.setMargins(MARGIN_EDGE_LEFT, TOP_MARGIN, MARGIN_EDGE_RIGHT, 0);
        return params;
    }

    public View getView() {
        return this;
    }

    public void gone() {
        setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                mDragging = Math.hypot(event.getRawX() - mDownRawX, event.getRawY() - mDownRawY) > mTouchSlop;
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                setX(mDownX + event.getRawX() - mDownRawX);
                setY(mDownY + event.getRawY() - mDownRawY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveToEdge();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Glides to the nearer side, within the top and bottom edges. */
    public void moveToEdge() {
        if (!(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float x = left ? MARGIN_EDGE_LEFT : parent.getWidth() - getWidth() - MARGIN_EDGE_RIGHT;
        float maxY = parent.getHeight() - getHeight() - MARGIN_BOTTOM_EDGE - (left ? 0 : LEFT_RIGHT_DIFFERENCE);
        float y = Math.max(MARGIN_TOP_EDGE, Math.min(getY(), maxY));
        animate().x(x).y(y).setDuration(200).start();
    }
}
