/*
 * Handles the result of loading a pendant's label image for ShowPendantRunnable. Both outcomes
 * first store the current time under dialog_to_pendant_show_time, and ShowPendantRunnable compares
 * against that key to allow the image path only once per day. On error the skip is recorded and
 * the floating view is shown. On success the bitmap goes to handlePendantBitmap, and the floating
 * view is shown here only if that call returns false.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class PendantImageListener implements ZyImageLoaderListener {

    final ShowPendantRunnable showRunnable;

    PendantImageListener(ShowPendantRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void onError(Exception e, String url, Drawable errorDrawable) {
        //记录一下展示时间
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        }
        // The skip is recorded before the view is shown, using the same info the runnable was
        // built with.
        showRunnable.callback.owner.recordSkip(showRunnable.info, "图片加载失败了");
        showRunnable.callback.owner.showFloatView();
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
        //记录一下展示时间
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (!showRunnable.callback.owner.handlePendantBitmap(bitmap, showRunnable.info)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            }
            showRunnable.callback.owner.showFloatView();
        }
    }
}
