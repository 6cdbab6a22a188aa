/*
 * Two callbacks that each receive a BookImageView and its position, one for load and one for
 * click.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface BookCoverListener {
    void onCoverLoaded(BookImageView bookImageView, int position);

    void onCoverClick(BookImageView bookImageView, int position);
}
