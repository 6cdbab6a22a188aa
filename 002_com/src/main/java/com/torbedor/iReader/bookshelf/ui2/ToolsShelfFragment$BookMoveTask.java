/*
 * Moves every currently selected book either onto the main shelf or into a named folder, updating
 * the in-memory shelf manager and the database for each book. It then clears the source classes it
 * collected and posts a UI callback carrying the number of books moved. The loop continues only
 * while fragment.isMovingBooks stays true, so clearing that flag stops the move between books.
 * Only the final callback goes through the fragment's handler.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 循环操作整理到文件夹中
 */
class ToolsShelfFragment$BookMoveTask implements Runnable {
    final String className;
    final Runnable doneRunnable;
    final ToolsShelfFragment fragment;
    final BookImageView view;

    ToolsShelfFragment$BookMoveTask(ToolsShelfFragment fragment, String className, BookImageView view, Runnable done) {
        this.fragment = fragment;
        this.className = className;
        this.view = view;
        doneRunnable = done;
    }

    @Override
    public void run() {
        int i;
        Iterator<Map.Entry<Long, BookShelfItem>> iter;
        int pos;
        // A target equal to the all-class string means the books leave their folders and go onto
        // the main shelf.
        if (APP.getString(R.string.bksh_all_class).equals(this.className)) {
            ConcurrentHashMap<Long, BookShelfItem> myList = BookShelfManager.getInstance().getSelectedBooks();
            iter = myList.entrySet().iterator();
            // New order values start one below the current first order and decrease per book. For
            // example, a first order of 10 gives 9, 8, 7 in the map's iteration order.
            pos = DBAdapter.getInstance().queryFirstOrder() - 1;
            LinkedList<String> classNames = new LinkedList<>();
            fragment.isMovingBooks = true;
            i = 0;
            while (iter.hasNext() && fragment.isMovingBooks) {
                Map.Entry<Long, BookShelfItem> entry = iter.next();
                Long id = entry.getKey();
                BookShelfItem item = myList.get(id);
                String oldClassName = DBAdapter.getInstance().queryShelfItemClassById(id);
                // Each distinct source class for which isFolderTypeBookShelf is false is collected
                // once, for clearInvalidClass after the loop.
                if (!DBAdapter.isFolderTypeBookShelf(oldClassName) && !classNames.contains(oldClassName)) {
                    classNames.add(oldClassName);
                }
                item.mBookClass = "书架";
                BookShelfManager.getInstance().addShelfItem(item);
                DBAdapter.getInstance().updateBookClass(id, "书架");
                // This branch passes -1 third, pos fourth and mode 1, while the folder branch
                // below passes pos third, -1 fourth and mode 3, so keep the slots matched to the
                // branch.
                DBAdapter.getInstance().updateShelfItemAll(id, "书架", -1, pos, 1);
                pos--;
                i++;
            }
            // Loading is dismissed and collected classes are cleared before the UI callback is
            // posted, so the view updates only after the database work is done.
            fragment.dissmissLoad();
            DBAdapter.getInstance().clearInvalidClass(classNames);
            // i is the count actually moved, which is smaller than the selection if isMovingBooks
            // was cleared part way through.
            fragment.getHandler().post(new ToolsShelfFragment$BookMoveTask$ItemRefreshRunnable(this, i));
            return;
        }
        ConcurrentHashMap<Long, BookShelfItem> myList = BookShelfManager.getInstance().getSelectedBooks();
        iter = myList.entrySet().iterator();
        // Orders start one below the first order inside the target folder. For example, a first
        // in-folder order of 5 gives 4, 3, 2 and so on.
        pos = DBAdapter.getInstance().queryFirstInFolderOrder(this.className) - 1;
        LinkedList<String> classNamesx = new LinkedList<>();
        fragment.isMovingBooks = true;
        i = 0;
        while (iter.hasNext() && fragment.isMovingBooks) {
            Map.Entry<Long, BookShelfItem> entry = iter.next();
            Long id = entry.getKey();
            BookShelfItem item = myList.get(id);
            String oldClassName = DBAdapter.getInstance().queryShelfItemClassById(id);
            // Unlike the main-shelf branch, every distinct source class is collected here, without
            // the isFolderTypeBookShelf filter.
            if (!classNamesx.contains(oldClassName)) {
                classNamesx.add(oldClassName);
            }
            // Books are removed from the in-memory shelf here, whereas the main-shelf branch adds
            // them back.
            BookShelfManager.getInstance().removeShelfItem(id);
            DBAdapter.getInstance().updateBookClass(id, this.className);
            DBAdapter.getInstance().updateShelfItemAll(id, this.className, pos, -1, 3);
            pos--;
            i++;
        }
        fragment.dissmissLoad();
        DBAdapter.getInstance().clearInvalidClass(classNamesx);
        // The target folder is pushed to the first order only after all books have been written
        // into it.
        DBAdapter.getInstance().pushFolderToFirstOrder(this.className);
        fragment.getHandler().post(new ToolsShelfFragment$BookMoveTask$MoveDoneRunnable(this, i));
    }
}
