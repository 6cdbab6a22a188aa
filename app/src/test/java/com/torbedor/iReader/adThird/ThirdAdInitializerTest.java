/*
 * Checks when and on which thread ThirdAdInitializer starts each ad SDK. It reads the order and
 * thread of every start from SdkInitLog entries of the form platform@thread. Before each test the
 * helpers' static booleans are set false and the AdSdkInitManager singleton is dropped, as in a
 * new process. Consent is the stored privacy flag, and a config stored in SPHelperInit moves a
 * listed platform off the main thread.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperInit;
import com.torbedor.iReader.read.ui.ReadingScreenTest;
import com.torbedor.stub.sdk.SdkInitLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdAdInitializerTest {

    /** The helpers start their SDK once per process; each test starts from a fresh process state. */
    @Before
    public void freshStart() throws Exception {
        SdkInitLog.clear();
        // Listing a helper here is what resets it; a helper left out of this array keeps its flags
        // from an earlier test.
        for (Class<?> helper : new Class<?>[]{TTAdManagerHolder.class, GdtAdHelper.class, KsAdManagerHolder.class, JdSdkHolder.class, MeishuAdHelper.class,
                BdAdManagerHolder.class, HuaweiAdHelper.class, JyAdHelper.class, TanxAdHelper.class,
                NoahAdHelper.class, QmAdHelper.class, SigmobAdHelper.class, FlAdHelper.class, GlxhHelper.class,
                CyAdHelper.class}) {
            for (Field field : helper.getDeclaredFields()) {
                // Every static boolean of each helper goes back to false, not only the flag that
                // records a start.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
                    field.setAccessible(true);
                    field.setBoolean(null, false);
                }
            }
        }
        Field instance = AdSdkInitManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void nothingStartsBeforeConsent() {
        ThirdAdInitializer.init();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the stored consent, init must start no SDK, even after the main looper has run.
        assertEquals(Arrays.asList(), SdkInitLog.entries());
    }

    @Test
    public void afterConsentEachSdkStartsOnceOnTheMainThread() {
        // The tracked list is taken before init so that it collects the ad_show_event reports the
        // starts produce.
        List<JSONObject> shown = ReadingScreenTest.tracked("ad_show_event");
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        ThirdAdInitializer.init();
        // init is called twice, yet the expected list has each platform once.
        ThirdAdInitializer.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("CSJ@main", "KS@main", "BD@main", "GDT@main", "HW@main", "JD@main", "ZGHD@main", "ADMATE@main", "ALHC@main",
                "QM@main", "SIGMOB@main", "AL@main", "FL@main", "GLXH@main"), SdkInitLog.entries());
        List<String> reported = new ArrayList<>();
        for (JSONObject p : shown) {
            // Only sdk_suc reports are kept, each turned into ad_source=standby1, for example
            // KS=1.
            if ("sdk_suc".equals(p.optString("action_type"))) {
                reported.add(p.optString("ad_source") + "=" + p.optString("standby1"));
            }
        }
        assertTrue(reported.toString(), reported.contains("CSJ=1") && reported.contains("GDT=1") && reported.contains("QM=1"));
        assertEquals(reported.toString(), 1, java.util.Collections.frequency(reported, "KS=1")); // once, from the start callback
    }

    @Test
    public void aPlatformListedForConcurrencyStartsOffTheMainThread() throws Exception {
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        // Concurrency is switched on and QM is listed with concurrency 1, which sends QM's start
        // to a background thread.
        SPHelperInit.getInstance().setString("SP_KEY_INIT_SDK_CONCURRENCY_SDK", "1");
        SPHelperInit.getInstance().setString("SP_KEY_INIT_SDK_JSON", "[{\"platform\":\"QM\",\"concurrency\":1}]");
        ThirdAdInitializer.init();
        // Polls for the background start up to 100 times at 20 ms, about 2 s, and then lets the
        // looper run the main-thread starts.
        for (int i = 0; i < 100 && !SdkInitLog.entries().contains("QM@io"); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> entries = SdkInitLog.entries();
        assertTrue(entries.toString(), entries.contains("KS@main"));
        // KS, which is not listed, still starts on the main thread, while QM starts on the io
        // thread and not on main as well.
        assertTrue(entries.toString(), entries.contains("QM@io") && !entries.contains("QM@main"));
    }
}
