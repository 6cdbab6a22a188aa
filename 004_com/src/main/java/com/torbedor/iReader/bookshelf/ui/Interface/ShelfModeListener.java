/*
 * Mode callback; the int it receives matches one of the two MODE_ constants declared here.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface ShelfModeListener {

	int MODE_NORMAL = 1;
	int MODE_EDIT = 2;
	
	/** 模式切换 1-普通 2-编辑 */
	void onModeChanged(int mode);
}
