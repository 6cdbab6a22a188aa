/*
 * Checks how a document is handed to an external office app. Each test writes a small file into
 * the book directory and calls OfficeManager.openBook. It then reads the activity intent from the
 * shadow application and checks the intent's target, data and extras. The second test seeds a
 * database row first, so the stored reading state must appear in the intent.
 */
package com.torbedor.iReader.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfficeManagerTest {

    @After
    public void closeDatabase() {
        // DBAdapter is reached through a static getInstance, so it is closed after each test
        // rather than left open into the next one.
        DBAdapter.getInstance().close();
    }

    @Test
    public void docFileIsSentToTheOfficeAppAndPutOnTheShelf() throws Exception {
        File doc = new File(PATH.getBookDir(), "report.doc");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            // A few bytes are enough, because the checks below look at the launch intent and the
            // database row, not at the file's content.
            out.write("doc".getBytes("UTF-8"));
        }

        assertTrue(OfficeManager.openBook(doc.getAbsolutePath()));

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.norvavio.moffice_eng", intent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A content scheme, not a file scheme, means the document is passed to the other app
        // through a content URI rather than a raw path.
        assertEquals("content", intent.getData().getScheme());
        assertEquals("ReadMode", intent.getStringExtra("OpenMode"));
        assertEquals(app.getPackageName(), intent.getStringExtra("ThirdPackage"));
        // Besides launching the app, openBook records the document as a book row; the row's mType
        // is checked against the bare value 3.
        assertEquals(3, DBAdapter.getInstance().queryBook(doc.getAbsolutePath()).mType);
    }

    /** A document opened before reopens at its stored place and scale. */
    @Test
    public void storedPositionAndScaleReachTheOfficeApp() throws Exception {
        File doc = new File(PATH.getBookDir(), "notes.doc");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("doc".getBytes("UTF-8"));
        }
        BookItem stored = new BookItem(doc.getAbsolutePath());
        stored.mReadPercent = 0.4f;
        stored.mReadZoom = 150;
        stored.mReadOffsetY = 320;
        DBAdapter.getInstance().insertBook(stored);

        assertTrue(OfficeManager.openBook(doc.getAbsolutePath()));

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0.4f, intent.getFloatExtra("ViewProgress", 0), 0.001f);
        // The stored zoom of 150 arrives as a scale of 1.5, so zoom is kept as a percentage and
        // divided by 100. Progress 0.4 and offset 320 pass through unchanged.
        assertEquals(1.5f, intent.getFloatExtra("ViewScale", 0), 0.001f);
        assertEquals(320, intent.getIntExtra("ViewScrollY", 0));
    }
}
