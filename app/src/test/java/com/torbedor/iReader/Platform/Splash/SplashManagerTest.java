package com.torbedor.iReader.Platform.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    /** The picture fetched at one start is there for the next; once its days are over it is deleted. */
    @Test
    public void pictureFetchedForNextStartAndDeletedWhenExpired() throws Exception {
        SplashManager.update();
        SplashInfor splash = null;
        long until = System.currentTimeMillis() + 10000;
        while ((splash = SplashManager.getSplash()) == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertNotNull(splash);
        assertEquals(3000, splash.mShowTime);
        File picture = new File(splash.mFilePath);
        assertEquals(270, picture.length());

        JSONArray kept = new JSONArray(SPHelperTemp.getInstance().getString("splash_list", "[]"));
        JSONObject entry = kept.getJSONObject(0);
        entry.put("endtime", System.currentTimeMillis() - 1000);
        SPHelperTemp.getInstance().setString("splash_list", kept.toString());
        assertNull(SplashManager.getSplash());
        assertFalse(FILE.isExist(picture.getPath()));
    }
}
