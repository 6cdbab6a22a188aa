/*
 * Tests the main screen's two book offers. For the exit offer, the test sets the offer config and
 * fetches recommended books before building the main screen, then expects back to show the offer
 * dialog instead of finishing, the switch button to move to the next book, the book row to open
 * its store page, the close button to let the activity finish, and no third offer once two were
 * shown. For the daily offer, a device account is saved and the main screen is expected to show
 * the recommendation dialog by itself. A last test parses a book whose preview is JSON null.
 */
package com.torbedor.iReader.bookshelf.manager;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ExitAppRecBookDialog;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.read.ui.ReadingScreenTest;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The shelf's book offers: the book at the app's exit, the daily recommended book. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRecBooksTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /** A tap a while after the last one anywhere (quicker taps are taken as one). */
    private static void tap(Dialog dialog, int id) {
        // Util.inQuickClick tells whether the last click was too recent; the looper clock is moved
        // on in 100 ms steps until it is not, so this tap is not merged with the previous one.
        while (Util.inQuickClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A further second of looper time lets work posted by the previous tap run before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(id).performClick();
    }

    private static String name(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.rec_book_name)).getText().toString();
    }

    @Test
    public void leavingTheTabsOffersABookWithinTheDaysShowsThenLeaves() {
        // the start config's quitPop, as the app's config takes it: a reader of 1 to 10 hours today, twice a day
        ExitAppRecManager.InterceptConfig config = new ExitAppRecManager.InterceptConfig();
        // Bounds of 1 and 10 hours with two offers a day; the other-device read time of 2 set
        // below falls inside the bounds, so this user qualifies.
        config.minReadTime = 1;
        config.maxReadTime = 10;
        config.interceptCount = 2;
        ExitAppRecManager.interceptConfig = config;
        // The book list is static and may still hold an earlier test's books, so it is emptied and
        // the wait below sees only this fetch.
        ExitAppRecManager.recBooks.clear();
        SPHelper.getInstance().setInt("read_time_on_other_devices", 2);
        ExitAppRecManager.checkAndFetchRecBooks();
        // At least two books are needed, since the switch below moves from the first to the
        // second.
        waitFor(() -> ExitAppRecManager.recBooks.size() > 1);

        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAppRecBookDialog);
        assertFalse("the book keeps the user in the app", main.isFinishing());
        // The dialog opens on the first fetched book.
        assertEquals(ExitAppRecManager.recBooks.get(0).bookName, name(dialog));
        tap(dialog, R.id.rec_book_switch);
        assertEquals(ExitAppRecManager.recBooks.get(1).bookName, name(dialog));
        tap(dialog, R.id.rec_book_item); // the book's store page opens, in the app
        assertEquals(URL.URL_BOOK_ONLINE_DETAIL3 + ExitAppRecManager.recBooks.get(1).id,
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog, R.id.rec_book_close);
        assertTrue(main.isFinishing());

        ActivityBookShelf again = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        again.onBackPressed();
        // No new dialog is made: the latest is still the one closed above, because two offers were
        // already shown today.
        assertSame("two offers a day", dialog, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theBookStoresFirstShowOffersABookToAUserWhoReadLittleYesterday() {
        // Accepts the network warning first so the main screen may fetch the recommendation.
        PrivacyDialogHelper.acceptNetWarn();
        // the device account, as its registration saves it
        Account.getInstance().saveUserInfo(null, "rec_reader", "0", "", "", "", "");

        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        waitFor(() -> ReadingScreenTest.shownDialog(RecBookDialog.class) != null);
        Dialog dialog = ReadingScreenTest.shownDialog(RecBookDialog.class);
        assertNotNull(dialog);
        String first = name(dialog);
        // The shown book must be one the manager fetched; its name is passed as the failure
        // message.
        assertTrue(first, RecBookManager.recBooks.stream().anyMatch(b -> b.bookName.equals(first)));
        tap(dialog, R.id.rec_book_switch);
        assertNotEquals("another book", first, name(dialog));
        // After switching, the book's description is expected to be visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rec_book_desc).getVisibility());
        // The shown book is looked up by name to get the id the expected store URL ends with.
        RecBookManager.RecBook shown = RecBookManager.recBooks.stream().filter(b -> b.bookName.equals(name(dialog))).findFirst().get();
        tap(dialog, R.id.rec_book_item); // the book's store page opens
        assertEquals(URL.URL_BOOK_ONLINE_DETAIL3 + shown.bookId, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** A recommended book whose preview the server sends as null is still read, without a preview. */
    @Test
    public void aRecommendedBookWithANullPreviewIsReadWithoutOne() throws Exception {
        // The name is still read while the JSON null preview is expected to come back as Java
        // null, not as text.
        RecBookManager.RecBook book = RecBookManager.RecBook.fromJson(
                new JSONObject("{\"id\":10001,\"bookName\":\"山河旧梦\",\"preview\":null}"));
        assertEquals("山河旧梦", book.bookName);
        assertNull(book.preview);
    }
}
