/*
 * Paired callbacks that pass a BookImageView with its list position, once on bind and once on
 * unbind.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface OnBookImageListener {

    void onBookImageBind(BookImageView view, int position);

    void onBookImageUnbind(BookImageView view, int position);
}
