/*
 * Responds to the reading menu opening or closing. On close it hides the status bar again when
 * reading runs without one, and it closes the navigation bar if the related window 900000001 is
 * not showing.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class BookBrowserFragment$ReadMenuShowTask$MenuWindowStatusListener implements ListenerWindowStatus {
    final BookBrowserFragment$ReadMenuShowTask task;

    BookBrowserFragment$ReadMenuShowTask$MenuWindowStatusListener(BookBrowserFragment$ReadMenuShowTask task) {
        this.task = task;
    }

    @Override
    public void onOpened(int pos) {
        task.fragment.onReadMenuOpened();
    }

    @Override
    public void onClosed(int pos) {
        BookBrowserFragment fragment = task.fragment;
        // The bars are hidden again only when the config keeps them hidden during reading,
        // matching the show step taken when the menu opened.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            fragment.mReadHost.hideSystemStatusBar();
            Handler handler = fragment.getHandler();
            if (handler != null) {
                // Removing before posting leaves at most one pending hide, which runs 50 ms later.
                handler.removeCallbacks(fragment.mHideBarRunnable);
                handler.postDelayed(fragment.mHideBarRunnable, 50L);
            } else {
                // Without a handler the hide runs at once instead.
                fragment.mHideBarRunnable.run();
            }
        }

        // The navigation bar is left alone while window 900000001 is showing, or when the activity
        // is gone or finishing.
        if (!((BaseFragment) fragment).mControl.isShowing(900000001) && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()) {
            SystemBarUtil.closeNavigationBar(fragment.getActivity());
        }
    }
}
