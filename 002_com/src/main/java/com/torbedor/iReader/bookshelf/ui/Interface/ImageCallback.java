/*
 * Reports load and click events for a BookImageView at an adapter position.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface ImageCallback {
    void onImageLoaded(BookImageView image, int position);

    void onImageClicked(BookImageView image, int position);
}
