/*
 * Runs on the application handler after a float ad succeeds and decides how the fragment presents
 * the pendant for item. A null item removes any existing pendant view. Otherwise the float view is
 * added, and a pop-to-floating item loads its pop image through PendantImageListener, unless a pop
 * was already shown on the same day.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.FloatItem;

class PendantShowTask implements Runnable {
    final PendantCallback owner;
    final FloatItem item;

    PendantShowTask(PendantCallback callback, FloatItem floatItem) {
        owner = callback;
        item = floatItem;
    }

    @Override
    public void run() {
        if (item == null) {
            if (owner.fragment.pendantView != null) {
                owner.fragment.rootView.removeView(owner.fragment.pendantView);
            }
            return;
        }
        owner.fragment.addFloatView(owner.fragment.createOperateFloatView(item));
        if (item.isPopToFloating()) {
            // This time is written by PendantImageListener after each pop image load attempt.
            long saveShowTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0L);
            if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), saveShowTime)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：" + DATE.getDateYMDHMS(saveShowTime));
                }
                owner.fragment.logPendantFallback(item, "今天已经显示过转挂件弹窗了");
                owner.fragment.showFloatView();
                return;
            }
            // The view stays hidden but keeps its layout until the image load reports back and the
            // listener decides what to show.
            owner.fragment.pendantView.setVisibility(View.INVISIBLE);
            PluginRely.loadImage(item.getPopImage(), new PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
            }
            owner.fragment.showFloatView();
        }
    }
}
