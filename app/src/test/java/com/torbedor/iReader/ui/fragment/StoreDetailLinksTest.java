/*
 * Opens the store tab of ActivityBookShelf and takes the WebViewClient of its channel WebView,
 * then feeds it URLs directly. A store detail URL stays in the WebView. The add and read links are
 * scraped from that detail page's HTML, and the client handles them itself. Adding stores book
 * 10003 through DBAdapter. Reading then starts Activity_BookBrowser_TXT with the file path that
 * was stored. Both DBAdapter and GoldTaskDao are closed after the test.
 */
package com.torbedor.iReader.ui.fragment;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A book's detail page in the store: its links of the app (djireadertf://) add the book to the shelf and open it. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailLinksTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
        GoldTaskDao.getInstance().close();
    }

    /** The link of the page's anchor with this id, as the backend serves the page. */
    public static String link(String page, String id) throws Exception {
        // Reads the whole page and finds the first anchor written exactly as id='<id>' href='...',
        // with single quotes and in that order. It returns the captured href. If the markup
        // differs, find fails the assertion. Example: for id add, the text id='add' href='x' gives
        // x.
        try (InputStream in = new java.net.URL(page).openStream()) {
            Matcher m = Pattern.compile("id='" + id + "' href='([^']+)'").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    @Test
    public void theDetailPagesAddAndReadLinksPutTheBookOnTheShelfAndOpenIt() throws Exception {
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        BookLibraryFragment store = (BookLibraryFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        // The channel fragment exists only after the backend answers, so the test waits for it
        // before taking its WebView.
        waitFor(() -> store.getChannelFragment() != null);
        WebView page = ((WebFragment) store.getChannelFragment()).getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        String detail = URL.URL_BOOK_ONLINE_DETAIL3 + "10003";
        assertFalse(client.shouldOverrideUrlLoading(page, detail)); // a store page opens in the page

        // true means the app handled the add link itself rather than loading it. The book then
        // arrives in the background.
        assertTrue(client.shouldOverrideUrlLoading(page, link(detail, "add")));
        // The backend sends a book's file at a slow network's pace.
        for (int i = 0; i < 3000 && DBAdapter.getInstance().queryBookID(10003) == null; i++) {
            Thread.sleep(10);
        }
        // The wait allows up to 3000 × 10 ms = 30 seconds. If the book row is still missing,
        // queryBookID returns null here and the test fails.
        String path = DBAdapter.getInstance().queryBookID(10003).mFile;

        // With the book now on the shelf, the read link is again handled by the app and starts the
        // reader.
        assertTrue(client.shouldOverrideUrlLoading(page, link(detail, "read")));
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        // The reader must be given the same file path the download stored for book 10003.
        assertEquals(path, reader.getStringExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY));
    }
}
