package com.dj.qinxian.alarm;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdate;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateManager;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;
import com.torbedor.iReader.bookshelf.bookChapUpdate.ChapUpdateSubscribeTest;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChapterAlarmTaskTest {

    @After
    public void close() {
        BookChapUpdateManager.getInstance().setCallback(null);
        DBAdapter.getInstance().close();
    }

    /** The app's 15-minute beat asks for the followed books' new chapters; the shelf's reminder gets the book. */
    @Test
    @SuppressWarnings("unchecked")
    public void theAlarmsBeatFindsAFollowedBooksNewChapters() throws Exception {
        BookItem book = new BookItem("/sdcard/books/alarm.txt");
        book.mBookID = 10003;
        book.mName = "钟声";
        book.mClass = DBAdapter.SHELF_CLASS;
        DBAdapter.getInstance().insertBook(book);
        assertEquals("ok", ChapUpdateSubscribeTest.send(BookChapUpdateRequest.STATE_ONE, "10003"));
        // the store publishes a chapter the user does not know yet
        Class<?> data = ClassLoader.getSystemClassLoader().loadClass("com.torbedor.stub.backend.Data");
        Map<String, Object> user = (Map<String, Object>) data.getMethod("user", String.class).invoke(null, PluginRely.getUserName());
        ((Map<String, Integer>) user.get("updateMarks")).merge("10003", -1, Integer::sum);

        BookChapUpdateManager.getInstance().setCallback(() -> { });
        AlarmLooper.getInstance().notifyListeners(); // what the alarm's broadcast does on each beat
        // an update list asked for before (a shelf page of another test) may answer first; the reminder hands its books out in turn
        BookChapUpdate next = null;
        for (int i = 0; i < 600 && (next == null || next.getBookId() != 10003); i++) {
            Thread.sleep(50);
            next = BookChapUpdateManager.getInstance().getNextBook();
        }
        assertEquals(10003, next.getBookId());
    }
}
