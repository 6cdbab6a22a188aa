/*
 * Status listener for the reader's menu windows. On close it re-hides the system bars unless the
 * read config allows them, and closes the navigation bar unless control 900000001 is still
 * showing. On open it notifies the fragment.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class BookBrowserFragment$MenuOpenTask$WindowStatusListener implements ListenerWindowStatus {
	final BookBrowserFragment$MenuOpenTask menuOpenTask;

	BookBrowserFragment$MenuOpenTask$WindowStatusListener(BookBrowserFragment$MenuOpenTask menuOpenTask) {
		this.menuOpenTask = menuOpenTask;
	}

	@Override
	public void onClosed(int status) {
		if(!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
			// The status bar is hidden at once, and mSystemBarRunnable runs again 50 ms later. Any
			// earlier pending post is removed first, so only one is queued.
			menuOpenTask.fragment.mReadActivity.hideSystemStatusBar();
			Handler handler = menuOpenTask.fragment.getHandler();
			if(handler != null) {
				handler.removeCallbacks(menuOpenTask.fragment.mSystemBarRunnable);
				handler.postDelayed(menuOpenTask.fragment.mSystemBarRunnable, 50L);
			} else {
				// Without a handler, the runnable runs right away instead of being posted.
				menuOpenTask.fragment.mSystemBarRunnable.run();
			}
		}

		if(!((BaseFragment) menuOpenTask.fragment).mControl.isShowing(900000001)) {
			// The navigation bar is touched only while the fragment has an activity that is not
			// finishing.
			if(menuOpenTask.fragment.getActivity() != null && !menuOpenTask.fragment.getActivity().isFinishing()) {
				SystemBarUtil.closeNavigationBar(menuOpenTask.fragment.getActivity());
			}
		}
	}

	@Override
	public void onOpened(int status) {
		menuOpenTask.fragment.onMenuWindowOpened();
	}
}
