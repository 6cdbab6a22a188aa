package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest {

    @After
    public void closeDatabases() {
        DBAdapter.getInstance().close();
        CommonDBAdapter.getInstance().close();
    }

    private static long addBook(String path, int bookId) {
        BookItem book = new BookItem(path);
        book.mBookID = bookId;
        book.mClass = DBAdapter.SHELF_CLASS;
        return DBAdapter.getInstance().insertBook(book);
    }

    @Test
    public void bookIsFoundByPathAndKeepsItsReadPosition() {
        long id = addBook("/sdcard/books/a.txt", 0);
        BookItem book = DBAdapter.getInstance().queryBook("/sdcard/books/a.txt");
        assertEquals(id, book.mID);
        assertEquals("a", book.mName);

        book.mReadPosition = "3:120";
        book.mReadPercent = 0.25f;
        assertEquals(1, DBAdapter.getInstance().updateBook(book));
        DBAdapter.getInstance().close();

        BookItem again = DBAdapter.getInstance().queryBook("/sdcard/books/a.txt");
        assertEquals("3:120", again.mReadPosition);
        assertEquals(0.25f, again.mReadPercent, 0f);
        assertNull(DBAdapter.getInstance().queryBook("/sdcard/books/none.txt"));
    }

    @Test
    public void newBooksGoFirstAndBooksReadButNotAddedStayOff() {
        addBook("/b/1.epub", 11);
        long second = addBook("/b/2.epub", 12);
        assertTrue(DBAdapter.getInstance().queryALLShelfBookId().containsAll(Arrays.asList(11, 12)));
        assertEquals(DBAdapter.getInstance().queryFirstOrder(), orderOf(second));

        DBAdapter.getInstance().setTmpInsertBookIdAndPath(13, "/b/3.epub");
        long third = addBook("/b/3.epub", 13);
        assertFalse(DBAdapter.getInstance().queryALLShelfBookId().contains(13));
        DBAdapter.getInstance().resetTmpInsertBookIdAndPath(13, "/b/3.epub");
        DBAdapter.getInstance().pushBookToFirstOrder(third);
        assertTrue(DBAdapter.getInstance().queryALLShelfBookId().contains(13));
        assertEquals(DBAdapter.getInstance().queryFirstOrder(), orderOf(third));
    }

    @Test
    public void aLocalBookReadButNotAddedStaysOffWhenAnotherLocalBookIsReset() {
        DBAdapter.getInstance().setTmpInsertBookIdAndPath(0, "/b/4.txt");
        DBAdapter.getInstance().resetTmpInsertBookIdAndPath(0, "/b/5.txt");
        assertEquals(DBAdapter.SHELF_ORDER_NONE, orderOf(addBook("/b/4.txt", 0)));
    }

    private static int orderOf(long id) {
        android.database.Cursor c = DBAdapter.getInstance().rawQuery(
                "select shelfItemOrder from shelfitem where shelfItemId=?", new String[]{String.valueOf(id)});
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void movingBooksIntoAFolderAndBackClearsTheEmptyFolder() {
        DBAdapter db = DBAdapter.getInstance();
        long id = addBook("/b/x.txt", 21);
        db.updateBookClass(id, "novels");
        db.updateShelfItemAll(id, "novels", db.queryFirstInFolderOrder("novels") - 1, -1, DBAdapter.SHELF_TYPE_IN_FOLDER);
        db.pushFolderToFirstOrder("novels");
        assertEquals("novels", db.queryShelfItemClassById(id));
        assertEquals(Arrays.asList("novels"), db.queryAllClassfy());
        assertEquals(Arrays.asList("21"), Arrays.asList(db.queryStoreBookIdsByClass("novels")));

        db.updateBookClass(id, DBAdapter.SHELF_CLASS);
        db.updateShelfItemAll(id, DBAdapter.SHELF_CLASS, -1, db.queryFirstOrder() - 1, DBAdapter.SHELF_TYPE_BOOK);
        db.clearInvalidClass(new LinkedList<>(Arrays.asList("novels")));
        assertTrue(db.queryAllClassfy().isEmpty());
        assertTrue(DBAdapter.isFolderTypeBookShelf(db.queryShelfItemClassById(id)));
    }

    @Test
    public void bookmarksAreKeptPerBookAndDeletedWithIt() {
        long id = addBook("/b/m.txt", 0);
        BookMark mark = new BookMark();
        mark.mBookID = id;
        mark.mPositon = "1:10";
        mark.mSummary = "text";
        assertNotEquals(-1, DBAdapter.getInstance().insertBookMark(mark));
        assertTrue(DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(id, "1:10"));
        assertEquals("text", DBAdapter.getInstance().queryBookMarksA(id).get(0).mSummary);

        assertTrue(DBAdapter.getInstance().deleteBook(id));
        assertTrue(DBAdapter.getInstance().deleteBookMark(id));
        assertTrue(DBAdapter.getInstance().queryBookMarksA(id).isEmpty());
    }

    @Test
    public void eventsAreCountedForTodayOnly() {
        CommonDBAdapter common = CommonDBAdapter.getInstance();
        common.insertEvent("cloud_resume_tip");
        common.insertEvent("cloud_resume_tip");
        assertEquals(2, common.queryEventNumToday("cloud_resume_tip"));
        assertEquals(0, common.queryEventNumAfterTime("cloud_resume_tip", System.currentTimeMillis() + 1000));
        assertNull(common.queryChapUnlockData("7"));
        common.insertChapUnlockData("7", "1");
        common.updateChapUnlockData("7", "1,2");
        assertEquals("1,2", common.queryChapUnlockData("7").name);
    }

    @Test
    public void aDeviceAccountIsNoLoginUntilTheUserLogsIn() {
        Account account = Account.getInstance();
        assertFalse(account.isRegistered());
        account.saveRegisterInfo("", "", null, "i100", "0", "", "", "", "zy1", 1);
        assertTrue(account.isRegistered());
        assertFalse(account.isLogin());

        account.saveAccountInfo(null, "u200", "1", "nick", "", "tok", "zy2");
        account.saveLoginType("13800000000", LoginType.Phone);
        assertTrue(account.isLogin());
        assertEquals("u200", account.getUserName());
        String sign = account.sign("a=1&b=2");
        assertNotNull(sign);
        assertEquals(sign, account.getSign("a=1&b=2"));
        assertNotEquals(sign, account.sign("a=1&b=3"));

        account.reLogin();
        assertFalse(account.isLogin());
        assertTrue(account.isRegistered());
    }
}
