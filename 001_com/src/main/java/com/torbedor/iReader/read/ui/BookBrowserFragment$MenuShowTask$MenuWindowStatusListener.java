/*
 * Reacts to the read menu window's status. On open the fragment refreshes its read menu status. On
 * close the status bar is hidden at once and again through hideStatusBarRunnable 50 ms later, or
 * run directly when there is no handler, and the navigation bar may be closed.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class BookBrowserFragment$MenuShowTask$MenuWindowStatusListener implements ListenerWindowStatus {
    final BookBrowserFragment$MenuShowTask this$1;

    BookBrowserFragment$MenuShowTask$MenuWindowStatusListener(BookBrowserFragment$MenuShowTask menuShowTask) {
        this$1 = menuShowTask;
    }

    @Override
    public void onOpened(int mode) {
        this$1.fragment.refreshReadMenuStatus();
    }

    @Override
    public void onClosed(int mode) {
        BookBrowserFragment fragment = this$1.fragment;
        // Status-bar hiding happens only when the read config disables showing the system bar.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            fragment.systemBarHelper.hideSystemStatusBar();
            Handler handler = fragment.getHandler();
            if (handler != null) {
                // Removing pending copies before reposting leaves only one delayed run of
                // hideStatusBarRunnable queued.
                handler.removeCallbacks(fragment.hideStatusBarRunnable);
                handler.postDelayed(fragment.hideStatusBarRunnable, 50);
            } else {
                fragment.hideStatusBarRunnable.run();
            }
        }
        // The navigation bar is closed only if the control is not showing window 900000001 and the
        // activity exists and is not finishing.
        if (!((BaseFragment) fragment).mControl.isShowing(900000001)
                && (fragment.getActivity() != null && !fragment.getActivity().isFinishing())) {
            SystemBarUtil.closeNavigationBar(fragment.getActivity());
        }
    }
}
