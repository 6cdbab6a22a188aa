/*
 * Base class for the guide popups, holding the setup they share. Each constructor hands the
 * content view to PopupWindow and then runs setupPopup. That call makes the window fill its
 * parent, keeps it unfocusable and unaffected by outside touches, and gives it a translucent dark
 * backdrop. It also holds the animationArmed flag, which subclasses check when they are shown.
 */
package com.torbedor.iReader.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    /**
     * Set through enableAnimation; subclasses read it to decide whether to animate on show.
     */
    protected boolean animationArmed;

    /**
     * Inflates with a null parent, so the layout is not attached anywhere and its root layout_*
     * attributes are not applied.
     */
    public static View inflateLayout(Context context, int layoutResId) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                layoutResId, null);
    }

    public BasePopupWindow(View contentView) {
        super(contentView);
        setupPopup(contentView);
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setupPopup(contentView);
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setupPopup(contentView);
    }

    /**
     * Runs after the super constructor, so the width and height given to a constructor are
     * overwritten with MATCH_PARENT.
     */
    protected void setupPopup(View view) {
        setContentView(view);

        this.setFocusable(false);
        this.setOutsideTouchable(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The alpha byte 0x8c is 140 of 255, roughly 55% opaque black behind the guide content.
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8c000000")));
    }

    public void enableAnimation(boolean enable) {
        this.animationArmed = enable;
    }

    public boolean isAnimationEnabled() {
        return animationArmed;
    }

    @Override
    public void setTouchInterceptor(View.OnTouchListener touchInterceptor) {
        super.setTouchInterceptor(touchInterceptor);
    }
}
