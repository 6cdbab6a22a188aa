/*
 * Wraps a lazily created list of menu rows: a null list counts as empty, and getRow returns null
 * for any index outside 0 to getCount() - 1.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

/**
 * 功能：侧滑菜单列表单元
 *
 */
public class SlideRowGroup {

	public ArrayList<SlideRow> rows; //列表单元列表

	public SlideRow getRow(int index) {
		if (index >= getCount() || index < 0 || isEmpty()) {
			return null;
		}
		return rows.get(index);
	}

	public int getCount() {
		if (isEmpty())
			return 0;
		return rows.size();
	}

	public boolean isEmpty() {
		return rows == null || rows.isEmpty();
	}

	public void addRow(SlideRow row) {
		if (rows == null)
			rows = new ArrayList<SlideRow>();
		rows.add(row);
	}

}
