/*
 * Touch-release callback whose type tells a tap apart from a drag.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

public interface OnBookTouchUpListener {

	int TOUCH_UP_TAP = 1;
	int TOUCH_UP_DRAG = 2;
	
	void onBookTouchUp(int type,MotionEvent event);
}
