/*
 * Parameterless hide callback carrying no data about what was hidden.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnHideListener {

	/**
	 * 隐藏回调
	 */
	void onHide();
}
