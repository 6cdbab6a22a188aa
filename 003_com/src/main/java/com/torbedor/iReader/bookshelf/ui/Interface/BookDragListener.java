/*
 * Callback receiving a BookShelfItem together with the BookDragView used while dragging it.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

public interface BookDragListener {

    void onBookDrag(BookShelfItem entity, BookDragView dragView);
}
