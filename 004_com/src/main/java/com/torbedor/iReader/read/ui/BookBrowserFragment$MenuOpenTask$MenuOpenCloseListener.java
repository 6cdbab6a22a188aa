/*
 * Listener for the read menu bar that passes open and close events to the fragment. A close is
 * reported only when no other window is current. An open clears the pending-open flag, tracks the
 * event, and hands the menu task's window status listener to the fragment.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class BookBrowserFragment$MenuOpenTask$MenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
	final BookBrowserFragment$MenuOpenTask menuOpenTask;

	BookBrowserFragment$MenuOpenTask$MenuOpenCloseListener(BookBrowserFragment$MenuOpenTask menuOpenTask) {
		this.menuOpenTask = menuOpenTask;
	}

	@Override
	public void menuClose(int status) {
		// While another window is current, closing the bar is not reported as the read menu
		// closing.
		if(menuOpenTask.fragment.mCurrentWindow == null) {
			menuOpenTask.fragment.onReadMenuClosed();
		}
	}

	@Override
	public void menuOpen(int status) {
		// The status argument is ignored by both callbacks.
		if(menuOpenTask.fragment.mMenuOpenPending) {
			menuOpenTask.fragment.mMenuOpenPending = false;
		}

		ReadStatUtil.trackReadEvent("19-202-300-401-501-e", menuOpenTask.fragment.getBookId(), "reading_set");
		BookBrowserFragment$MenuOpenTask task = this.menuOpenTask;
		task.fragment.onReadMenuOpened(task.windowStatusListener);
	}
}
