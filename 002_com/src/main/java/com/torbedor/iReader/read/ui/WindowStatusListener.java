/*
 * Follows the reading menu window: opening it shows the more-menu hint, and closing it brings back
 * full-screen state.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class WindowStatusListener implements ListenerWindowStatus {

    final ReadMenuOpenTask readMenuOpenTask;

    WindowStatusListener(ReadMenuOpenTask readMenuOpenTask) {
        this.readMenuOpenTask = readMenuOpenTask;
    }

    @Override
    public void onOpened(int type) {
        readMenuOpenTask.fragment.showMoreMenuHint();
    }

    @Override
    public void onClosed(int type) {

        // When the system bar is to stay hidden, any queued dismissRunnable is removed before it
        // is posted again 50 ms later, so only one stays queued; with no handler it runs at once.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            readMenuOpenTask.fragment.activity.hideSystemStatusBar();
            Handler handler = readMenuOpenTask.fragment.getHandler();
            if (handler != null) {
                handler.removeCallbacks(readMenuOpenTask.fragment.dismissRunnable);
                handler.postDelayed(readMenuOpenTask.fragment.dismissRunnable, 50);
            } else {
                readMenuOpenTask.fragment.dismissRunnable.run();
            }
        }

        // The navigation bar is closed only when control 900000001 is not showing and the activity
        // exists and is not finishing.
        if (!readMenuOpenTask.fragment.mControl.isShowing(900000001) && readMenuOpenTask.fragment.getActivity() != null && !readMenuOpenTask.fragment.getActivity().isFinishing()) {
            SystemBarUtil.closeNavigationBar(readMenuOpenTask.fragment.getActivity());
        }
    }
}
