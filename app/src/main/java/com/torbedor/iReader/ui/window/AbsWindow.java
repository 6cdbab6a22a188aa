package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A window of the reading screen: a layer over the page that a WindowControl shows under an id
 * (the id becomes the view's id). Its content sits in its top and bottom views; a tap outside them
 * closes the window. build lays the content out when the window is shown.
 */
public class AbsWindow extends RelativeLayout {

    /** The page is laid out under the status bar, so top content pads for it. */
    public boolean isImmersive;
    WindowControl mControl;
    protected ListenerWindowStatus mListenerWindowStatus;
    protected boolean mAnimationEnabled = true;
    private View mRoot;

    public AbsWindow(Context context) {
        super(context);
    }

    /** Lays the content out; called by WindowControl.show with the window's id. */
    public void build(int id) {
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public void onEnterAnimation() {
    }

    public void onCloseAnimation() {
    }

    public void disableAnimation() {
        mAnimationEnabled = false;
    }

    /** Content the window places itself (with its own layout params); taps on it stay in the window. */
    public void addRoot(View root) {
        mRoot = root;
        addView(root);
    }

    /** The content at the bottom, null for none. */
    public View getBottomView() {
        return null;
    }

    /** The content at the top, null for none. */
    public View getTopView() {
        return null;
    }

    /** Whether the point (in the window) lies on the window's content. */
    protected boolean contains(float x, float y) {
        return inside(getBottomView(), x, y) || inside(getTopView(), x, y) || inside(mRoot, x, y);
    }

    private boolean inside(View v, float x, float y) {
        if (v == null || v.getVisibility() != VISIBLE) {
            return false;
        }
        Rect r = new Rect();
        v.getHitRect(r);
        View parent = (View) v.getParent();
        while (parent != null && parent != this) {
            r.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return r.contains((int) x, (int) y);
    }

    /** A tap outside the content closes the window; the page below gets no touch while it is open. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !contains(event.getX(), event.getY())) {
            close();
        }
        return true;
    }

    public void close() {
        if (mControl != null) {
            mControl.dissmiss(getId());
        }
    }

    public void closeWithoutAnimation() {
        if (mControl != null) {
            mControl.dismissWithoutAnimation(getId());
        }
    }
}
