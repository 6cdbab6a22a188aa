package com.torbedor.iReader.core.ebk3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.IDRMTimeStampListener;
import com.torbedor.iReader.core.valviVio.task.TokenFetcher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A serial book's chapter is fetched from the backend when the reader turns to it (the engine's
 * 90009): a free chapter arrives; a paid one nobody paid for does not, and gets no DRM token.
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

    @Test
    public void drmTokenOnlyForAFreeChapterAndTheServerClockAnswers() throws Exception {
        assertNotNull(TokenFetcher.fetchToken(10004, 2, new StringBuilder()));
        assertNull(TokenFetcher.fetchToken(10004, 6, new StringBuilder()));

        String[] time = {null};
        CountDownLatch done = new CountDownLatch(1);
        DRMHelper clock = new DRMHelper();
        clock.setDRMTimeStampListener(new IDRMTimeStampListener() {
            public void onComplete(String timeStamp) { time[0] = timeStamp; done.countDown(); }
            public void onError(String errorInfo) { done.countDown(); }
        });
        clock.getTimeStamp();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(Math.abs(Long.parseLong(time[0]) - System.currentTimeMillis() / 1000) < 60);
    }
}
