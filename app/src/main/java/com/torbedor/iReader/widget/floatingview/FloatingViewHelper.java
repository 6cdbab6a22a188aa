package com.torbedor.iReader.widget.floatingview;

import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a floating view clear of the page's own floating views: where it would rest over one of
 * them on its side, it moves above or below it (whichever is nearer to where the drag started),
 * within the vertical range it is given.
 */
public class FloatingViewHelper {

    private final View mHost;
    private final List<WeakReference<View>> mViews = new ArrayList<>();
    private final List<Rect> mObstacles = new ArrayList<>();
    private int mMinTop;
    private int mMaxTop = Integer.MAX_VALUE;

    public FloatingViewHelper(View host) {
        mHost = host;
    }

    public void attachViews(List<WeakReference<View>> views) {
        mViews.clear();
        if (views != null) {
            mViews.addAll(views);
        }
        onLayoutChanged();
    }

    /** True while views to keep clear of are attached. */
    public boolean isActive() {
        return !mViews.isEmpty();
    }

    /** True while one of those views is on screen. */
    public boolean isShowing() {
        for (WeakReference<View> reference : mViews) {
            View view = reference.get();
            if (view != null && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    public void setPosition(int minTop, int maxTop) {
        mMinTop = minTop;
        mMaxTop = maxTop;
    }

    /** Takes the views' places again, in the host's parent's coordinates. */
    public void onLayoutChanged() {
        mObstacles.clear();
        if (!(mHost.getParent() instanceof View)) {
            return;
        }
        int[] parent = new int[2];
        ((View) mHost.getParent()).getLocationOnScreen(parent);
        for (WeakReference<View> reference : mViews) {
            View view = reference.get();
            if (view != null && view.isShown()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int left = location[0] - parent[0];
                int top = location[1] - parent[1];
                mObstacles.add(new Rect(left, top, left + view.getWidth(), top + view.getHeight()));
            }
        }
    }

    /** The y the host rests at on the left or right side, clear of the views on that side. */
    public float adjustEdgeOffset(boolean left, float startY, float y) {
        int parentWidth = mHost.getParent() instanceof View ? ((View) mHost.getParent()).getWidth() : 0;
        int height = mHost.getHeight();
        float result = clamp(y);
        // Once moved up (-1) or down (1), the host goes on that way past views lying close
        // together, and turns back only where its range ends.
        int way = 0;
        for (int pass = 0; pass <= 2 * mObstacles.size(); pass++) {
            boolean moved = false;
            for (Rect obstacle : mObstacles) {
                boolean onSide = left ? obstacle.left < parentWidth / 2 : obstacle.right > parentWidth / 2;
                if (!onSide || result + height <= obstacle.top || result >= obstacle.bottom) {
                    continue;
                }
                float above = obstacle.top - height;
                float below = obstacle.bottom;
                boolean aboveFits = above >= mMinTop;
                boolean belowFits = below <= mMaxTop;
                boolean upward = way == 0 ? Math.abs(above - startY) <= Math.abs(below - startY) : way < 0;
                if (aboveFits && (!belowFits || upward)) {
                    result = above;
                    way = -1;
                    moved = true;
                } else if (belowFits) {
                    result = below;
                    way = 1;
                    moved = true;
                }
            }
            if (!moved) {
                break;
            }
        }
        return result;
    }

    private float clamp(float y) {
        return Math.max(mMinTop, Math.min(y, mMaxTop));
    }
}
