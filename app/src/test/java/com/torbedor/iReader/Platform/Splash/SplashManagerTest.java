package com.torbedor.iReader.Platform.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.FILE;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    /** The picture fetched at one start shows at the next; once its days are over it is deleted. */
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

        ViewGroup content = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(android.R.id.content);
        View shown = content.getChildAt(content.getChildCount() - 1);
        assertTrue(shown instanceof ImageView && ((ImageView) shown).getDrawable() != null);

        JSONArray kept = new JSONArray(SPHelperTemp.getInstance().getString("splash_list", "[]"));
        JSONObject entry = kept.getJSONObject(0);
        entry.put("endtime", System.currentTimeMillis() - 1000);
        SPHelperTemp.getInstance().setString("splash_list", kept.toString());
        assertNull(SplashManager.getSplash());
        assertFalse(FILE.isExist(picture.getPath()));
    }
}
