/*
 * Shows a centered custom toast announcing a coin amount. showCoinToast builds and themes a
 * GlobalToastLayout on the caller's thread and converts optional dp margins to pixels. It then
 * posts the display step to the UI thread, where showToastView detaches the view from any parent
 * and hands a Toast wrapping it to ToastUtils.
 */
package com.torbedor.iReader.ad.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dj.guaman.util.ToastUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

public class GlobalToastHelper {

    // Integer.MIN_VALUE marks an unset width or padding
    public static void showCoinToast(Activity activity, String coinAmount, String tips, int width, int leftMarginDp, int rightMarginDp) {
        if (activity == null) {
            return;
        }
        final GlobalToastLayout toastLayout = new GlobalToastLayout(activity);
        toastLayout.setTitle(coinAmount);
        toastLayout.setSubtitle("金币");
        // An empty or null tips string keeps the default message text that GlobalToastLayout sets
        // when it builds its views.
        if (!TextUtils.isEmpty(tips)) {
            toastLayout.setMessage(tips);
        }
        toastLayout.applyTheme();
        if (width != Integer.MIN_VALUE) {
            toastLayout.setContainerWidth(width);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // Margins convert from dp to pixels by density and are rounded, so 16dp at density 3.0
        // becomes 48px; an unset side gets 0.
        int left = leftMarginDp == Integer.MIN_VALUE ? 0 : Math.round(leftMarginDp * density);
        int right = rightMarginDp == Integer.MIN_VALUE ? 0 : Math.round(rightMarginDp * density);
        toastLayout.setMessagePadding(left, 0, right, 0);

        activity.runOnUiThread(() -> showToastViewDefault(toastLayout));
    }

    public static void showToastView(View contentView, int toastLength) {
        try {
            // A view can have only one parent, so a view still attached elsewhere is removed
            // before the toast takes it.
            if (contentView != null && contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            Toast toast = new Toast(APP.getAppBaseContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(toastLength);
            toast.setView(contentView);
            ToastUtils.show(toast);
        } catch (Throwable e) {
            // Any failure while building or showing the toast is handed to
            // PluginRely.throwCustomCrash with the "DJ_CRASH_" tag.
            PluginRely.throwCustomCrash("DJ_CRASH_", e);
        }
    }

    public static void showToastViewDefault(View contentView) {
        showToastView(contentView, Toast.LENGTH_SHORT);
    }

    public static void showCoinToastSimple(Activity activity, String coinAmount) {
        showCoinToast(activity, coinAmount, "", Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
