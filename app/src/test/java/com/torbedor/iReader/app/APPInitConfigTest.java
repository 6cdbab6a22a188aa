/*
 * Gives consent on the application and waits for the start config to be fetched. It then checks
 * the exit offer that the config sets in ExitAppRecManager and the copy of the config kept in
 * SPHelper.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.manager.ExitAppRecManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APPInitConfigTest {

    /** The start config, fetched once the user has agreed, sets the offer made to a user leaving the app, and is kept. */
    @Test
    public void startConfigSetsTheExitOffer() throws Exception {
        // Cleared first so that a config left by an earlier test cannot end the wait early.
        ExitAppRecManager.interceptConfig = null;
        IreaderApplication.getInstance().onConsent();
        // Waits up to 1000 rounds of 10 ms, about 10 s, for both the in-memory config and the
        // stored copy, running the main looper each round so that posted results land.
        for (int i = 0; i < 1000 && (ExitAppRecManager.interceptConfig == null
                || !SPHelper.getInstance().getString("sp_init_config", "").contains("quitPop")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ExitAppRecManager.InterceptConfig config = ExitAppRecManager.interceptConfig;
        assertEquals(1, config.interceptCount);
        assertEquals(24, config.interceptIntervalTime);
        assertTrue(SPHelper.getInstance().getString("sp_init_config", "").contains("quitPop"));
    }
}
