/*
 * Follows the device ids from consent to the backend. After PrivacyDialogHelper.onPrivacyAgreed,
 * UserProfileHelper's idMap must hold two ids. Once Account has saved a user name, the test polls
 * the backend over HTTP until the ids appear under that name.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * At consent the device's push id (Getui) and analytics id (Umeng) are gathered; they reach the
 * backend once the device has its user name.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileUploadTest {

    @Test
    public void theDeviceIdsWaitForTheUserNameThenReachTheBackend() throws Exception {
        // idMap belongs to a singleton, so clearing it first makes the size check count only the
        // ids gathered at this consent.
        UserProfileHelper.getInstance().idMap.clear();
        PrivacyDialogHelper.onPrivacyAgreed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UserProfileHelper.getInstance().idMap.size());

        // A user name built from the current time keeps this run's upload apart from earlier ones
        // on the same backend.
        String user = "device" + System.currentTimeMillis();
        Account.getInstance().saveRegisterInfo("", "", null, user, "1", "t", "", "", "", 1);

        JSONObject ids = new JSONObject();
        // Polls up to 200 times at 50 ms, about 10 s; an empty JSON object means nothing has
        // arrived yet.
        for (int i = 0; i < 200 && ids.length() == 0; i++) {
            Thread.sleep(50);
            ids = received(user);
        }
        assertFalse(ids.optString("cid").isEmpty());
        assertEquals(UserProfileHelper.getInstance().idMap.get("aaid"), ids.optString("aaid"));
    }

    private static JSONObject received(String user) throws Exception {
        // Asks the backend what it received for that user name and parses the whole reply as one
        // JSON object.
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(URL.URL_BASE_PHP + "/stub/clientCode?usr=" + user).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }
}
