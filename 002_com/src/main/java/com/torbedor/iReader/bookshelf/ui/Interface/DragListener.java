/*
 * Callback that receives the dragged shelf item together with the BookDragView used while
 * dragging.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

/**
 * desc: 拖拽动作监听
 */
public interface DragListener {
    void onDrag(BookShelfItem bookShelfItem, BookDragView bookDragView);
}
