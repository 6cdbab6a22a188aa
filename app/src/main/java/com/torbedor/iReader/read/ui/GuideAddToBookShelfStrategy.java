package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The prompt that asks a reader of a book not on the shelf to add it: after a while of reading a
 * bar appears at the bottom of the page; a tap adds the book, the bar hides itself after a few
 * seconds. Leaving the page cancels a pending prompt.
 */
public class GuideAddToBookShelfStrategy {

    public static final GuideAddToBookShelfStrategy INSTANCE = new GuideAddToBookShelfStrategy();

    public interface IAddToBookShelf {
        void addToBookShelf();

        void show();
    }

    static final long SHOW_DELAY = 60_000L;
    static final long SHOW_TIME = 5_000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;
    private TextView mBar;

    public void tryAddToBookShelfDelay(final FrameLayout parent, final IAddToBookShelf callback) {
        if (parent == null || callback == null) {
            return;
        }
        pause();
        mPending = () -> {
            mPending = null;
            showBar(parent, callback);
        };
        mHandler.postDelayed(mPending, SHOW_DELAY);
    }

    private void showBar(FrameLayout parent, final IAddToBookShelf callback) {
        removeBar();
        mBar = new TextView(parent.getContext());
        mBar.setText("喜欢这本书？加入书架");
        mBar.setTextColor(Color.WHITE);
        mBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mBar.setGravity(Gravity.CENTER);
        mBar.setBackgroundColor(0xE6E8554D);
        int pad = Util.dipToPixel2(10);
        mBar.setPadding(pad, pad, pad, pad);
        mBar.setOnClickListener(v -> {
            callback.addToBookShelf();
            removeBar();
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        parent.addView(mBar, params);
        callback.show();
        mHandler.postDelayed(this::removeBar, SHOW_TIME);
    }

    private void removeBar() {
        if (mBar != null) {
            Util.removeView(mBar);
            mBar = null;
        }
    }

    public void pause() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            mPending = null;
        }
    }

    public void destroy() {
        pause();
        mHandler.removeCallbacksAndMessages(null);
        removeBar();
    }
}
