/*
 * Asks PayToFreeHelper to auto-order chapter 3 of book 30001 and expects a false callback and no
 * chapter file on disk.
 */
package com.torbedor.iReader.core.valviVio.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A paid chapter stays locked: nobody pays it, so ordering it brings no chapter. */
@RunWith(RobolectricTestRunner.class)
public class PaidChapterTest {

    @Test
    public void autoOrderOfAPaidChapterStaysUnpaid() throws Exception {
        // A one-element array lets the lambda store the callback's result. It starts true, so only
        // a false written by the callback passes.
        final boolean[] result = {true};
        CountDownLatch done = new CountDownLatch(1);
        PayToFreeHelper.getInstance().autoOrderChapter(30001, 3, (who, ok, data) -> {
            result[0] = ok;
            done.countDown();
        }, false, true);
        // The latch, with a ten-second limit, makes sure the result was written before it is read.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(result[0]);
        assertFalse(FILE.isExist(PATH.getValviVioChapPathName(30001, 3)));
    }
}
