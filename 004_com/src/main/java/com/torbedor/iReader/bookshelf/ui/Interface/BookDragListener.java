/*
 * Single-method callback that hands a listener a shelf item together with its BookDragView.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

public interface BookDragListener {

	/** 书籍拖拽回调 */
	void onBookDragged(BookShelfItem book, BookDragView dragView);
}
