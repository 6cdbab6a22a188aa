/*
 * Runs on the application handler and places a fetched pendant on the library fragment. A null
 * pendant removes any existing float view. Otherwise a float view is built and added, and the
 * branches below only decide when it becomes visible. Ordinary pendants are shown at once.
 * Dialog-to-pendant ones are shown at once if the stored show time is on the same day; if not, the
 * view stays invisible until PendantImageListener handles the loaded image.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

// 挂件显示任务
class BookLibraryFragment$PendantListener$PendantShowTask implements Runnable {
    final BookLibraryFragment$PendantListener listener;
    final PendantInfo info;

    BookLibraryFragment$PendantListener$PendantShowTask(BookLibraryFragment$PendantListener listener, PendantInfo info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        // A null pendant clears the float view instead of adding a new one.
        if (info == null) {
            if (listener.libraryFragment.floatView != null) {
                listener.libraryFragment.container.removeView(listener.libraryFragment.floatView);
            }
            return;
        }
        listener.libraryFragment.addFloatView(listener.libraryFragment.createOperateFloatView(info));
        if (!info.isDialogToPendant()) {
            // 不需要转挂件
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
            }
            listener.libraryFragment.showFloatView();
        } else {// 需要转挂件
            // Defaults to 0 when nothing has been stored, which falls on a different day from the
            // current time, so the first run takes the image path.
            long lastShowTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0);
            if (DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), lastShowTime)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("TransformDialogToPendant", "展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件" +
                            ",之前的展示时间：" + DATE.getDateYMDHMS(lastShowTime));
                }
                listener.libraryFragment.recordPendantReason(info, "今天已经显示过转挂件弹窗了");
                listener.libraryFragment.showFloatView();
            } else {// 当天第一次显示这种需要转挂件的浮标
                // Hidden rather than removed, so the image listener can make the same view visible
                // later.
                listener.libraryFragment.floatView.setVisibility(View.INVISIBLE);
                // 加载出图片后再显示
                PluginRely.loadImage(info.getImageUrl(),
                        new BookLibraryFragment$PendantListener$PendantShowTask$PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
            }
        }
    }

}
