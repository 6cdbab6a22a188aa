/*
 * Parameterless callback; the implementer receives no data with the call.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnActionListener {

	/**
	 * 动作回调
	 */
	void onAction();
}
