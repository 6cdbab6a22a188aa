package com.torbedor.iReader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.stub.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZyImageLoaderTest {
    private static String base;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
        base = System.getProperty("ireader.backend");
    }

    /** Loads url and runs the main looper until the listener hears back: [bitmap or error, isImmediate]. */
    private static Object[] load(String url) throws InterruptedException {
        List<Object[]> results = new ArrayList<>();
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String u, boolean isImmediate) {
                results.add(new Object[]{bitmap, isImmediate});
            }

            @Override
            public void onError(Exception e, String u, Drawable errorDrawable) {
                results.add(new Object[]{e, false});
            }
        }, 0, 0);
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void coverLoadsOverHttpThenFromMemory() throws Exception {
        String url = base + "/static/cover_blue.png";
        Object[] first = load(url);
        assertEquals(60, ((Bitmap) first[0]).getWidth());
        assertEquals(false, first[1]);
        assertEquals(true, load(url)[1]);
    }

    @Test
    public void missingImageReachesOnError() throws Exception {
        assertTrue(load(base + "/static/no_such_cover.png")[0] instanceof Exception);
    }
}
