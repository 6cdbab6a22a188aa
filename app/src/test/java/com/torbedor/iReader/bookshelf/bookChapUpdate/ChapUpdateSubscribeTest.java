/*
 * Tests the chapter-update reminders and the request that reports a book's subscription state.
 * send wraps a request whose callback answers land in a blocking queue and waits up to ten seconds
 * for the first, so an asynchronous network reply can be checked from the test thread. The test
 * puts one book on the shelf, gives the manager updates for that book and for one not on the
 * shelf, and expects only the shelf book to be offered and to be removable exactly once. It then
 * expects the server to accept the read state for that book and refuse it for an empty id.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChapUpdateSubscribeTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    private static BookChapUpdate update(int bookId) {
        BookChapUpdate update = new BookChapUpdate();
        update.setBookId(bookId);
        return update;
    }

    /** Sends the subscription state of a book; the answer: "ok", "fail" or null when none came. */
    public static String send(String type, String bookId) throws InterruptedException {
        // A thread-safe queue, because the callbacks may run on a different thread from the one
        // waiting in poll.
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        BookChapUpdateRequest request = new BookChapUpdateRequest();
        request.setCallback(new BookChapUpdateRequest.UpdateCallback() {
            @Override
            public void onSucess() {
                answers.add("ok");
            }

            @Override
            public void onFail() {
                answers.add("fail");
            }
        });
        request.updateSubscribeStatus(type, bookId);
        // poll gives null when no callback came within ten seconds, so a silent request shows up
        // as a failed equality check, not a hang.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    /** A shelf book opened from its update reminder leaves the reminders and its update is sent as read. */
    @Test
    public void bookOpenedFromItsReminderIsSentAsRead() throws Exception {
        BookItem item = new BookItem();
        item.mBookID = 10002;
        item.mName = "星海之约";
        item.mFile = "/sdcard/books/星海之约.txt";
        DBAdapter.getInstance().insertBook(item);

        BookChapUpdateManager manager = BookChapUpdateManager.getInstance();
        manager.updateBookList(Arrays.asList(update(10002), update(10003)));
        assertEquals("星海之约", manager.getNextBook().getBookName());
        assertFalse("a book off the shelf has no reminder", manager.removeBookById("10003"));
        // The first removal of the shelf book succeeds; the repeat below finds nothing left and
        // returns false.
        assertTrue(manager.removeBookById("10002"));
        assertFalse(manager.removeBookById("10002"));

        assertEquals("ok", send(BookChapUpdateRequest.STATE_THREE, "10002"));
        assertEquals("fail", send(BookChapUpdateRequest.STATE_THREE, ""));
    }
}
