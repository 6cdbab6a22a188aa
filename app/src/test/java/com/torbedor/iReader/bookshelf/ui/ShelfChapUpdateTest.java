/*
 * Checks that a followed shelf book with new chapters shows the update card, and that the card
 * opens the book in the text reader. A real book file is written and inserted as shelf book 10001,
 * and the update subscription is sent. The stub backend's per-user update mark is then lowered by
 * two through reflection. Once the shelf is shown, the card is polled until visible, its name and
 * "已更新2章" text are checked, and "继续读" is clicked. The started intent must target the text reader
 * with the file's path.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.showShelf;
import static com.torbedor.iReader.bookshelf.ui.BookShelfGridTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateContainer;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;
import com.torbedor.iReader.bookshelf.bookChapUpdate.ChapUpdateSubscribeTest;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShelfChapUpdateTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /** A followed shelf book that got new chapters shows its card on the shelf; "继续读" opens it in the reader. */
    @Test
    @SuppressWarnings("unchecked")
    public void aFollowedBookWithNewChaptersIsShownOnTheShelfAndOpens() throws Exception {
        // The file's path is both the stored book path and the value the reader intent must carry.
        File file = writeBook(new File(Environment.getExternalStorageDirectory(), "store"), "山河旧梦.txt");
        BookItem book = new BookItem(file.getPath());
        book.mBookID = 10001;
        book.mName = "山河旧梦";
        book.mClass = DBAdapter.SHELF_CLASS;
        DBAdapter.getInstance().insertBook(book);

        // The subscription must be acknowledged before the marks are changed, or the shelf would
        // not follow this book.
        assertEquals("ok", ChapUpdateSubscribeTest.send(BookChapUpdateRequest.STATE_ONE, "10001"));
        // the store publishes: the user last knew of two chapters fewer than it holds now (the
        // backend stand-in runs outside Robolectric's class loader)
        Class<?> data = ClassLoader.getSystemClassLoader().loadClass("com.torbedor.stub.backend.Data");
        // The user map is keyed by PluginRely.getUserName(), the same user the shelf asks for.
        // Map.merge adds -2 to the existing mark, or stores -2 if none exists, so a mark of N
        // becomes N-2 and the store is two chapters ahead.
        Map<String, Object> user = (Map<String, Object>) data.getMethod("user", String.class).invoke(null, PluginRely.getUserName());
        ((Map<String, Integer>) user.get("updateMarks")).merge("10001", -2, Integer::sum);

        BookShelfFragment shelf = showShelf();
        BookChapUpdateContainer card = shelf.getChapUpdateView();
        // Polls up to 250 times at 20 ms while the update query runs off the main thread.
        for (int i = 0; i < 250 && card.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("山河旧梦", ((TextView) card.findViewById(R.id.book_name_tv)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.book_des_tv)).getText().toString().contains("已更新2章"));

        card.findViewById(R.id.read_continue_tv).performClick();
        // getNextStartedActivity returns the intent the click launched; it is null if nothing was
        // started.
        Intent started = shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        assertEquals(file.getPath(), started.getStringExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY));
    }
}
