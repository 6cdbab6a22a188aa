package com.torbedor.iReader.Platform.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.FILE;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    /** The picture fetched at one start shows at the next; once its days are over the next start deletes it. */
    @Test
    public void pictureFetchedForNextStartAndDeletedWhenExpired() throws Exception {
        // the fetch at consent, once a process: the launch below starts no other one
        ((IreaderApplication) RuntimeEnvironment.getApplication()).onConsent();
        SplashInfor splash = null;
        long until = System.currentTimeMillis() + 10000;
        while ((splash = SplashManager.getSplash()) == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertNotNull(splash);
        assertEquals(3000, splash.mShowTime);
        File picture = new File(splash.mFilePath);
        assertEquals(270, picture.length());

        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        ImageView shown = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.welcome_splash);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertNotNull(shown.getDrawable());

        JSONArray kept = new JSONArray(SPHelperTemp.getInstance().getString("splash_list", "[]"));
        JSONObject entry = kept.getJSONObject(0);
        entry.put("endtime", System.currentTimeMillis() - 1000);
        SPHelperTemp.getInstance().setString("splash_list", kept.toString());
        ImageView next = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.welcome_splash);
        assertNotEquals(View.VISIBLE, next.getVisibility());
        assertFalse(FILE.isExist(picture.getPath()));
    }
}
