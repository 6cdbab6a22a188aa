/*
 * Shows one line in the reading page's accent colour: either an offer text or a countdown of the
 * ad-free time left. Two flags decide visibility: mShown says the bar is wanted, mAdShowing says
 * the reader's ad covers it, and the bar is visible only when it is wanted and no ad shows. Each
 * show call cancels any running timer first, so at most one CountDownTimer writes the text. When
 * the countdown ends the bar hides itself, and release cancels the timer and detaches the view.
 */
package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The reading page's bar for ad-free time: a tip that a video gives ad-free minutes (a tap asks
 * for it), or the ad-free time left, counted down; it hides while the reader's ad shows.
 */
public class FreeAdNotificationLayout extends LinearLayout {

    public interface FreeAdNotificationListener {
        void onNoAdTimeClick();
    }

    private final TextView mText;
    private FreeAdNotificationListener mListener;
    /**
     * The running countdown; null when none runs.
     */
    private CountDownTimer mTimer;
    private Bundle mAdTag;
    private boolean mAdShowing;
    private boolean mShown;

    public FreeAdNotificationLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mText.setTextColor(0xFFE8554D);
        int pad = Util.dipToPixel2(6);
        mText.setPadding(pad, 0, pad, 0);
        addView(mText);
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNoAdTimeClick();
            }
        });
    }

    public void setListener(FreeAdNotificationListener listener) {
        mListener = listener;
    }

    public void setAdTag(Bundle tag) {
        mAdTag = tag;
    }

    public boolean isAdShowing() {
        return mAdShowing;
    }

    /**
     * An ad hides the bar at once; when the ad goes, the bar returns only if it is still wanted.
     */
    public void setShowing(boolean showing) {
        mAdShowing = showing;
        if (showing) {
            setVisibility(GONE);
        } else if (mShown) {
            setVisibility(VISIBLE);
        }
    }

    public void setShown(boolean shown) {
        mShown = shown;
        setVisibility(shown && !mAdShowing ? VISIBLE : GONE);
    }

    /** tip: the offer; seconds: the ad-free time it gives. */
    public void showNotification(String tip, int seconds) {
        // Without this, a running countdown would overwrite the tip on its next tick.
        stopCountDown();
        mText.setText(tip);
        setShown(true);
    }

    public void hideNotification() {
        setShown(false);
    }

    /** The ad-free time left, counted down to its end. */
    public void showCountdown(final String tag, long millis) {
        stopCountDown();
        setShown(true);
        // Ticks once a second; onTick gets the milliseconds left.
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                // Example: 125400 ms left gives 125 s and "tag 02:05"; a null tag leaves a leading
                // space.
                long s = left / 1000;
                mText.setText(String.format("%s %02d:%02d", tag == null ? "" : tag, s / 60, s % 60));
            }

            @Override
            public void onFinish() {
                // Also clears the flag that marks the bar as wanted, so a later ad ending does not
                // bring it back.
                hide();
            }
        }.start();
    }

    public void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void hide() {
        stopCountDown();
        setShown(false);
    }

    /**
     * The timer is cancelled so that no tick writes into the removed view.
     */
    public void release() {
        stopCountDown();
        mListener = null;
        Util.removeView(this);
    }
}
