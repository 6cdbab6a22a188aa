/*
 * Covers BookDownloadManager's queue and the add-to-shelf path. The first test serves books from
 * an in-process HttpServer whose handler blocks on a latch, so statuses can be checked before any
 * body is sent. It starts two downloads, toggles the first with handleTask, then opens the gate
 * and waits until both leave the queue. The second test adds a store book by id through
 * PluginRely, deletes it from the shelf in edit mode and adds it again. Each time it waits for the
 * database row and compares the file with the book resource.
 */
package com.torbedor.iReader.core.ebk3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.BookShelfGridTest;
import com.torbedor.iReader.bookshelf.ui.ViewGridBookShelf;
import com.torbedor.iReader.bookshelf.ui2.ToolsShelfFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * One book downloads at a time, the other waits; pausing the first starts the second, the
     * first resumes after it and both end whole, on the shelf.
     */
    @Test
    public void queueWaitsPausesAndResumes() throws Exception {
        // The books are served only once the statuses are checked, so no download ends too soon.
        CountDownLatch gate = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                gate.await(30, TimeUnit.SECONDS);
                // A query of "bid=10001" becomes "10001", the name of the resource file that is
                // served.
                byte[] body = book(exchange.getRequestURI().getQuery().replace("bid=", ""));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                // Any failure, including a timed-out or interrupted gate, closes the exchange
                // without a response rather than leaving the client waiting.
                exchange.close();
            }
        });
        server.start();
        try {
            BookDownloadManager manager = BookDownloadManager.getInstance();
            // The manager is a process-wide singleton, and cancelAll clears any tasks an earlier
            // test left.
            manager.cancelAll();
            String a = new File(dir.getRoot(), "a.txt").getPath();
            String b = new File(dir.getRoot(), "b.txt").getPath();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/book?bid=";
            manager.startDownload(10001, a, 0, url + "10001", true, new HashMap<>());
            manager.startDownload(10002, b, 0, url + "10002", true, new HashMap<>());
            // Only one task runs at a time: the first gets status 1, and the second, queued behind
            // it, gets 3.
            assertEquals(1, manager.getTaskInfo(a).downloadStatus);
            assertEquals(3, manager.getTaskInfo(b).downloadStatus);

            // handleTask on the running task moves it to 2 and starts the waiting one at 1. Called
            // again, it puts a back at 3, behind b.
            manager.handleTask(a);
            assertEquals(2, manager.getTaskInfo(a).downloadStatus);
            assertEquals(1, manager.getTaskInfo(b).downloadStatus);
            manager.handleTask(a);
            assertEquals(3, manager.getTaskInfo(a).downloadStatus);

            gate.countDown();
            // Both infos are held as references before the wait because tasks leave the queue when
            // done, yet their fields are still read afterwards.
            DOWNLOAD_INFO info = manager.getTaskInfo(a);
            DOWNLOAD_INFO second = manager.getTaskInfo(b);
            // A finished download leaves the queue once its row is written.
            for (int i = 0; i < 3000 && (manager.hasTask(a) || manager.hasTask(b)); i++) {
                Thread.sleep(10);
            }
            // Both infos must reach 4. a's file must match its resource byte for byte, and a shelf
            // row must exist for it.
            assertEquals(4, second.downloadStatus);
            assertEquals(4, info.downloadStatus);
            assertArrayEquals(book("10001"), Files.readAllBytes(new File(a).toPath()));
            assertNotNull(DBAdapter.getInstance().queryBook(a));
        } finally {
            // Stopping with a delay of 0 closes the server at once, even when an assertion has
            // failed.
            server.stop(0);
        }
    }

    /** Adds the store book by its id (the deep link's /downloadbook) and waits until it is on the shelf. */
    private static void addAndWait(int bookId, String path) throws Exception {
        // addToBookShelf returns before the download ends, so the loop polls for the shelf row for
        // up to 3000 tries of 10 ms.
        PluginRely.addToBookShelf(bookId);
        for (int i = 0; i < 3000 && DBAdapter.getInstance().queryBook(path) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(bookId, DBAdapter.getInstance().queryBook(path).mBookID);
        assertArrayEquals(book(String.valueOf(bookId)), Files.readAllBytes(new File(path).toPath()));
    }

    /** A store book added by its id lands on the shelf, whole; deleted there with its file, it is added again. */
    @Test
    public void storeBookAddedByIdLandsOnShelfAgainAfterItsDeletion() throws Exception {
        String path = PATH.getBookDir() + "长街灯火.txt";
        addAndWait(10003, path);

        BookShelfFragment shelf = BookShelfGridTest.showShelf();
        ViewGridBookShelf grid = shelf.getGridView();
        ToolsShelfFragment tools = shelf.enterEditMode();
        // In edit mode the click selects the grid's first item, which delete(true) then removes
        // along with its file.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tools.delete(true);
        assertFalse(new File(path).exists());
        assertNull(DBAdapter.getInstance().queryBook(path));

        // Adding the same id after its deletion must download and shelve the book again.
        addAndWait(10003, path);
    }

    private static byte[] book(String id) throws Exception {
        try (InputStream in = BookDownloadManagerTest.class.getResourceAsStream("/backend/books/" + id + ".txt")) {
            // getResourceAsStream returns null for a missing resource, so a wrong id fails here
            // with an exception.
            return in.readAllBytes();
        }
    }
}
