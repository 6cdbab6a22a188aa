/*
 * Tests VolleyLoader against the stub backend, which is started once for the class. load registers
 * a listener that collects a bitmap or an error, then pumps the main looper until a result arrives
 * and asserts there is exactly one. One test downloads a cover, waits for its file, clears memory,
 * and asks for a missing URL with the same path to show the file alone serves it. The other shows
 * a failed load reports its cache path.
 */
package com.torbedor.iReader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.stub.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolleyLoaderTest {
    /**
     * Set from the system property that BackendServer.start provides.
     */
    private static String base;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
        base = System.getProperty("ireader.backend");
    }

    /** Loads url into path and runs the main looper until a bitmap or an error arrives. */
    private static Object load(String url, String path) throws InterruptedException {
        List<Object> results = new ArrayList<>();
        VolleyLoader.getInstance().get(url, path, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Callbacks without a bitmap, such as an immediate miss, are not counted as
                // results.
                if (response.mBitmap != null) {
                    results.add(response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                results.add(error);
            }
        });
        // Polls up to 500 times at 10 ms.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A bitmap and an error both arriving would also fail here.
        assertEquals(1, results.size());
        return results.get(0);
    }

    /** A cover comes over HTTP, is kept in its file, and later comes from that file alone. */
    @Test
    public void coverIsDownloadedKeptAndReadBack() throws Exception {
        File cover = new File(dir.getRoot(), "cover.jpg");
        // 60 is the width of the stub's cover image.
        assertEquals(60, ((Bitmap) load(URL.URL_COVER_DOWNLOAD + "10001", cover.getPath())).getWidth());
        // The file is written after the callback; without this wait the next load could find no
        // file.
        for (int i = 0; i < 500 && !cover.exists(); i++) {
            Thread.sleep(10);
        }
        // Clearing the memory copy makes the second load read the file.
        VolleyLoader.getInstance().onLowMemory();
        // The URL fails, so only the kept file can supply a bitmap.
        assertTrue(load(base + "/static/gone.png", cover.getPath()) instanceof Bitmap);
    }

    @Test
    public void failedCoverReachesErrorWithItsKey() throws Exception {
        String path = new File(dir.getRoot(), "none.jpg").getPath();
        Object result = load(base + "/static/gone.png", path);
        assertTrue(result instanceof ErrorVolley);
        // The error carries the path it was loading into as its cache key.
        assertEquals(path, ((ErrorVolley) result).mCacheKey);
    }
}
