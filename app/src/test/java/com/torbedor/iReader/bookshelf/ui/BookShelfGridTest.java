/*
 * Drives the bookshelf through its real screens: books are written as small UTF-8 text files,
 * imported by tapping rows of the local import screen, and the main screen is built and switched
 * to the bookshelf tab, with the shelf measured to 1080 by 1800 so its grid has laid-out cells.
 * shownNames reads the shelf adapter's rows, folders in brackets and books by their shelf names.
 * drag performs a long press on one cell, a move onto another, a 400 ms rest and a release. The
 * tests cover import order, reordering and folder creation by drag, persistence across a database
 * reopen, the import screen's letter index, and which screen a tapped book opens.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;


import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfGridTest {

    /** The database of this test's app (work an earlier test left running may have opened that test's). */
    @Before
    @After
    public void close() {
        // Closing at both ends means the next DBAdapter call opens the database afresh.
        DBAdapter.getInstance().close();
    }

    public static File writeBook(File dir, String name) throws IOException {
        // mkdirs is harmless when the folder already exists; its result is not checked.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A chapter heading and one line with the file name, so each book's text differs.
            out.write(("第一章 开始\n" + name + " 的正文。\n").getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Imports the files of dir through the local import screen, tapping each file row. */
    public static void importAll(File dir) {
        Intent intent = new Intent().putExtra(ActivityLocalImage.EXTRA_PATH, dir.getPath());
        ActivityLocalImage screen = Robolectric.buildActivity(ActivityLocalImage.class, intent).setup().get();
        ListView list = screen.getListView();
        // A copy keeps the loop's list fixed even if tapping rows changes the adapter's own list.
        List<FileItem> items = new ArrayList<>(screen.getFileAdapter().getFileItems());
        for (int i = 0; i < items.size(); i++) {
            // Label rows are skipped; only the other rows are tapped, and the clicked view passed
            // is null with the index as both position and id.
            if (!items.get(i).isLabel()) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Starts the app's main screen and opens the bookshelf tab; returns its shelf page, laid out. */
    public static BookShelfFragment showShelf() {
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // The top fragment of the cover manager is taken to be the tab host.
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        NightAnimateMainTabFrameLayout bar = tabs.getView().findViewById(com.dj.qinxian.R.id.main_tab_frame);
        // Taps each tab whose type is the bookshelf, treating the bar's tab index as the config
        // list index.
        for (int i = 0; i < MainTabConfig.getBottomTabs().size(); i++) {
            if (MainTabConfig.getBottomTabs().get(i).type == MainTabConfig.TAB_TYPE_BOOKSHELF) {
                bar.getTab(i).performClick();
            }
        }
        // The tab switch completes on the main looper, so it is idled before the current fragment
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        BookShelfFragment shelf = (BookShelfFragment) ((BKShelfContainerFragment) tabs.getCurrentFragment()).getCurrentFragment();
        View root = shelf.getView();
        // An exact measure and layout give the grid real child cells with bounds, which drag uses
        // for its coordinates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1800);
        return shelf;
    }

    public static List<String> shownNames(BookShelfFragment shelf) {
        List<String> names = new ArrayList<>();
        for (ShelfItem row : shelf.getAdapter().getRows()) {
            // Folders show as [name]; a book row shows the name the shelf manager stores for its
            // id.
            names.add(row.type == DBAdapter.SHELF_TYPE_FOLDER ? "[" + row.name + "]"
                    : BookShelfManager.getInstance().getShelfBook(row.id).mBookName);
        }
        return names;
    }

    private static void touch(View grid, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the meta state is 0, enough for the
        // grid's move and up handling.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Long-presses the cell at from and lets go at (x, y) of the cell at to, after resting there. */
    private static void drag(ViewGridBookShelf grid, int from, int to, boolean ontoMiddle) {
        View cell = grid.getChildAt(from);
        // The drag is started by calling the long-click handler directly instead of timing a
        // press.
        grid.onItemLongClick(grid, cell, from, from);
        View target = grid.getChildAt(to);
        // The test expects a drop on the target's middle to make a folder and a drop just inside
        // its right edge, 2 px within the background padding, to move the book; for example
        // dragging cell 0 to cell 2 turns crow, 白夜行, alpha into 白夜行, alpha, crow.
        float x = ontoMiddle ? (target.getLeft() + target.getRight()) / 2f : target.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - 2;
        // Vertically the point is the middle of the book image, below its top padding.
        float y = target.getTop() + BookImageView.mBookPaddingBGTop + BookImageView.mSingleBookHeight / 2f;
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        // 400 ms of looper time spent hovering before the release lets the grid act on the
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        touch(grid, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void importedBooksShowAndDragsAndFoldersStayAfterRestart() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "books");
        writeBook(dir, "alpha.txt");
        writeBook(dir, "白夜行.txt");
        writeBook(dir, "crow.txt");
        importAll(dir);
        assertEquals(3, DBAdapter.getInstance().queryALLBook().size());

        BookShelfFragment shelf = showShelf();
        // the last imported comes first; the add tile follows the books
        assertEquals(List.of("crow", "白夜行", "alpha"), shownNames(shelf));
        // Three books plus the add tile make four cells.
        assertEquals(4, shelf.getGridView().getChildCount());

        drag(shelf.getGridView(), 0, 2, false);
        assertEquals(List.of("白夜行", "alpha", "crow"), shownNames(shelf));

        // Dropping alpha (cell 1) onto the middle of 白夜行 (cell 0) puts both into a new folder,
        // which then stands before crow.
        drag(shelf.getGridView(), 1, 0, true);
        assertEquals(List.of("[新建文件夹]", "crow"), shownNames(shelf));

        // Closing the database here makes the rebuilt shelf read its rows from a reopened
        // database.
        DBAdapter.getInstance().close();
        BookShelfFragment again = showShelf();
        assertEquals(List.of("[新建文件夹]", "crow"), shownNames(again));
        List<String> inFolder = new ArrayList<>();
        for (com.torbedor.iReader.bookshelf.item.BookShelfItem b : BookShelfManager.getInstance().queryFolderBooks("新建文件夹")) {
            inFolder.add(b.mBookName);
        }
        assertTrue(inFolder.containsAll(List.of("alpha", "白夜行")));
    }

    /** The shelf's import button opens the local import; its A-Z index jumps to a letter's files, one is taken. */
    @Test
    public void theImportButtonsLetterIndexJumpsToAFileThatIsThenOnTheShelf() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "az");
        // Twenty files, a10 to a29, plus zebra make the listing long enough that zebra starts off
        // screen.
        for (int i = 10; i < 30; i++) {
            writeBook(dir, "a" + i + ".txt");
        }
        writeBook(dir, "zebra.txt");
        BookShelfFragment shelf = showShelf();
        shelf.getView().findViewById(com.dj.qinxian.R.id.bookshelf_import).performClick();
        Intent started = shadowOf(shelf.getActivity()).getNextStartedActivity();
        ActivityLocalImage screen = Robolectric.buildActivity(ActivityLocalImage.class, started).setup().get();
        ListView list = screen.getListView();
        List<FileItem> items = screen.getFileAdapter().getFileItems();
        for (int i = 0; i < items.size(); i++) {
            // Opens the az folder from the import screen's starting listing.
            if (items.get(i).mIsDirectory && "az".equals(items.get(i).mTitle)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        assertEquals(dir, screen.getDirectory());
        int zebra = items.size() - 1;
        assertEquals("zebra.txt", items.get(zebra).mTitle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getLastVisiblePosition() < zebra);

        screen.showLetterIndex();
        GridView letters = (GridView) shadowOf(screen.getIndexDialog()).getView();
        // The cell at position 26 of the letter grid is tapped; the list is then expected to have
        // scrolled so that zebra's row is visible.
        letters.performItemClick(null, 26, 26);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getFirstVisiblePosition() <= zebra && zebra <= list.getLastVisiblePosition());
        // Tapping zebra's row imports that file, so the shelf then shows only zebra.
        list.performItemClick(null, zebra, zebra);
        assertEquals(List.of("zebra"), shownNames(showShelf()));
    }

    @Test
    public void tappingABookOpensItsFileInTheReaderAndAnOfficeDocumentInTheOfficeApp() throws IOException {
        File book = writeBook(new File(Environment.getExternalStorageDirectory(), "one"), "only.txt");
        File doc = writeBook(book.getParentFile(), "report.docx");
        importAll(book.getParentFile());
        BookShelfFragment shelf = showShelf();
        // report (the .docx) is cell 0 and only is cell 1.
        assertEquals(List.of("report", "only"), shownNames(shelf));
        ViewGridBookShelf grid = shelf.getGridView();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent started = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        // The reader receives the file's path in the FilePath extra.
        assertEquals(book.getPath(), started.getStringExtra("FilePath"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent office = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.norvavio.moffice_eng", office.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, office.getAction());
        assertEquals("content", office.getData().getScheme());
        // The .docx holds the same plain text as a .txt book, so its office type is taken from the
        // file name's extension.
        assertEquals(FileItem.TYPE_OFFICE, DBAdapter.getInstance().queryBook(doc.getPath()).mType);
    }
}
