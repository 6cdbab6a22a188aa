package com.torbedor.iReader.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The application as each test starts it: the consent that the app caches in static fields, and
 * the pages the analytics saw last (a page shown in an earlier test's reader), start as a fresh
 * process has them (Robolectric keeps statics from one test to the next).
 * <p>
 * At each test's end (Robolectric calls onTerminate after the test's @After methods, before it
 * empties the main looper for the next test) the app's work still on its way ends in this test:
 * the requests (every channel, PluginRely's too, runs on the one OkHttp pool) and the image loads,
 * with what they hand to the main thread. Else an answer that comes late is handled in the next
 * test, even in its setup before its Application exists (the shelf's update check showing its
 * alert there). The shelf's database, which that work may open again, is let go.
 */
public class TestIreaderApplication extends IreaderApplication {
    private static final long LATE_WORK_LIMIT_MS = 10_000;

    @Override
    protected void attachBaseContext(Context base) {
        PrivacyDialogHelper.privacyAgreed = false;
        PrivacyDialogHelper.netWarnChecked = false;
        SensorsDataHelper.sharedBundle = new Bundle();
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        INetWork network = ReflectionHelpers.getStaticField(AbsHttpChannel.class, "DEFAULT_NET_WORK");
        ThreadPoolExecutor[] pools = {
                (ThreadPoolExecutor) network.getClient().dispatcher().executorService(),
                ReflectionHelpers.getField(ZyImageLoader.getInstance(), "executor")};
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + LATE_WORK_LIMIT_MS;
        try {
            // quiet at two looks 5 ms apart: a task handed to an idle pool thread counts as active once that thread runs
            for (int quiet = 0; System.currentTimeMillis() < end; Thread.sleep(5)) {
                main.idle();
                quiet = busy(pools) || !main.isIdle() ? 0 : quiet + 1;
                if (quiet == 2) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            DBAdapter.getInstance().close();
        }
    }

    private static boolean busy(ThreadPoolExecutor[] pools) {
        for (ThreadPoolExecutor pool : pools) {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
