/*
 * Applies a fetched pendant to the BookLibraryFragment on the handler thread. A null info removes
 * any existing float view; otherwise a new float view is created and added. Pendants that are not
 * dialog-to-pendant are shown directly. For dialog-to-pendant ones, the saved show time decides
 * the path: if it falls on the same day as now, the dialog step is skipped, a fallback is recorded
 * and the view is shown. Otherwise the view is hidden while the image loads, and
 * PendantImageLoadListener finishes the display.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.FloatPendantInfo;

class PendantShowRunnable implements Runnable {
    final PendantFetchListener owner;
    final FloatPendantInfo info;

    PendantShowRunnable(PendantFetchListener owner, FloatPendantInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        FloatPendantInfo pendantInfo = info;
        // Only the view is detached here; the fragment's floatView field keeps its reference.
        if (pendantInfo == null) {
            // 无挂件移除挂件View
            if (owner.fragment.floatView != null) {
                owner.fragment.container.removeView(owner.fragment.floatView);
            }
            return;
        }

        FloatPendantInfo target = info;
        owner.fragment.addFloatView(owner.fragment.createOperateFloatView(target));
        if (info.isDialogToPendant()) {
            // Reads 0 when no time has been saved yet.
            long lastShowTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0L);
            //判断是否是同一天
            if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), lastShowTime)) {
                //同一天 不显示 挂件弹窗 直接显示 挂件
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：" + DATE.getDateYMDHMS(lastShowTime));
                }
                owner.fragment.recordPendantFallback(info, "\u4eca\u5929\u5df2\u7ecf\u663e\u793a\u8fc7\u8f6c\u6302\u4ef6\u5f39\u7a97\u4e86");
                owner.fragment.showFloatView();
            } else {
                //不是 同一天的 显示转挂件弹窗
                owner.fragment.floatView.setVisibility(View.INVISIBLE);
                PluginRely.loadImage(info.getImageUrl(),
                        new PendantImageLoadListener(this), 0,
                        0, Bitmap.Config.ARGB_8888);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
            }
            owner.fragment.showFloatView();
        }

    }
}
