/*
 * Moves every book in BookShelfManager's book map either to the top-level "书架" class, when
 * folderName equals the all-class string, or into folderName. Both branches start one below the
 * stored first order and walk the map. For each book they record its old class, update the
 * in-memory item and the database, and give it the next lower order. The loop stops early if
 * fragment.keepGoing turns false. Afterward the branch dismisses the loading view, clears the
 * recorded classes and posts a count runnable to the fragment's handler.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.dj.muxiang.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ToolsShelfFragment$MoveBooksTask implements Runnable {
    final ToolsShelfFragment fragment;
    final String folderName;
    final BookImageView view;
    final Runnable callback;

    ToolsShelfFragment$MoveBooksTask(ToolsShelfFragment fragment, String folderName, BookImageView view, Runnable callback) {
        this.fragment = fragment;
        this.folderName = folderName;
        this.view = view;
        this.callback = callback;
    }

    public void run() {
        // The branch is chosen by comparing with the localized all-class string.
        boolean isAllClass = APP.getString(R.string.bksh_all_class).equals(folderName);
        int count = 0;
        if (isAllClass) {
            ConcurrentHashMap<Long, BookShelfItem> bookMap = BookShelfManager.getInstance().getBookMap();
            Iterator<Map.Entry<Long, BookShelfItem>> iterator = bookMap.entrySet().iterator();
            // Orders count down from one below the current first order. For example, a first order
            // of 10 gives the books 9, 8, 7 and so on, each one below the book before it.
            int order = DBAdapter.getInstance().queryFirstOrder() - 1;
            LinkedList<String> list = new LinkedList<String>();
            // Set to true before the loop; if the flag is cleared, the loop stops before the next
            // book. Books already moved stay moved, and count includes only those books.
            fragment.keepGoing = true;
            while (true) {
                int currentOrder = order;
                if (!iterator.hasNext() || !fragment.keepGoing) {
                    break;
                }
                Long key = iterator.next().getKey();
                BookShelfItem item = bookMap.get(key);
                String className = DBAdapter.getInstance().queryShelfItemClassById(key.longValue());
                // Folder-type classes are left out of the list passed to clearInvalidClass here,
                // but the folder branch records every old class. contains keeps each class in the
                // list once.
                if (!DBAdapter.isFolderTypeBookShelf(className) && !list.contains(className)) {
                    list.add(className);
                }
                item.mBookClass = "书架";
                BookShelfManager.getInstance().onLongPress(item);
                DBAdapter.getInstance().updateBookClass(key.longValue(), "书架");
                DBAdapter instance = DBAdapter.getInstance();
                long longValue = key.longValue();
                order = currentOrder - 1;
                // Here the order goes in the fourth argument with -1 in the third. The folder
                // branch swaps these two slots and uses 3 instead of 1.
                instance.updateShelfItemAll(longValue, "书架", -1, currentOrder, 1);
                count++;
            }
            // Loading is dismissed and old classes are cleared before the count runnable is
            // posted, so onBooksMoved runs after the database work.
            fragment.dissmissLoad();
            DBAdapter.getInstance().clearInvalidClass(list);
            fragment.getHandler().post(new ToolsShelfFragment$MoveBooksTask$ShowCountRunnable(this, count));
        } else {
            ConcurrentHashMap<Long, BookShelfItem> bookMap = BookShelfManager.getInstance().getBookMap();
            Iterator<Map.Entry<Long, BookShelfItem>> iterator = bookMap.entrySet().iterator();
            int order = DBAdapter.getInstance().queryFirstInFolderOrder(folderName) - 1;
            LinkedList<String> list = new LinkedList<String>();
            fragment.keepGoing = true;
            while (true) {
                int currentOrder = order;
                if (!iterator.hasNext() || !fragment.keepGoing) {
                    break;
                }
                Long key = iterator.next().getKey();
                BookShelfItem item = bookMap.get(key);
                String className = DBAdapter.getInstance().queryShelfItemClassById(key.longValue());
                if (!list.contains(className)) {
                    list.add(className);
                }
                BookShelfManager.getInstance().moveToFolder(key);
                DBAdapter.getInstance().updateBookClass(key.longValue(), folderName);
                DBAdapter instance = DBAdapter.getInstance();
                long longValue = key.longValue();
                String targetClass = folderName;
                order = currentOrder - 1;
                instance.updateShelfItemAll(longValue, targetClass, currentOrder, -1, 3);
                count++;
            }
            fragment.dissmissLoad();
            DBAdapter.getInstance().clearInvalidClass(list);
            // The target folder itself is moved to the first order only after all of its new
            // contents have been written.
            DBAdapter.getInstance().pushFolderToFirstOrder(folderName);
            fragment.getHandler().post(new ToolsShelfFragment$MoveBooksTask$ShowFolderCountRunnable(this, count));
        }
    }
}
