package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * What a comic's downloaded chapters change outside the queue: the comic is on the shelf once a
 * chapter of it is downloaded, and goes to the front of a shelf sorted by time when its downloads
 * are over.
 */
public class CartoonTaskHelper {
    private static final CartoonTaskHelper sInstance = new CartoonTaskHelper();

    public static CartoonTaskHelper getInstance() {
        return sInstance;
    }

    /** A chapter of the comic was downloaded. */
    public void updatePaint(String cartoonId, int paintId) {
        CartoonTool.insert(cartoonId, paintId, 1);
    }

    /** The comic's downloads so far are over. */
    public void finishPaint(String cartoonId) {
        BookItem item = CartoonTool.queryBookById(cartoonId);
        if (item != null) {
            CartoonTool.refreshBookTime(item);
        }
    }

    /** The comic's queue was let go of: its chapters' addresses are kept for later. */
    public void releaseTask(String cartoonId) {
        PaintCache.getInstance().flushBook(cartoonId);
    }
}
