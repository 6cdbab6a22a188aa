/*
 * Builds and shows a full-width, dimmed dialog on the current activity around a view supplied by a
 * subclass, and keeps a global flag that says whether such a dialog is up. show() runs
 * createDialog(), then bindData(), adjusts the window around dialog.show(), sets the global flag
 * and calls onShow(). Any dismissal clears the flag and calls onDismissed(). Subclasses choose the
 * content, data binding, animation, gravity and background by overriding the hooks.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public abstract class BaseDialog {

    public static final int TYPE_BOTTOM = 0;
    public static final int TYPE_CENTER = 1;
    public static final String ID_KEY = "ID_KEY";
    public static final String TITLE_KEY = "DIALOG_TITLE_KEY";
    /**
     * Translucent black paint set up in createDialog(); subclasses can draw it over their content,
     * for example as a night overlay.
     */
    protected Paint paint = new Paint();
    protected ZYDialog dialog;
    protected Callback callback;

    public int getAnimationId() {
        return R.style.animation_default_dialog_buttom;
    }

    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Called on every show(). A view still attached elsewhere is detached by createDialog().
     * Returning null stops createDialog() before it builds anything.
     */
    public abstract View createView();

    public abstract void bindData(Bundle bundle, Callback callback);

    public abstract void onShow();

    public void onDismissed() {

    }

    /**
     * Builds a new dialog on each show. It returns without building when there is no content view
     * or no current activity.
     */
    private void createDialog() {
        View contentView = createView();
        Activity activity = PluginRely.getCurrActivity();
        if (contentView == null || activity == null) {
            return;
        }
        // A view can have only one parent, so a reused content view must leave its old dialog
        // before setContentView.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        paint.setAntiAlias(true);
        // 255 × 0.6 rounds to alpha 153, which is 60% black.
        paint.setColor(Color.argb(Math.round(255f * 0.6f), 0, 0, 0));
        dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(getAnimationId())
                .setGravity(getGravity())
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setCanceledOnTouchOutside(true)
                .setWindowWidth(-1)
                .create();
        // A null background from a subclass keeps the view's own background.
        Drawable background = createBackground();
        if (background != null) {
            contentView.setBackground(background);
        }
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including an outside touch, so the global flag follows
                // the dialog's real state.
                GlobalFieldRely.isShowingGlobalDialog = false;
                onDismissed();
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    protected Drawable createBackground() {
        int radius = 20;
        int r = Util.dipToPixel(IreaderApplication.getInstance(), radius);
        // The first four of the eight radius values are 20dp converted to pixels, and the last
        // four are 0.
        float[] innerRadii = new float[]{r, r, r, r, 0, 0, 0, 0};
        return Util.getShapeRoundBg(Color.TRANSPARENT, 0, innerRadii,
                IreaderApplication.getInstance().getResources().getColor(R.color.white));
    }

    public void dismiss() {
        // Does nothing unless the dialog is showing. Dropping the reference afterwards makes
        // isShowing() report false.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void show(Bundle extra, Callback callback) {
        createDialog();
        if (dialog != null) {
            // Data is bound after the dialog and its content view exist but before the window
            // becomes visible.
            bindData(extra, callback);
            Window window = dialog.getWindow();
            // dialogWindowFocusNotAle is applied before show() and undone by
            // dialogWindowClearFocusNotAle after the navigation bar is hidden; keep this order.
            SystemBarUtil.dialogWindowFocusNotAle(window);
            dialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            GlobalFieldRely.isShowingGlobalDialog = true;
            onShow();
        }
    }
}
