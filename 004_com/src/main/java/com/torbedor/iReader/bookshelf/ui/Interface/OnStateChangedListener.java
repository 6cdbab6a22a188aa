/*
 * State callback whose int type is STATE_IDLE or STATE_ACTIVE.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnStateChangedListener {

	int STATE_IDLE = 1;
	int STATE_ACTIVE = 2;
	
	void onStateChanged(int type);
}
