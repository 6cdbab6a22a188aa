package com.torbedor.app.shortplay.bottomBar.history;

import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

/**
 * What a shelf list's adapter reads: the entries (books, folders, dramas) by position, from the
 * book shelf's list (true) or the drama list (false).
 */
public abstract class ShelfParentManager {

    public abstract BookshelfSyncManager.ShelfBean getBean(int position, boolean showShelfList);

    public abstract int getCount(boolean showShelfList);
}
