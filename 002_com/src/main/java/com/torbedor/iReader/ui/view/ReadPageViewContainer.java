/*
 * A FrameLayout that sorts taps into LEFT, MIDDLE or RIGHT using ReadPageScrollView's PageLocation
 * constants and listener type. onTouchEvent stores the x of each ACTION_UP before the framework's
 * click handling runs. The constructor installs a click listener that reads that x, splits the
 * display width into thirds, and then passes the view to the analytics click tracker.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class ReadPageViewContainer extends FrameLayout {

    private ReadPageScrollView.PageClickListener clickListener;
    private float downY, downX;
    private View contentView;
    private int touchSlop;

    public ReadPageViewContainer(Context context) {
        this(context, null);
    }

    public ReadPageViewContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadPageViewContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // The tap is handled first and the analytics tracking runs after it. When
        // Util.inQuickClick() returns true, handleTap leaves early, but the tracking still runs.
        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                handleTap();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventY = event.getY();
        float eventX = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Despite the field name, this stores the release x. It is set before
                // super.onTouchEvent, which is what fires the click, so handleTap sees this
                // release's position.
                downX = event.getX();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void handleTap() {
        if (Util.inQuickClick()) {
            return;
        }
        // Integer thirds of the display width: on a 1080 px display, x ≤ 360 is LEFT, x ≤ 720 is
        // MIDDLE, and the rest is RIGHT.
        if (downX <= PluginRely.getDisplayWidth() / 3) {
            if (clickListener != null) {
                clickListener.onClick(ReadPageScrollView.PageLocation.LEFT);
            }
        } else if (downX <= PluginRely.getDisplayWidth() * 2 / 3) {
            if (clickListener != null) {
                clickListener.onClick(ReadPageScrollView.PageLocation.MIDDLE);
            }
        } else {
            if (clickListener != null) {
                clickListener.onClick(ReadPageScrollView.PageLocation.RIGHT);
            }
        }
    }

    public void setPageClickListener(ReadPageScrollView.PageClickListener listener) {
        this.clickListener = listener;
    }
}
