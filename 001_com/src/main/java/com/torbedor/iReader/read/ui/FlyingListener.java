/*
 * Turns left and right fling callbacks into next-page and previous-page calls on
 * bookBrowser.mUICore, passing 0, 0. It does nothing while that core is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.ui.window.Listener_Flying;

class FlyingListener implements Listener_Flying {
	final MenuShowTask menuShow;

	FlyingListener(MenuShowTask menuShow) {
		this.menuShow = menuShow;
	}

	@Override
	public void onFlyingLeft() {
		UICore uiCore = menuShow.bookBrowser.mUICore;
		if(uiCore != null) {
			uiCore.onNextPage(0, 0);
		}
	}

	@Override
	public void onFlyingRight() {
		UICore uiCore = menuShow.bookBrowser.mUICore;
		if(uiCore != null) {
			uiCore.onPrevPage(0, 0);
		}
	}
}
