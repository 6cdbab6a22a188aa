package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.read.Book.BookItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperienceSessionTest {

    /** Each time the reader shows and leaves a book makes a session in the user's log, one entry a book, ended once read to its end. */
    @Test
    public void readingSessionsLandInTheUsersExperienceLog() throws Exception {
        ExperienceOpenBookManager manager = ExperienceOpenBookManager.getInstance();
        manager.setUserName("reader9");
        ReadStatsFile.resetPendingFile();
        BookItem item = new BookItem();
        item.mBookID = 10001;
        item.mName = "山河旧梦";
        item.mFile = "/sdcard/books/山河旧梦.txt";

        for (int i = 0; i < 2; i++) {
            manager.openBook(item);
            assertTrue(manager.isBookOpened());
            manager.closeBook("reader9", item, i == 1);
            assertFalse(manager.isBookOpened());
        }
        manager.closeBook("reader9", item, false);

        JSONObject upload = new JSONObject(new ExperienceReadLog("reader9").buildUploadContent());
        assertEquals("reader9", upload.getString("userName"));
        JSONArray books = upload.getJSONArray("uploadItems");
        assertEquals(1, books.length());
        assertEquals("山河旧梦", books.getJSONObject(0).getString("bookName"));
        assertEquals("1", books.getJSONObject(0).getString("endFlag"));
        assertEquals(2, books.getJSONObject(0).getJSONArray("readActions").length());
    }
}
