/*
 * Keeps one shared list of chapter-update entries for books that are found in the local database,
 * and hands them out one at a time in rotation. updateBookList replaces the list from server data.
 * It fills in each entry's name and file path from the database and drops entries with no database
 * row. It then notifies the callback, or sets the refresh flag when no callback is registered.
 * removeBook blanks a slot with null instead of shrinking the list, so getNextBook skips null
 * slots while currentIndex rotates. isCurrentBookAbsent checks, by id, whether the last entry
 * handed out is still listed.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookChapUpdateManager {
    public static final String TAG = "阅读更新提醒";
    /**
     * Slot that getNextBook reads next; it wraps modulo the list size and returns to 0 on every
     * reset.
     */
    private int currentIndex = 0;//当前书籍
    /**
     * Set to true by updateBookList when entries arrive but no callback is registered; only
     * setRefresh2 changes it here.
     */
    private boolean refresh = false;//是否刷新

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final BookChapUpdateManager INSTANCE = new BookChapUpdateManager();
    }


    public static BookChapUpdateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BookChapUpdateManager() {

    }

    private boolean isEnabled() {
        return true;
    }

    private List<BookChapUpdate> bookList = new ArrayList<BookChapUpdate>();
    private UpdateCallback callback;
    /**
     * Last entry returned by getNextBook; neither reset nor removeBook clears it.
     */
    private BookChapUpdate currentBook;


    private void reset() {
        bookList.clear();
        currentIndex = 0;
    }

    /**
     * Returns true when nothing has been handed out yet or the list is empty; since removal nulls
     * the slot, a removed current book reads as absent.
     */
    public boolean isCurrentBookAbsent() {
        if (!isEnabled()) {
            return false;
        }

        if (currentBook == null || bookList == null || bookList.isEmpty()) {
            return true;
        }
        for (BookChapUpdate b : bookList) {
            if (b != null && currentBook.getBookId() == b.getBookId()) {
                return false;
            }
        }
        return true;
    }


    public boolean isRefresh() {
        return refresh;
    }

    private void logBookList(String message) {
        LOG.I(TAG, message + ":" + Arrays.toString(bookList.toArray()));
    }

    public BookChapUpdate getNextBook() {
        if (!isEnabled()) {
            return null;
        }

        if (bookList==null||bookList.isEmpty()) {
            LOG.I(TAG, "list为空，取不到要展示的书籍");
            return null;
        }
        // A single entry is returned without moving currentIndex; if that slot is null, control
        // falls to the final log and returns null.
        if ( bookList.size() == 1) {
            BookChapUpdate book = bookList.get(0);
            if (book != null) {
                LOG.I(TAG, "取到要展示的书籍为:" + book);
                currentBook = book;
                return book;
            }
        } else {
            // Example: slots [A, null, C] with currentIndex 1 reads null and moves to 2, then
            // reads C, moves to 0 and returns C; the next call returns A. A null slot read as the
            // index wraps to 0 ends the search with null.
            while ( currentIndex < bookList.size()) {
                BookChapUpdate book = bookList.get(currentIndex);
                currentIndex = (currentIndex + 1) % bookList.size();
                if (book != null) {
                    LOG.I(TAG, "取到要展示的书籍为:" + book);
                    currentBook = book;
                    return book;
                } else {
                    if(currentIndex == 0){
                        LOG.I(TAG, "取到要展示的书籍为:null,因为循环了一圈都为null");
                        return null;
                    }
                }
            }
        }
        LOG.I(TAG,
                "取要展示的书籍为null,currIndex=" + currentIndex + ",list.size()="
                        + bookList.size());

        return null;
    }

    public boolean removeBook(BookChapUpdate book) {
        if (!isEnabled()) {
            return false;
        }
        if (book == null) {
            return false;
        }
        logBookList("将要删除书籍:" + book + ",删除前书籍共有:");
        // The slot is set to null rather than removed, so the positions that currentIndex walks
        // stay aligned.
        int result = bookList.indexOf(book);
        if (result != -1) {
            bookList.set(result, null);
            logBookList("删除后剩余书籍");
            return true;
        }
        logBookList("未找到要删除的书:" + book);
        return false;
    }

    public boolean removeBookById(String bookId) {
        if (!isEnabled()) {
            return false;
        }
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }

        if (bookList==null||bookList.isEmpty()) {
            return false;
        }
        logBookList("将要删除书籍id为:" + bookId + ",删除前书籍共有:");
        BookChapUpdate book = null;
        for (BookChapUpdate b : bookList) {
            if (b != null) {
                // Concatenating with "" turns the entry id into a string so it can be compared
                // with the string argument; with no match, book stays null and removeBook returns
                // false.
                if (bookId.equals("" + b.getBookId())) {
                    book = b;
                    break;
                }
            }
        }
        return removeBook(book);
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public void setRefresh2(boolean refresh) {
        this.refresh = refresh;
    }

    public void updateBookList(List<BookChapUpdate> serverList) {
        if (!isEnabled()) {
            return;
        }
        // An empty or null server list still notifies the callback, unlike the non-empty path,
        // which notifies only when at least one entry survives.
        if (serverList == null || serverList.size() == 0) {
            LOG.I(TAG, "serverList == null || serverList.size() == 0");
            reset();
            if (callback != null) {
                callback.onDataUpdate();
            }
            return;
        }
        // Drops old entries and null slots and restarts the rotation at the first entry.
        reset();
        for (BookChapUpdate book : serverList) {

            // This local variable hides the currentBook field, which is left unchanged here.
            BookItem currentBook = DBAdapter.getInstance().queryBookID(
                    book.getBookId());

            if (currentBook != null) {
                book.setBookName(currentBook.mName);
                book.setFilePath(currentBook.mFile);
            } else {
                LOG.I(TAG, "数据库书籍为null:" + book.getBookId());
                continue;
            }
            LOG.I(TAG, "数据库查询到:" + book.getBookId() + " 添加到了list中");
            bookList.add(book);
        }
        LOG.I(TAG, "请求回来的订阅有更新书籍，且在书架上的为:" + bookList);
        // If every entry was filtered out, neither the callback nor the refresh flag is touched,
        // and the list stays empty.
        if (bookList.size() > 0) {
            LOG.I(TAG, "请求回来的订阅有更新书籍:" + bookList.size());
            if (callback != null) {
                LOG.I(TAG, " IData != null mIData.onDataUpdate();");

                callback.onDataUpdate();
            } else {
                LOG.I(TAG, "BKChapUpdateManager.getInstance().setRefresh(true)");
                BookChapUpdateManager.getInstance().setRefresh2(true);
            }
        }


    }

    /**
     *
     * @param book 保存此书籍
     */
    public void saveBook(BookChapUpdate book) {
        // Replaces an equal entry in place or appends it; unlike the other mutators it has no
        // enabled guard and notifies nobody.
        int result = bookList.indexOf(book);
        if (result != -1) {
            bookList.set(result, book);
        } else {
            bookList.add(book);
        }
    }
}
