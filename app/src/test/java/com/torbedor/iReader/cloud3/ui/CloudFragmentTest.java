/*
 * Exercises the cloud shelf page under Robolectric. Each test opens CloudFragment through
 * DynamicPageLauncher as a cover page on a plain ActivityBase, then drives its ListView and search
 * EditText. A polling helper idles the main looper while waiting for the adapter to reflect
 * backend replies. The first test covers search, hiding a book through the delete dialog, the hide
 * surviving a reopen, and tab switching. The second downloads a tapped book onto the shelf and
 * checks that a second tap launches the reader.
 */
package com.torbedor.iReader.cloud3.ui;

import static com.torbedor.app.shortplay.ShortPlayTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadingScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
        GoldTaskDao.getInstance().close();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // The default of 500 tries gives about five seconds of sleeps.
        await(done, 500);
    }

    private static void await(BooleanSupplier done, int tries) throws Exception {
        // Each try sleeps 10 ms so background threads can answer, then idles the main looper so
        // their posted callbacks run. The loop stops as soon as the condition holds; if every try
        // runs out, the final assertion fails the test.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the cloud shelf as the app does, a page over the screen. */
    private static CloudFragment open(ActivityBase activity) {
        DynamicPageLauncher.openPage(activity, DynamicPageLauncher.getPageUrlForClass(CloudFragment.class.getName()), null, -1, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds only because the page was pushed and the looper idled just above; before
        // that, the top fragment could still be another page.
        return (CloudFragment) activity.getCoverFragmentManager().getTopFragment();
    }

    /** The owned books come from the backend, a search narrows them, a hidden one is gone for good. */
    @Test
    public void cloudBooksListSearchAndHide() throws Exception {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        CloudFragment fragment = open(activity);
        ListView list = find(fragment.getView(), ListView.class);
        // Three owned books must arrive from the backend before searching, or the filter counts
        // below would mean nothing.
        await(() -> list.getAdapter().getCount() == 3);
        // and the sync asked at the open has ended (ending, it lists the books again)
        await(() -> fragment.mPresenter.getManager().isSyncDone());

        EditText search = find(fragment.getView(), EditText.class);
        search.setText("灯火");
        // Typing into the search box filters the list down to the one book whose name contains
        // "灯火".
        await(() -> list.getAdapter().getCount() == 1);
        CloudBook book = (CloudBook) list.getAdapter().getItem(0);
        assertEquals("长街灯火", book.getBookName());

        // The long click and item click on row 0 come before showDeleteDialog, which is called on
        // the adapter directly. Confirming its positive button must leave the filtered list empty.
        list.getAdapter().getView(0, null, list).performLongClick();
        list.performItemClick(null, 0, 0);
        ((CloudFragment.BooksAdapter) list.getAdapter()).showDeleteDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        search.setText("");
        // With the search cleared, the full list shows two of the original three books.
        await(() -> list.getAdapter().getCount() == 2);
        // Closing and reopening the page checks that the hidden book stays gone, not just filtered
        // out of the old adapter.
        activity.getCoverFragmentManager().finishFragment(fragment, false);
        shadowOf(Looper.getMainLooper()).idle();
        CloudFragment again = open(activity);
        ListView list2 = find(again.getView(), ListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> list2.getAdapter().getCount() == 2);

        // Tab switches reuse the same ListView; each tab's content is recognized by a substring of
        // the first item's toString.
        again.selectTab(CloudFragment.TAB_ALBUMS);
        await(() -> list2.getAdapter().getCount() == 2 && list2.getAdapter().getItem(0).toString().contains("山河"));
        again.selectTab(CloudFragment.TAB_RESERVE);
        await(() -> list2.getAdapter().getItem(0).toString().contains("纸书"));
    }

    /** A tapped owned book is asked for its detail, its file is downloaded and it lands on the shelf; tapped again, it opens in the reader. */
    @Test
    public void tappedCloudBookLandsOnShelfAndOpensInTheReader() throws Exception {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        CloudFragment fragment = open(activity);
        ListView list = find(fragment.getView(), ListView.class);
        EditText search = find(fragment.getView(), EditText.class);
        search.setText("云上");
        await(() -> list.getAdapter().getCount() == 1);

        // The first tap on a book not yet on the shelf fetches its detail and downloads its file
        // to the book directory as the book name plus ".epub".
        list.performItemClick(null, 0, 0);
        String path = PATH.getBookDir() + "云上书院.epub";
        // The stand-in sends a book's file at a slow network's pace.
        await(() -> DBAdapter.getInstance().queryBook(path) != null, 3000);
        // The longer wait, 3000 tries or about 30 s of sleeps, covers the slow transfer; the shelf
        // row must carry book id 10004.
        assertEquals(10004, DBAdapter.getInstance().queryBook(path).mBookID);
        // Opening the file as a zip and finding both entries shows the download is a readable EPUB
        // archive.
        try (ZipFile epub = new ZipFile(path)) {
            assertNotNull(epub.getEntry("content.opf"));
            assertNotNull(epub.getEntry("c8.xhtml"));
        }

        // Tapped again, the same row finds the book on the shelf and starts
        // Activity_BookBrowser_TXT with its path.
        list.performItemClick(null, 0, 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(path, launch.getStringExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY));
        // ReadingScreenTest.read starts the reader from that intent, so the chapter title and
        // opening text can be checked.
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(launch);
        assertEquals("第一章", reader.get().getBookBrowserFragment().layoutCore.getChapterNameCur());
        assertTrue(reader.get().getBookBrowserFragment().layoutCore.getPageContent().startsWith("第一章\n天色渐晚"));
        reader.pause().stop().destroy();
    }
}
