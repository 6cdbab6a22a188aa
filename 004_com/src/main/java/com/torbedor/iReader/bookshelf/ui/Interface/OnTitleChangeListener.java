/*
 * Single-method callback that receives the updated title string.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnTitleChangeListener {

	/** 标题变更 */
	void onTitleChanged(String title);
}
