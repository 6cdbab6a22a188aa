/*
 * Keeps one full-screen tint window: the constructor and update() clamp the levels and redraw,
 * attach() and detach() add and remove the window at most once each, and show() and hide() only
 * switch the visibility of the view, so isShowing() needs both an attached window and a visible
 * view.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The eye-protection filter over the whole screen: a window that takes no touches and tints what
 * is under it with a colour (intensity 0-100) and darkens it (dim 0-100).
 */
public class EyeProtectionOverlay extends View {

    private final WindowManager mWindowManager;
    private int mColor;
    private int mIntensity;
    private int mDim;
    private boolean mAttached;

    public EyeProtectionOverlay(Context context, int color, int intensity, int dim) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        update(color, intensity, dim);
    }

    /**
     * Intensity and dim are clamped into 0-100, e.g. 130 becomes 100 and -5 becomes 0, so the
     * alpha arithmetic in onDraw stays within 0-255; the colour is kept as given, its own alpha
     * included.
     */
    public void update(int color, int intensity, int dim) {
        mColor = color;
        mIntensity = Math.max(0, Math.min(100, intensity));
        mDim = Math.max(0, Math.min(100, dim));
        invalidate();
    }

    public void attach() {
        // The flag turns a second attach into a no-op, since the window manager throws when the
        // same view is added twice.
        if (mAttached) {
            return;
        }
        // From Android O on the application overlay type is used, the older system overlay before
        // it; the platform adds such windows only with the permission to draw over other apps.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // NOT_TOUCHABLE lets every touch pass to the apps beneath, NOT_FOCUSABLE leaves key input
        // with them, and TRANSLUCENT lets the tint's alpha blend with what is under it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        mWindowManager.addView(this, params);
        mAttached = true;
    }

    public void detach() {
        if (mAttached) {
            mWindowManager.removeView(this);
            mAttached = false;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return mAttached && getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Tint first, then black on top; e.g. intensity 50 with a fully opaque colour gives alpha
        // 50*255/100=127, then 127*255/255=127, and dim 40 gives a black of alpha 102.
        canvas.drawColor(Color.argb(mIntensity * 255 / 100 * Color.alpha(mColor) / 255,
                Color.red(mColor), Color.green(mColor), Color.blue(mColor)));
        canvas.drawColor(Color.argb(mDim * 255 / 100, 0, 0, 0));
    }
}
