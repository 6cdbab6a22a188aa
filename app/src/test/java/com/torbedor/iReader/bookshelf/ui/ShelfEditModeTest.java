/*
 * Drives the shelf's edit mode and sort dialog, then reopens the database to check that the
 * results were stored. The first test picks grid cells by tapping, moves them into a folder,
 * deletes a book with its file, moves the folder's books back and sorts by name. The second orders
 * the shelf by reading time and by progress, renames a folder through its dialog and checks that
 * select all reaches the books inside folders. Positions tapped depend on the order the previous
 * assertion pins.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.importAll;
import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.showShelf;
import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.shownNames;
import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui2.ToolsShelfFragment;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfEditModeTest {

    /** The database of this test's app (the move task of an earlier test may have opened that test's). */
    @Before
    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /**
     * Uses the position as both the item position and the id; in edit mode the click toggles that
     * cell's selection.
     */
    private static void tap(BookShelfFragment shelf, int position) {
        ViewGridBookShelf grid = shelf.getGridView();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * An empty selection means the background move has finished. The wait asserts nothing, so a
     * stalled move shows up in the assertion that follows it.
     */
    private static void waitUntilMoved() throws InterruptedException {
        for (int i = 0; i < 250 && !BookShelfManager.getInstance().getSelectedBooks().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void editModeMovesDeletesAndSortsAndTheShelfKeepsIt() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "edit");
        writeBook(dir, "delta.txt");
        File gone = writeBook(dir, "bravo.txt");
        writeBook(dir, "charlie.txt");
        writeBook(dir, "alpha.txt");
        importAll(dir);
        BookShelfFragment shelf = showShelf();
        assertEquals(List.of("delta", "charlie", "bravo", "alpha"), shownNames(shelf));

        ToolsShelfFragment tools = shelf.enterEditMode();
        // Positions 0 and 1 are delta and charlie in the order just asserted.
        tap(shelf, 0);
        tap(shelf, 1);
        // Moving into a new folder name creates it, so the folder replaces both books as the first
        // entry.
        tools.moveTo("收藏");
        waitUntilMoved();
        assertEquals(List.of("[收藏]", "bravo", "alpha"), shownNames(shelf));

        // After the move, position 1 is bravo, whose file is `gone`.
        tap(shelf, 1);
        // The true argument also removes the file from storage, as the exists check shows.
        tools.delete(true);
        assertFalse(gone.exists());
        assertEquals(List.of("[收藏]", "alpha"), shownNames(shelf));

        // Position 0 is the folder. Moving it to the all-books class puts its books back on the
        // shelf, and queryAllClassfy is empty at the end.
        tap(shelf, 0);
        tools.moveTo(APP.getString(com.dj.qinxian.R.string.bksh_all_class));
        waitUntilMoved();
        tools.close();
        shelf.sort(BookShelfManager.SORT_NAME);
        assertEquals(List.of("alpha", "charlie", "delta"), shownNames(shelf));

        // Closing forces the next showShelf to reload from storage, so the assertion checks what
        // was saved rather than what is in memory.
        DBAdapter.getInstance().close();
        assertEquals(List.of("alpha", "charlie", "delta"), shownNames(showShelf()));
        assertTrue(DBAdapter.getInstance().queryAllClassfy().isEmpty());
    }

    private static void addBook(String name, long readTime, int chapter) {
        BookItem book = new BookItem("/sdcard/books/" + name + ".txt");
        book.mClass = DBAdapter.SHELF_CLASS;
        book.mReadTime = readTime;
        book.mCurChapIndex = chapter;
        DBAdapter.getInstance().insertBook(book);
    }

    /**
     * The item is the dialog's row index: here 1 sorts by last reading and 2 by progress.
     */
    private static void chooseSort(BookShelfFragment shelf, int item) {
        shelf.showSortDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The sort dialog orders by last reading and by progress (books begun first); a folder's dialog renames it; select all. */
    @Test
    public void theSortDialogSortsByTimeAndProgressAndAFolderIsRenamedInItsDialog() {
        addBook("early", 1000L, 3);
        addBook("late", 9000L, 0);
        addBook("never", 0L, 0);
        BookShelfFragment shelf = showShelf();
        // By read time, newest first: late (9000), early (1000), never (0).
        chooseSort(shelf, 1);
        assertEquals(List.of("late", "early", "never"), shownNames(shelf));
        // early is the only book past chapter 0, so it comes first.
        chooseSort(shelf, 2);
        assertEquals(List.of("early", "late", "never"), shownNames(shelf));

        List<ShelfItem> rows = shelf.getAdapter().getRows();
        // Rows 2 and 1 after the progress sort are never and late, so only early stays outside the
        // folder.
        BookShelfManager.getInstance().mergeIntoFolder(rows.get(2), rows.get(1), "收藏");
        shelf.showFolder("收藏");
        ((EditText) shelf.getFolderDialog().findViewById(com.dj.qinxian.R.id.bookshelf_folder_name)).setText("完结");
        // Dismissing the dialog stores the edited name; idling lets that finish before the
        // database is closed.
        shelf.getFolderDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        DBAdapter.getInstance().close();
        BookShelfFragment again = showShelf();
        assertEquals(List.of("early", "[完结]"), shownNames(again));
        assertEquals(2, BookShelfManager.getInstance().queryFolderBooks("完结").size());
        // select all chooses the books in the folder too
        again.enterEditMode().getView().findViewById(com.dj.qinxian.R.id.btn_select).performClick();
        // 3 is early plus the two books in 完结.
        assertEquals(3, BookShelfManager.getInstance().getSelectedBooks().size());
    }
}
