package com.torbedor.iReader.core.ebk3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * An online book's chapter (the engine's 361/362) is fetched from the backend by the chapter
 * downloader: a free chapter arrives; a paid one nobody paid for does not. (The serial book read in
 * the reader: SerialBookTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SerialChapterTest {

    private static void awaitDone(ChapDownloadManager manager, String key) throws InterruptedException {
        for (int i = 0; i < 200 && manager.isDownloading(key); i++) {
            Thread.sleep(50);
        }
        assertFalse(manager.isDownloading(key));
    }

    @Test
    public void freeChapterArrivesPaidChapterStaysLocked() throws Exception {
        ChapDownloadManager manager = ChapDownloadManager.getInstance();
        manager.prepareBook(10004, 1);
        String free = manager.downloadChap(10004, 2, 1);
        awaitDone(manager, free);
        assertTrue(FILE.isExist(free));
        assertTrue(Util.readString(free).startsWith("第二章"));

        String paid = manager.downloadChap(10004, 6, 1);
        awaitDone(manager, paid);
        assertFalse(FILE.isExist(paid));
    }
}
