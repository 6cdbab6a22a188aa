/*
 * Tests how reading time is counted and uploaded. The first test opens a shelf book and sends
 * ACTION_TIME_TICK broadcasts, each of which adds a minute record to the local experience
 * database. It checks that nine minutes stay local and that the tenth sends them and clears the
 * records once the server answers. The second test hooks the upload path of the HTTP server kept
 * in the system properties. The handler adds a record while the request is in flight, which shows
 * that only the records sent are deleted. ReadTimeManager and ExperienceDBAdapter are singletons
 * shared by both tests, which is why the second test clears the read data at its end.
 */
package com.torbedor.iReader.read.ui;

import static com.vellelor.iReader.ui.activity.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.ExperienceDBAdapter;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.task.ReadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** The reader counts each minute a book is open (the system's time tick); ten of them go up to the server, which keeps them, and the local records are then dropped. */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeUploadTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void tenMinutesReadGoUpAndTheirRecordsAreDropped() throws Exception {
        // External storage must read as mounted, or the book copied under it cannot be written or
        // opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "minutes/river.txt");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
        // Loads the stored total into the manager, so today's count starts from the database and
        // not from an empty value.
        ReadTimeManager.getInstance().loadAccumulateTime();

        for (int minute = 1; minute <= 9; minute++) {
            reader.get().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            // Idling the main looper lets the receiver handle each tick before the next one is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(9, ExperienceDBAdapter.getInstance().queryReadAccumulateTime());
        assertEquals("9", ReadTimeManager.getInstance().getTodayReadTime());
        // A full minute with no tick shows that passing time alone does not start the upload below
        // ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("under ten minutes nothing goes up", 9, ExperienceDBAdapter.getInstance().queryReadAccumulateTime());

        reader.get().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The upload runs off the main thread over HTTP, so the test idles a minute and then polls
        // for the records to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // sent within a minute
        waitFor(() -> ExperienceDBAdapter.getInstance().queryReadAccumulateTime() == 0);
        assertEquals("the server kept them", 0, ExperienceDBAdapter.getInstance().queryReadAccumulateTime());
        assertEquals("10", ReadTimeManager.getInstance().getTodayReadTime());
        reader.pause().stop().destroy();
    }

    /** A minute read while the upload is out was not sent: it stays for the next upload. */
    @Test
    public void aMinuteReadDuringTheUploadStaysForTheNext() throws Exception {
        ExperienceDBAdapter db = ExperienceDBAdapter.getInstance();
        // One record of one minute, named for a book path that the test never opens.
        ReadTask minute = new ReadTask(new Date(), "river", "minutes/river.txt");
        minute.setReadTime(1);
        db.insertReadRecord(minute);
        // The embedded server is shared through the system properties, so this handler applies to
        // the whole run until it is removed.
        HttpServer server = (HttpServer) System.getProperties().get("ireader.backend.server");
        AtomicBoolean answered = new AtomicBoolean();
        server.createContext("/zyapi/experience/read/upload", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            // A second record arrives after the first was sent and before the server answers; the
            // expected total of 1 shows only the sent record is deleted.
            db.insertReadRecord(minute); // the reader goes on meanwhile
            answered.set(true);
            byte[] ok = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        try {
            ReadTimeManager.getInstance().uploadReadRecords();
            // Waits for the handler to answer and for the total to drop below 2, which is both
            // records still being present.
            waitFor(() -> answered.get() && db.queryReadAccumulateTime() < 2);
            assertEquals(1, db.queryReadAccumulateTime());
        } finally {
            // Removes the hook and clears the records, so later uploads in the same run reach the
            // default handler with no rows left over.
            server.removeContext("/zyapi/experience/read/upload");
            db.clearExperienceReadData();
        }
    }
}
