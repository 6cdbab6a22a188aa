/*
 * A TextView that registers itself as its own click listener through super.setOnClickListener. Its
 * override of setOnClickListener only stores the caller's listener. Each click first flips the
 * selected state, then calls the stored listener if there is one, and then reports the click to
 * the analytics tracker.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * 点击时切换选中状态的 TextView
 */
public class SelectedTextView extends TextView implements View.OnClickListener {
    private OnClickListener clickListener;

    public SelectedTextView(Context context) {
        super(context);
        installClickListener();
    }

    public SelectedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        installClickListener();
    }

    public SelectedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installClickListener();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SelectedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        installClickListener();
    }

    private void installClickListener() {
        // Calls super directly because the overridden setOnClickListener only stores a delegate
        // and would never register this view with the framework.
        super.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        setSelected(!isSelected());
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Does not call super, so the view's own toggle stays installed. Passing null removes only
        // the delegate, and clicks still toggle the selected state.
        clickListener = l;
    }
}
