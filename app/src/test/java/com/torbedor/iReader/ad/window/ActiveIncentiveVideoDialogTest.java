/*
 * Checks when the shelf screen shows the incentive-video popup. It installs an AdProxy whose
 * config reply turns the popup on and replays returns to the shelf with pause and resume. A new
 * cold start is modelled by writing a new value under the start-time key in SPHelper, and the
 * day's count is seeded through AdUtil. Each check compares ShadowDialog's latest dialog by
 * identity: the same object means no new popup, a different one means it showed again. A separate
 * test drives AdUtil's global dialog ad with an IAdView that replies twice.
 */
package com.torbedor.iReader.ad.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dj.muxiang.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The "watch a video for coins" popup on the main screen: once a cold start, 7 a day, 3 closes in a row. */
@RunWith(RobolectricTestRunner.class)
public class ActiveIncentiveVideoDialogTest {
    private Map<Class<?>, Object> proxies;
    private ActivityController<ActivityBookShelf> main;

    /** The ad module offers the popup (the stand-in module offers nothing). */
    @Before
    @SuppressWarnings("unchecked")
    public void adModuleOffersThePopup() throws Exception {
        // sProxies is private and static, so it is read by reflection with a null target.
        Field field = ProxyFactory.class.getDeclaredField("sProxies");
        field.setAccessible(true);
        proxies = (Map<Class<?>, Object>) field.get(null);
        proxies.put(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                Bundle reply = new Bundle();
                // Only the config command gets an answer, and any other command gets an empty
                // bundle; the answer switches the popup on with a maximum reward count of 300.
                if ("get_active_incentive_video_dialog_config".equals(bundle.getString("transact_command"))) {
                    reply.putBoolean("param_is_show_active_incentive_ad_video_dialog", true);
                    reply.putInt("param_active_incentive_video_max_reward_count", 300);
                }
                return reply;
            }
        });
        // the flags and the popup's manager are the process's: what an earlier test left up is not up in this app
        GlobalFieldRely.isShowingGlobalDialog = false;
        GlobalFieldRely.isShowShelfGuide = false;
        GlobalFieldRely.isShowShelfSync = false;
        // Clearing the singleton makes the shelf build a new popup manager, so its counts do not
        // carry over from an earlier test.
        ReflectionHelpers.setStaticField(ActiveIncentiveVideoDialog.class, "sInstance", null);
        // The shelf is set up only after the proxy and the flags are in place, because its first
        // resume is where the popup may show; idle then runs what that posted.
        main = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void plainModule() {
        proxies.remove(AdProxy.class);
    }

    @Test
    public void onceEachColdStartUntilThreeClosesInARow() {
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof ActiveIncentiveDialog && first.isShowing());
        // Once the first popup is closed, a return to the shelf within the same cold start must
        // not show a new one, so the latest dialog stays the same object.
        close(first);
        backToMain();
        assertSame(first, ShadowDialog.getLatestDialog());

        Dialog last = first;
        // Start times 2 and 3 are two more cold starts; each shows a fresh popup that is closed
        // again, giving three closes in a row counting the first.
        for (long start = 2; start <= 3; start++) {
            SPHelper.getInstance().setLong("sp_key_code_start_time", start);
            backToMain();
            assertNotSame(last, ShadowDialog.getLatestDialog());
            last = ShadowDialog.getLatestDialog();
            close(last);
        }
        // A fourth cold start after three closes in a row shows nothing, so the last closed dialog
        // is still the latest.
        SPHelper.getInstance().setLong("sp_key_code_start_time", 4);
        backToMain();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sevenADay() {
        close(ShadowDialog.getLatestDialog());
        // With the day's count seeded at 6, the next cold start shows the seventh popup, which
        // reaches the limit of 7.
        AdUtil.setTodayCount("sp_key_active_incentive_video_today_show_count", 6);
        SPHelper.getInstance().setLong("sp_key_code_start_time", 2);
        backToMain();
        Dialog seventh = ShadowDialog.getLatestDialog();
        assertTrue(seventh.isShowing());
        close(seventh);
        // Start time 3 is yet another cold start, but the day's seven are used up, so no new
        // dialog appears.
        SPHelper.getInstance().setLong("sp_key_code_start_time", 3);
        backToMain();
        assertSame(seventh, ShadowDialog.getLatestDialog());
    }

    /** The global dialog ad shown after the reward tells its listener when it shows and when it is dismissed. */
    @Test
    public void globalDialogAdTellsShowAndDismiss() {
        // transact replies twice, first with shown=true and then with an empty bundle; the test
        // expects these to reach the listener as onShow and then onDismiss, in that order.
        IAdView ad = new IAdView() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                Bundle shown = new Bundle();
                shown.putBoolean("shown", true);
                callback.onReply(shown);
                callback.onReply(new Bundle());
                return new Bundle();
            }

            @Override
            public View getAdView(Bundle bundle) {
                return null;
            }

            @Override
            public void setExtras(Bundle extras) {
            }

            @Override
            public void loadAd() {
            }

            @Override
            public void onDestroy() {
            }
        };
        List<String> heard = new ArrayList<>();
        AdUtil.showGlobalAdDialogAd(ad, main.get(), 300, "test", new AdUtil.GlobalDialogAdListener() {
            @Override
            public void onDismiss(IAdView adView) {
                heard.add("dismiss");
            }

            @Override
            public void onShow(IAdView adView) {
                heard.add("show");
            }
        });
        assertEquals(Arrays.asList("show", "dismiss"), heard);
    }

    /**
     * pause then resume replays the shelf coming back to the front, which is where the popup check
     * runs; idle runs what that posted.
     */
    private void backToMain() {
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the popup's own close button, the path that counts as a close, then runs the main
     * looper so the dismissal completes.
     */
    private static void close(Dialog dialog) {
        dialog.findViewById(R.id.active_incentive_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
