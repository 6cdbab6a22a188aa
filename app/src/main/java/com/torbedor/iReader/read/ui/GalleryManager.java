package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.Util;

/**
 * The picture gallery of the page (engine messages 90052-90054): a layer over the page that marks
 * the tapped picture's area and takes the touches while it shows; a tap outside the picture, back
 * or a page turn closes it.
 */
public class GalleryManager {

    private final Activity mActivity;
    private final LayoutCore mCore;
    private FrameLayout mGalleryView;
    private final RectF mArea = new RectF();
    private int mMode;
    private int mIndex;
    private int mCount;

    public GalleryManager(Activity activity, LayoutCore core) {
        mActivity = activity;
        mCore = core;
    }

    /** The layer while it shows, else null. */
    public FrameLayout getGalleryView() {
        return mGalleryView;
    }

    /** mode 1: one picture, 2: a row of pictures; index of count; fromTap: opened by a tap. */
    public void showManually(RectF area, int mode, int index, int count, boolean fromTap) {
        if (mActivity == null || area == null) {
            return;
        }
        mArea.set(area);
        mMode = mode;
        mIndex = index;
        mCount = count;
        if (mGalleryView == null) {
            mGalleryView = new FrameLayout(mActivity) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !mArea.contains(event.getX(), event.getY())) {
                        dismiss();
                    }
                    return true;
                }
            };
            mGalleryView.setBackgroundColor(0xCC000000);
        }
        if (mGalleryView.getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content != null) {
                content.addView(mGalleryView, new FrameLayout.LayoutParams(-1, -1));
            }
        }
    }

    public boolean isGalleryTouch(MotionEvent event) {
        return mGalleryView != null && mGalleryView.getParent() != null
                && mArea.contains(event.getX(), event.getY());
    }

    public boolean dispatchTouch(MotionEvent event) {
        if (mGalleryView == null || mGalleryView.getParent() == null) {
            return false;
        }
        return mGalleryView.onTouchEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mGalleryView != null && mGalleryView.getParent() != null) {
            dismiss();
            return true;
        }
        return false;
    }

    public void onPageNavigated() {
        dismiss();
    }

    private void dismiss() {
        if (mGalleryView != null) {
            Util.removeView(mGalleryView);
            mGalleryView = null;
        }
        if (mCore != null) {
            mCore.onRefreshPage(false);
        }
    }
}
