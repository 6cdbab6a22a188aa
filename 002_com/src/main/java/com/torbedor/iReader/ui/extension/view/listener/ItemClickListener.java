/*
 * Callback receiving the clicked view together with its bookshelf item.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookshelfItem;

public interface ItemClickListener {
    void onItemClick(View view, BookshelfItem item);
}
