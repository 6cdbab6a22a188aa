/*
 * Fling listener for the reader menu. A left fling asks the fragment's TYPE_ZERO UICore for the
 * next page and a right fling asks it for the previous page, both with zero arguments.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

class BookBrowserFragment$MenuOpenTask$FlyingPageListener implements Listener_Flying {
	final BookBrowserFragment$MenuOpenTask menuOpenTask;

	BookBrowserFragment$MenuOpenTask$FlyingPageListener(BookBrowserFragment$MenuOpenTask menuOpenTask) {
		this.menuOpenTask = menuOpenTask;
	}

	@Override
	public void onFlyingLeft() {
		UICore uiCore = menuOpenTask.fragment.TYPE_ZERO;
		// TYPE_ZERO may be null, in which case a fling does nothing.
		if(uiCore != null) {
			uiCore.onNextPage(0, 0);
		}
	}

	@Override
	public void onFlyingRight() {
		UICore uiCore = menuOpenTask.fragment.TYPE_ZERO;
		if(uiCore != null) {
			uiCore.onPrevPage(0, 0);
		}
	}
}
