/*
 * Builds a black full-size layer holding a PinchImageView over the given parent, with the picture
 * fitted and centred, and removes it on a tap, the back key or dismiss. The touch and key methods
 * only act after a successful show, since each tests isShowing, which needs the layer to still
 * have a parent. Touches reach the picture through onMenuTouch, which sets touchActive until
 * setTouchActive clears it. The listener hears onImageViewShow once per successful show and
 * onImageViewDismiss on every dismiss, a failed load included.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.view.PinchImageView;

import java.io.InputStream;

/**
 * Shows a picture of the book full over the page, from where it stood on the page, to be zoomed
 * with the fingers; a tap or back closes it. The listener hears it shown and dismissed.
 */
public class BrowserMenuBar {
    private final FragmentActivity activity;
    private final ViewGroup parent;
    private final Rect from;
    private final PinchImageView.onImageViewStateChangeListener listener;
    private FrameLayout layer;
    private PinchImageView imageView;
    private boolean touchActive;

    public BrowserMenuBar(FragmentActivity activity, ViewGroup parent, Rect from,
                          PinchImageView.onImageViewStateChangeListener listener) {
        this.activity = activity;
        this.parent = parent;
        this.from = from;
        this.listener = listener;
    }

    /** Shows the picture at path (read from the book through the engine, else from the file). */
    public void show(LayoutCore core, String path, String title, boolean byClick, boolean withShare) {
        Bitmap bitmap = load(core, path);
        if (bitmap == null || parent == null) {
            dismiss();
            return;
        }
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.BLACK);
        imageView = new PinchImageView(activity);
        imageView.setImageBitmap(bitmap);
        imageView.setContentDescription(title);
        // The fit scale is the smaller of the width and height ratios, so the whole picture fits:
        // a 1080x1920 parent and a 540x480 bitmap give min(2, 4) = 2. Math.max(1, …) keeps a
        // zero-sized bitmap from giving an infinite ratio.
        float s = Math.min(parent.getWidth() / (float) Math.max(1, bitmap.getWidth()),
                parent.getHeight() / (float) Math.max(1, bitmap.getHeight()));
        android.graphics.Matrix m = new android.graphics.Matrix();
        // s is 0 when the parent has no width or height yet, and the identity matrix is then kept.
        if (s > 0) {
            m.postScale(s, s);
            // Centres the scaled picture: with the numbers above it is 1080x960, so it shifts by
            // (0, 480).
            m.postTranslate((parent.getWidth() - bitmap.getWidth() * s) / 2f, (parent.getHeight() - bitmap.getHeight() * s) / 2f);
        }
        imageView.setImageMatrix(m);
        imageView.setOnClickListener(v -> dismiss());
        layer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onImageViewShow();
        }
    }

    private static Bitmap load(LayoutCore core, String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = core == null ? null : core.createResStream(path);
            if (in != null) {
                return BitmapFactory.decodeStream(in);
            }
            return FILE.isExist(path) ? BitmapFactory.decodeFile(path) : null;
        } catch (Exception e) {
            return null;
        } finally {
            FILE.close(in);
        }
    }

    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    /** The picture takes the fingers while it is shown. */
    public boolean isMenuVisible() {
        return isShowing();
    }

    public boolean isPanelShowing() {
        // True only after a touch has gone through onMenuTouch while shown and setTouchActive has
        // not cleared it since.
        return isShowing() && touchActive;
    }

    public boolean onMenuTouch(View view, MotionEvent event) {
        if (!isShowing()) {
            return false;
        }
        touchActive = true;
        // isShowing above means imageView is set, since show and dismiss set and clear it together
        // with layer.
        return imageView.dispatchTouchEvent(event);
    }

    public void setTouchActive(boolean active) {
        touchActive = active;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    public void dismiss() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        // Clearing layer makes isShowing false even when the layer had already left its parent.
        layer = null;
        imageView = null;
        if (listener != null) {
            listener.onImageViewDismiss();
        }
    }
}
