/*
 * Handles the image load that PendantShowRunnable starts for a dialog-to-pendant pendant. Both
 * outcomes first save the current time under "dialog_to_pendant_show_time", which
 * PendantShowRunnable later reads to skip the dialog for the rest of that day. On error it records
 * a fallback with a fixed reason and shows the plain float view. On success it asks the fragment
 * to show the bitmap, and shows the float view only if that call returns false.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class PendantImageLoadListener implements ZyImageLoaderListener {

    final PendantShowRunnable runnable;

    PendantImageLoadListener(PendantShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onError(Exception e, String model, Drawable errorDrawable) {
        // The time is saved even when the image fails, so a failed load still counts as that day's
        // showing.
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        }
        runnable.owner.fragment.recordPendantFallback(runnable.info, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25\u4e86");
        runnable.owner.fragment.showFloatView();
    }

    @Override
    public void onResponse(Bitmap resource, String model, boolean isFromMemoryCache) {
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (!runnable.owner.fragment.showPendantBitmap(resource, runnable.info)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            }
            runnable.owner.fragment.showFloatView();
        }
    }
}
