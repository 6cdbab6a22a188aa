/*
 * Touch callback tagged TOUCH_DOWN or TOUCH_MOVE, adding the drag distance and press-down time to
 * the event.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.MotionEvent;

public interface OnBookTouchListener {
	int TOUCH_DOWN = 1;
	int TOUCH_MOVE = 2;
	void onBookTouch(int type , MotionEvent event, float dragDistance, long touchDownTime);
}
