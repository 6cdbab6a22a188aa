/*
 * Completes PendantShowTask's pop image load. Either outcome records the show time, and then the
 * fragment shows either the pendant image or the plain float view.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class PendantImageListener implements ZyImageLoaderListener {
    final PendantShowTask task;

    PendantImageListener(PendantShowTask owner) {
        task = owner;
    }

    @Override
    public void onError(Exception e, String url, Drawable drawable) {
        // The time is recorded on failure too, so the same-day check in PendantShowTask skips the
        // pop image for the rest of that day.
        setLastShowTime();
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        }
        task.owner.fragment.logPendantFallback(task.item, "图片加载失败了");
        task.owner.fragment.showFloatView();
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean onLine) {
        setLastShowTime();
        // When tryShowPendantImage returns false the image was not shown, so the float view is
        // used instead.
        if (!task.owner.fragment.tryShowPendantImage(bitmap, task.item)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            }
            task.owner.fragment.showFloatView();
        }
    }

    private void setLastShowTime() {
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
    }
}
