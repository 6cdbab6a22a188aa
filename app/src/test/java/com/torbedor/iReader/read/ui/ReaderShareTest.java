package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookLayerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Sharing from the reading screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderShareTest {

    private ActivityController<Activity_BookBrowser_TXT> reader;

    @After
    public void close() {
        reader.pause().stop().destroy();
        DBAdapter.getInstance().close();
    }

    /**
     * A book of the store (the backend stand-in's books.json) as an EPUB kept on the shelf (a TXT
     * takes the id of its file, none), tapped there and read.
     */
    public static ActivityController<Activity_BookBrowser_TXT> openStoreBook(int storeId) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "store/garden.epub");
        file.getParentFile().mkdirs();
        String line = "<p>\u6625\u5929\u6765\u4e86\uff0c\u5c0f\u8349\u7eff\u4e86\u3002</p>";
        Files.copy(BookLayerTest.epub(line.repeat(60), line).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        BookItem item = new BookItem(file.getPath());
        item.mBookID = storeId;
        item.mName = "garden";
        item.mClass = DBAdapter.SHELF_CLASS;
        DBAdapter.getInstance().insertBook(item);
        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        ViewGridBookShelf grid = shelf.getGridView();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return ReadingScreenTest.read(shadowOf(shelf.getActivity()).getNextStartedActivity());
    }

    /** The more menu's share sends the book's page as text, and its site listener counts the share. */
    @Test
    public void theMoreMenuSharesTheBookAndCountsTheShare() throws Exception {
        java.util.List<org.json.JSONObject> clicks = ReadingScreenTest.tracked("click_Item");
        reader = ReadingScreenTest.openShelfTxt();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        page.onCenterTapped();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ReadingScreenTest.findText(page.readMenuBar, "\u66f4\u591a").performClick(); // more
        page.mControl.getWindow(ReadMoreWindow.WINDOW_ID).findViewWithTag(6).performClick(); // share
        Intent send = shadowOf(reader.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page.layoutCore.getPageContent()));
        assertTrue(clicks.stream().anyMatch(p -> "\u5206\u4eab".equals(p.optString("content"))
                && "\u9605\u8bfb\u9875-\u83dc\u5355".equals(p.optString("position"))));
    }

    /** A store book's selected line is made into a card, which goes to the apps that share pictures; a screenshot of its page is offered as a card too. */
    @Test
    public void aSelectedLineOfAStoreBookIsSharedAsAPicture() throws Exception {
        // a store id the stand-in has no cover for: the card's cover, which the app decodes as RGB_565,
        // cannot be drawn by Robolectric's legacy graphics (it failed whenever the cover came in time)
        // an earlier test's reader, never destroyed, keeps the share manager's monitor on that test's app
        org.robolectric.util.ReflectionHelpers.setStaticField(com.dj.qinxian.share.ShareManager.class, "sInstance", null);
        reader = openStoreBook(10091);
        BookBrowserFragment page = reader.get().getBookBrowserFragment();

        page.layoutCore.onLongPress(page.bookView.getWidth() / 2, page.bookView.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
        View share = page.mControl.getWindow(900000003).findViewById(com.dj.qinxian.R.id.tex_read_highlight_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(reader.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // a screenshot taken on the page offers the page's card too
        org.robolectric.Robolectric.setupContentProvider(com.dj.qinxian.share.ScreenshotShareTest.Pictures.class, android.provider.MediaStore.AUTHORITY);
        reader.get().getContentResolver().notifyChange(android.net.Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != card && ShadowDialog.getLatestDialog().isShowing());
    }
}
