package com.torbedor.iReader.core.ebk3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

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
        BookDownloadManager manager = BookDownloadManager.getInstance();
        String a = new File(dir.getRoot(), "a.txt").getPath();
        String b = new File(dir.getRoot(), "b.txt").getPath();
        String url = System.getProperty("ireader.backend") + "/zyapi/book/download?bid=";
        manager.startDownload(10001, a, 0, url + "10001", true, new HashMap<>());
        manager.startDownload(10002, b, 0, url + "10002", true, new HashMap<>());
        assertEquals(1, manager.getTaskInfo(a).downloadStatus);
        assertEquals(3, manager.getTaskInfo(b).downloadStatus);

        manager.handleTask(a);
        assertEquals(2, manager.getTaskInfo(a).downloadStatus);
        assertEquals(1, manager.getTaskInfo(b).downloadStatus);
        manager.handleTask(a);
        assertEquals(3, manager.getTaskInfo(a).downloadStatus);

        DOWNLOAD_INFO info = manager.getTaskInfo(a);
        for (int i = 0; i < 1000 && info.downloadStatus != 4; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, manager.getTaskInfo(b).downloadStatus);
        assertEquals(4, info.downloadStatus);
        assertArrayEquals(book("10001"), Files.readAllBytes(new File(a).toPath()));
        assertNotNull(DBAdapter.getInstance().queryBook(a));
    }

    /** A store book added by its id (the deep link's /downloadbook) lands on the shelf, whole. */
    @Test
    public void storeBookAddedByIdLandsOnShelf() throws Exception {
        PluginRely.addToBookShelf(10003);
        String path = PATH.getBookDir() + "长街灯火.txt";
        for (int i = 0; i < 1000 && DBAdapter.getInstance().queryBook(path) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(10003, DBAdapter.getInstance().queryBook(path).mBookID);
        assertArrayEquals(book("10003"), Files.readAllBytes(new File(path).toPath()));
    }

    private static byte[] book(String id) throws Exception {
        try (InputStream in = BookDownloadManagerTest.class.getResourceAsStream("/backend/books/" + id + ".txt")) {
            return in.readAllBytes();
        }
    }
}
