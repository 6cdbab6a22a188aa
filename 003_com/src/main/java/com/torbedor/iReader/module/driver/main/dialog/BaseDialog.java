/*
 * Builds and shows a dialog on the current activity from a content view that a subclass supplies.
 * show() first builds a ZYDialog in createDialog(), taking gravity, animation and background from
 * hooks a subclass can override. It then lets the subclass bind the bundle and callback, shows the
 * window and calls onShown(). A global flag records that a global dialog is up: show() sets it,
 * and the dismiss listener clears it before running the onDismiss() hook. Only dismissDialog()
 * drops the dialog reference.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dj.guaman.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/**
 * 弹窗基类
 */
public abstract class BaseDialog {

    public static final String TITLE_KEY_NAME = "DIALOG_TITLE_KEY";
    public static final String ID_KEY_NAME = "ID_KEY";
    public final static int ID_DEFAULT = 0x0, TITLE_ID = 0x1;
    /**
     * Null until createDialog() builds it and again after dismissDialog(). Every method here tests
     * it before use.
     */
    protected ZYDialog dialog = null;
    protected Callback callback;
    protected Paint maskPaint = new Paint();

    /**
     * 创建弹窗
     */
    private void createDialog() {
        View contentView = createContentView();
        Activity activity = PluginRely.getCurrActivity();
        // With no content view or no current activity, this returns before building, so dialog
        // keeps whatever value it already had.
        if (contentView == null || activity == null) {
            return;
        }

        // An Android view can have only one parent. A subclass that caches its content view would
        // otherwise get an IllegalStateException when setContentView adds it a second time.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        maskPaint.setAntiAlias(true);
        // Black at alpha Math.round(255 * 0.6) = 153. The shown subclasses paint it over their
        // content in night mode.
        maskPaint.setColor(Color.argb(Math.round(255f * 0.6f), 0x00, 0x00, 0x00));
        dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setWindowFormat(-3)
                .setAnimationId(getAnimationStyle())
                .setGravity(getGravity())
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setCanceledOnTouchOutside(true)
                .setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .create();
        // A subclass that returns null leaves the content view's own background in place.
        Drawable backgroundDrawable = createBackground();
        if (backgroundDrawable != null) {
            contentView.setBackground(backgroundDrawable);
        }

        dialog.setContentView(contentView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared here rather than in dismissDialog(), so the flag resets on any dismissal
                // before the subclass hook runs.
                GlobalFieldRely.isShowingGlobalDialog = false;
                BaseDialog.this.onDismiss();
            }
        });
    }

    protected Drawable createBackground() {
        // The first four corner-radius entries get 20dp and the last four get 0, over a white
        // fill.
        int bgRaduis = Util.dipToPixel(IreaderApplication.getInstance(), 20);
        Drawable shapeRoundBg = Util.getShapeRoundBg(0, 0, new float[]{
                bgRaduis, bgRaduis, bgRaduis, bgRaduis, 0, 0, 0, 0}, IreaderApplication.getInstance().getResources().getColor(com.kwad.sdk.R.color.white));
        return shapeRoundBg;
    }

    public void show(Bundle bundle, Callback callback) {
        createDialog();

        if (dialog != null) {
            // Bound before dialog.show(), so the content is already filled in when the window
            // first appears.
            bindContent(bundle, callback);
            Window window = dialog.getWindow();
            // The two SystemBarUtil calls bracket dialog.show(), and the navigation bar is hidden
            // after the show. Keep this order when changing the show sequence.
            SystemBarUtil.dialogWindowFocusNotAle(window);
            dialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            GlobalFieldRely.isShowingGlobalDialog = true;
            onShown();
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        // Only a showing dialog is dismissed and released. A dialog that was created but is not
        // showing keeps its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public abstract View createContentView();

    public abstract void bindContent(Bundle bundle, Callback callback);


    public int getAnimationStyle() {
        return R.style.animation_default_dialog_buttom;
    }


    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void onDismiss() {
    }

    public abstract void onShown();

}
