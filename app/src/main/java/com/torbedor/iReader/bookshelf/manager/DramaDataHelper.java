/*
 * Turns each row of the drama query into a ShelfBean that carries only a ShelfItem (id, type,
 * class name, order), kept in the order the query returns them; no row is filtered out.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The short dramas kept on the shelf (table dramaitem), as shelf entries in their order.
 */
public class DramaDataHelper {

    public static final DramaDataHelper INSTANCE = new DramaDataHelper();

    private DramaDataHelper() {
    }

    public CopyOnWriteArrayList<BookshelfSyncManager.ShelfBean> queryAll() {
        CopyOnWriteArrayList<BookshelfSyncManager.ShelfBean> list = new CopyOnWriteArrayList<>();
        Cursor c = DBAdapter.getInstance().rawQuery(BookSHUtil.SQL_DRAMA_ITEMS, null);
        try {
            while (c.moveToNext()) {
                ShelfItem item = new ShelfItem();
                // Each column is looked up by name, so a query that lacks one throws
                // IllegalArgumentException.
                item.id = c.getInt(c.getColumnIndexOrThrow("shelfItemId"));
                item.type = c.getInt(c.getColumnIndexOrThrow("shelfItemType"));
                item.name = c.getString(c.getColumnIndexOrThrow("shelfItemClass"));
                item.order = c.getInt(c.getColumnIndexOrThrow("shelfItemOrder"));
                // The bean's book and folder stay unset; only the item is filled.
                BookshelfSyncManager.ShelfBean bean = new BookshelfSyncManager.ShelfBean();
                bean.item = item;
                list.add(bean);
            }
        } finally {
            // Closed in finally, so a throwing column lookup still releases the cursor.
            c.close();
        }
        return list;
    }
}
