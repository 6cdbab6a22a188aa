/*
 * Checks that a shelf backup, a wiped database and a restore bring back the same folder and books.
 * Store books are seeded straight into the database, and the shelf is shown through the grid
 * test's helpers. Each asynchronous step is confirmed by polling for its toast. The restore helper
 * resets toasts, opens the merge or replace dialog and clicks one button. The test then compares
 * the shown names after a merge and after taking the cloud's shelf.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.showShelf;
import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.shownNames;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfBackupTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /**
     * A store id (bookId) is what puts a book into the backup; the local file inserted below has
     * none and is missing after the restore.
     */
    private static void addStoreBook(String name, int bookId) {
        BookItem book = new BookItem("/sdcard/books/" + name + ".epub");
        book.mBookID = bookId;
        book.mType = 10;
        book.mClass = DBAdapter.SHELF_CLASS;
        DBAdapter.getInstance().insertBook(book);
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, idling the main looper each pass so posted toasts
     * appear; the final assertEquals reports the last toast seen if the text never came.
     */
    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupAndARestoreBringTheSameShelfBack() throws Exception {
        DBAdapter.getInstance().close(); // an earlier test's app may hold its database
        addStoreBook("三体", 101);
        addStoreBook("活着", 102);
        addStoreBook("围城", 103);
        BookItem local = new BookItem("/sdcard/books/notes.txt");
        local.mClass = DBAdapter.SHELF_CLASS;
        DBAdapter.getInstance().insertBook(local);
        BookShelfFragment shelf = showShelf();
        List<ShelfItem> rows = shelf.getAdapter().getRows();
        // Rows 1 and 2 become folder 经典, which leaves three entries: the local book, the folder
        // and the remaining store book.
        BookShelfManager.getInstance().mergeIntoFolder(rows.get(1), rows.get(2), "经典");
        // The grid keeps its old rows until refreshed, so the folder would not be shown without
        // this.
        shelf.refresh();
        List<String> before = shownNames(shelf);
        assertEquals(List.of("notes", "[经典]", "三体"), before);

        shelf.backupShelf();
        waitForToast("书架已备份");

        // The handle is closed before the file is deleted, so the next showShelf opens a new,
        // empty database.
        DBAdapter.getInstance().close();
        IreaderApplication.getInstance().deleteDatabase(DBAdapter.DB_NAME);
        BookShelfFragment fresh = showShelf();
        assertEquals(List.of(), shownNames(fresh));

        // The positive button merges the cloud's shelf into the empty local one.
        restore(fresh, DialogInterface.BUTTON_POSITIVE);
        // the local file had no store id, so it was not in the backup
        assertEquals(List.of("[经典]", "三体"), shownNames(fresh));
        assertEquals(2, BookShelfManager.getInstance().queryFolderBooks("经典").size());

        // a shelf of its own: merging keeps its book beside the cloud's; taking the cloud's drops it
        addStoreBook("边城", 104);
        // The positive button merges again, so 边城, added only locally, stays beside the restored
        // entries.
        restore(fresh, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("[经典]", "三体", "边城"), shownNames(fresh));
        // The neutral button takes the cloud's shelf as it is, so 边城 is dropped.
        restore(fresh, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("[经典]", "三体"), shownNames(fresh));
    }

    /** Restores the cloud's shelf through the button of the merge / replace dialog. */
    private static void restore(BookShelfFragment shelf, int button) throws InterruptedException {
        // Without the reset, the previous restore's toast would satisfy waitForToast at once,
        // before this restore finished.
        ShadowToast.reset();
        shelf.refresh();
        shelf.restoreShelf();
        // Idling lets the dialog be built before getLatestDialog looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitForToast("书架已同步");
        // Reloads the rows the restore wrote, so shownNames sees them.
        shelf.refresh();
    }
}
