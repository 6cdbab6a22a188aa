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
        readMenuOpenTask.bookBrowserFragment.showMoreMenuHint();
    }

    @Override
    public void onClosed(int type) {

        // When the system bar is not meant to be shown, it is hidden again once the menu closes.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            readMenuOpenTask.bookBrowserFragment.activity.hideSystemStatusBar();
            Handler handler = readMenuOpenTask.bookBrowserFragment.getHandler();
            if (handler != null) {
                // Removing before posting leaves only one dismiss queued, 50 ms later, however
                // often the menu closes. Without a handler it runs at once.
                handler.removeCallbacks(readMenuOpenTask.bookBrowserFragment.dismissRunnable);
                handler.postDelayed(readMenuOpenTask.bookBrowserFragment.dismissRunnable, 50);
            } else {
                readMenuOpenTask.bookBrowserFragment.dismissRunnable.run();
            }
        }

        // The navigation bar is closed only while window 900000001 is not showing and the activity
        // exists and is not finishing.
        if (!readMenuOpenTask.bookBrowserFragment.mControl.isShowing(900000001) && readMenuOpenTask.bookBrowserFragment.getActivity() != null && !readMenuOpenTask.bookBrowserFragment.getActivity().isFinishing()) {
            SystemBarUtil.closeNavigationBar(readMenuOpenTask.bookBrowserFragment.getActivity());
        }
    }
}
