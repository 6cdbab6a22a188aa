/*
 * Click callback that receives the clicked View itself.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

public interface OnViewClickListener {

	/**
	 * 点击回调
	 */
	void onViewClick(View v);
}
