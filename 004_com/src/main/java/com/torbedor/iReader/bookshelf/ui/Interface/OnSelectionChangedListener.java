/*
 * Selection callback whose type separates single selection from multiple selection.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnSelectionChangedListener {

	int SELECTION_SINGLE = 1;
	int SELECTION_MULTI = 2;
	
	/** 选择变更 */
	void onSelectionChanged(int type);
	
}
