/*
 * A plain View whose only job is its background colour, read from
 * ReadMenuAdapter.getReadMenuDividerColor(). The colour is applied again on construction, on
 * attach and on every visibility change. This lets a divider that is re-attached or shown again
 * pick up whatever colour the adapter returns at that moment.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.ui.window.ReadMenuAdapter;

public class ReadMenuDivider extends View {

    public ReadMenuDivider(Context context) {
        this(context, null);
    }

    public ReadMenuDivider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadMenuDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackgroundColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBackgroundColor();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateBackgroundColor();
    }

    /**
     * Public so callers can re-apply the colour at other times, for example after the adapter's
     * colour changes while the view stays visible.
     */
    public void updateBackgroundColor() {
        setBackgroundColor(ReadMenuAdapter.getReadMenuDividerColor());
    }
}
