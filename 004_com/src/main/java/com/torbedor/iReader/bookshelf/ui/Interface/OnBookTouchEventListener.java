/*
 * Touch callback tagged TOUCH_START or TOUCH_CONTINUE, passing the raw MotionEvent through
 * unchanged.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

public interface OnBookTouchEventListener {
	int TOUCH_START = 1;
	int TOUCH_CONTINUE = 2;
	void onBookTouchEvent(int type, MotionEvent event);
}
