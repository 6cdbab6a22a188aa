/*
 * Runs on the application handler to place a pendant on the BookLibraryFragment. A null info
 * removes any existing pendant view and stops. Otherwise a float view is created and added. It is
 * then shown at once, unless the pendant auto-shows and has not been shown today. In that case the
 * view is made invisible while its label image loads, and PendantImageListener decides how it
 * finally appears.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

class ShowPendantRunnable implements Runnable {

    final PendantCallback callback;
    final PendantInfo info;

    ShowPendantRunnable(PendantCallback callback, PendantInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        // A null info means there is nothing to show, so an existing pendant view is taken out of
        // the container.
        if (info == null) {
            if (callback.owner.pendantView != null) {
                callback.owner.container.removeView(callback.owner.pendantView);
            }
            return;
        }
        callback.owner.addFloatView(callback.owner.createOperateFloatView(info));
        if (info.isAutoShow()) {
            long showTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0L);
            // The stored time defaults to 0 when it has never been written, and a default of 0
            // never falls on today. That means a first run always goes on to load the image.
            if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), showTime)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：" + DATE.getDateYMDHMS(showTime));
                }
                callback.owner.recordSkip(info, "今天已经显示过转挂件弹窗了");
                callback.owner.showFloatView();
                return;
            }

            // INVISIBLE hides the view but keeps its layout space until the image result arrives.
            callback.owner.pendantView.setVisibility(View.INVISIBLE);
            // The label text is passed as the image address; both size arguments are 0.
            PluginRely.loadImage(info.getLabel(), new PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
            }
            callback.owner.showFloatView();
        }
    }
}
