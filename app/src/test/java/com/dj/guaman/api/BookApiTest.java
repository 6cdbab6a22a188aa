/*
 * An end-to-end Robolectric test of the search-to-reading path. It fetches a suggestion, searches
 * for the suggested title and for a book list, and then adds the found book to the shelf. It waits
 * for that book's database row and compares the downloaded file byte for byte with a bundled
 * resource. Last, it opens the reader from the shelf and checks its first page.
 */
package com.dj.guaman.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.data.OnlineBook;
import com.torbedor.iReader.online.data.SearchItem;
import com.torbedor.iReader.online.data.SearchSuggestion;
import com.torbedor.iReader.online.ui.booklist.BookListBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpChannel;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadingScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BookApiTest {

    @After
    public void closeDatabase() {
        // Both database singletons are closed after each test, so no open database is carried into
        // the next test.
        DBAdapter.getInstance().close();
        GoldTaskDao.getInstance().close();
    }

    private static String get(String url) {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] reply = new String[1];
        HttpChannel channel = new HttpChannel();
        // Each event overwrites the result, so only a string from event 5 that is not followed by
        // any other event is returned.
        channel.setOnHttpEventListener((ch, event, data) -> reply[0] = event == 5 ? (String) data : null);
        channel.getUrlStringSync(URL.appendURLParam(url), null);
        return reply[0];
    }

    /** A word typed is suggested, the book found by search is added to the shelf, whole, and read: tapped there, the reader shows its first chapter. */
    @Test
    public void bookFoundBySearchIsAddedAndRead() throws Exception {
        BookApi api = new BookApi();
        SearchSuggestion[] words = api.parseSuggestionResult(get(BookApi.buildSuggestionUrl("星海"))).value;
        assertEquals("星海之约", words[0].word);

        PagedResult<SearchItem[]> found = api.parseBookSearchResult(get(BookApi.buildBookSearchUrl(words[0].word, 1, 10, 0)));
        assertEquals(1, found.totalRecord);
        OnlineBook book = (OnlineBook) found.data[0];
        assertEquals("苏遥", book.author);
        PagedResult<BookListBean[]> lists = api.parseBookListPage(get(BookApi.buildSearchBookListUrl("治愈", 1, 10, 0)));
        assertEquals("夜读书单", lists.data[0].name);

        PluginRely.addToBookShelf(book.bookId);
        String path = PATH.getBookDir() + book.fileName;
        // Polls for at most 1000 × 10 ms, which is 10 s, for the shelf add to show up in the
        // database; if it never does, the next line fails.
        for (int i = 0; i < 1000 && DBAdapter.getInstance().queryBook(path) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(book.bookId, DBAdapter.getInstance().queryBook(path).mBookID);
        try (InputStream in = getClass().getResourceAsStream("/backend/books/10002.txt")) {
            // Compares the whole file with the resource, not only its size.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }

        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(null));
        LayoutCore page = reader.get().getBookBrowserFragment().layoutCore;
        assertEquals(0, page.getChapIndexCur());
        assertTrue(page.getPageContent().startsWith("星海之约\n作者：苏遥"));
        // Takes the reader through its remaining lifecycle so that it does not outlive the test.
        reader.pause().stop().destroy();
    }
}
