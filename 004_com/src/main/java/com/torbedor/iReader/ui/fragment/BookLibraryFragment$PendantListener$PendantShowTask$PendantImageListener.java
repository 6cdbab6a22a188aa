/*
 * Takes the result of loading a dialog-to-pendant image and finishes showing the pendant on the
 * library fragment. Both outcomes first store the current time in preferences, and PendantShowTask
 * reads it to take the image path only once per day. A failed load records a reason and shows the
 * plain float view. A successful load asks the fragment to show the bitmap and falls back to the
 * float view if that returns false.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class BookLibraryFragment$PendantListener$PendantShowTask$PendantImageListener implements ZyImageLoaderListener {
    final BookLibraryFragment$PendantListener$PendantShowTask showTask;

    BookLibraryFragment$PendantListener$PendantShowTask$PendantImageListener(BookLibraryFragment$PendantListener$PendantShowTask showTask) {
        this.showTask = showTask;
    }

    @Override
    public void onError(Exception exception, String url, Drawable drawable) {
        // Stored before anything else, so a failed load still counts as today's showing.
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
        }

        showTask.listener.libraryFragment.recordPendantReason(showTask.info, "图片加载失败了");
        showTask.listener.libraryFragment.showFloatView();
    }

    @Override
    public void onResponse(Bitmap bitmap, String url, boolean immediate) {
        SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
        // A false return means the bitmap display did not happen, so the ordinary float view is
        // shown instead.
        if (!this.showTask.listener.libraryFragment.showPendantWithBitmap(bitmap, this.showTask.info)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
            }

            this.showTask.listener.libraryFragment.showFloatView();
        }

    }
}
