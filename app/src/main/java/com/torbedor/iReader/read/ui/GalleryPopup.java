/*
 * Builds a vertical column of text items on the parent frame, placed just below a copied area and
 * faded in over 200 ms. show replaces any menu already up. The optional listener hears onShow,
 * onSelect and onDismiss; when a listener is set, closing is left to it, so it must call dismiss
 * itself. Back is consumed on key down and acted on at key up.
 */
package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.tools.Util;

/**
 * The popup menu the engine asks for over a tapped area of the page: its items (one a line of the
 * engine's text) in a dark box under the area, faded in; a chosen item or back closes it.
 */
public class GalleryPopup {

    private final Activity mActivity;
    private final AbsBook mBook;
    private final NightShadowBookBrowserFrameLayout mParent;
    /**
     * A copy of the constructor's area, so later changes to the caller's Rect don't move the menu;
     * a null area becomes an empty rectangle at 0,0.
     */
    private final Rect mArea;
    private LinearLayout mMenu;
    private ValueAnimator mAnimator;
    private GalleryListener mListener;

    public GalleryPopup(Activity activity, AbsBook book, NightShadowBookBrowserFrameLayout parent, Rect area) {
        mActivity = activity;
        mBook = book;
        mParent = parent;
        mArea = area == null ? new Rect() : new Rect(area);
    }

    public void setListener(GalleryListener listener) {
        mListener = listener;
    }

    public void show(String items) {
        if (mParent == null || mActivity == null || items == null) {
            return;
        }
        // Clears any menu and animation still up, so a second show replaces the first instead of
        // stacking two menus.
        dismiss();
        mMenu = new LinearLayout(mActivity);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        mMenu.setBackgroundColor(0xE6333333);
        int pad = Util.dipToPixel2(12);
        // Each line becomes one trimmed row and blank lines are skipped, so "a\n\n b " gives the
        // two rows "a" and "b".
        for (String item : items.split("\n")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            TextView view = new TextView(mActivity);
            view.setText(item.trim());
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setPadding(pad, pad, pad, pad);
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelect();
                }
                // The listener hears the choice before closing, because with a listener present
                // close only reports onDismiss and removes nothing.
                close();
            });
            mMenu.addView(view);
        }
        mParent.addView(mMenu, layoutParams());
        mMenu.setAlpha(0f);
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        mAnimator.addUpdateListener(a -> {
            // The null check covers a dismiss that clears mMenu while the animation is still
            // sending updates.
            if (mMenu != null) {
                mMenu.setAlpha((float) a.getAnimatedValue());
            }
        });
        mAnimator.start();
        if (mListener != null) {
            mListener.onShow();
        }
    }

    private FrameLayout.LayoutParams layoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Negative coordinates are clamped to 0: an area with left -8 and bottom 120 puts the menu
        // at margins 0 and 120.
        params.leftMargin = Math.max(0, mArea.left);
        params.topMargin = Math.max(0, mArea.bottom);
        return params;
    }

    /** The parent's size changed (screen turned): the menu moves under its area again. */
    public void updateLayout(int offset) {
        if (mMenu != null && mMenu.getParent() != null) {
            FrameLayout.LayoutParams params = layoutParams();
            params.topMargin += offset;
            mMenu.setLayoutParams(params);
        }
    }

    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void stop() {
        if (mAnimator != null) {
            // end jumps the fade to its final value of full opacity and stops it, rather than
            // leaving the menu half faded.
            mAnimator.end();
        }
    }

    public boolean isShowing() {
        return mMenu != null && mMenu.getParent() != null;
    }

    private void close() {
        if (mListener != null) {
            mListener.onDismiss();
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        stop();
        if (mMenu != null) {
            Util.removeView(mMenu);
            mMenu = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Claims the back key-down while showing so nothing else handles it; the closing itself
        // waits for onKeyUp.
        return keyCode == KeyEvent.KEYCODE_BACK && isShowing();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            close();
            return true;
        }
        return false;
    }
}
