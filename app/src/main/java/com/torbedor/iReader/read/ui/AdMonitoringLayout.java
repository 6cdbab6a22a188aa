package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * The reading screen's layer for the ad slots of the page and of the book's end: it holds their
 * views (when the ad module gives one) and counts the touches that reach them.
 */
public class AdMonitoringLayout extends FrameLayout {
    private IAdView pageAdView;
    private IAdView readEndAdView;
    private int touchCount;

    public AdMonitoringLayout(Context context) {
        super(context);
    }

    public AdMonitoringLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachPageAdView(IAdView adView) {
        detach(pageAdView);
        pageAdView = adView;
        attach(adView);
    }

    public void attachReadEndAdView(IAdView adView) {
        detach(readEndAdView);
        readEndAdView = adView;
        attach(adView);
    }

    private void detach(IAdView adView) {
        View view = adView == null ? null : adView.getAdView(null);
        if (view != null && view.getParent() == this) {
            removeView(view);
        }
    }

    private void attach(IAdView adView) {
        View view = adView == null ? null : adView.getAdView(null);
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** A touch on the page while an ad slot is held. */
    public void onDispatchTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && (pageAdView != null || readEndAdView != null)) {
            touchCount++;
        }
    }

    public int getTouchCount() {
        return touchCount;
    }
}
