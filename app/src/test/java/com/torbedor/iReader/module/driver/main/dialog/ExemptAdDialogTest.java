/*
 * Checks the ad-free reading-time dialogs of AdUtil. The first test calls AdUtil directly on a
 * shelf activity and follows one dialog through its countdown, its VIP button and the
 * continue-watching path. The second test puts an AdProxy into ProxyFactory's static map, so the
 * reader gets the fixed-entrance config and opens the dialog itself when the time runs out. AdUtil
 * keeps a current dialog between calls, so @After dismisses it. Dialog text is read with two
 * recursive view walkers, and the proxy entry is removed in finally because the map is static.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadingScreenTest;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The ad-free reading-time dialogs as the reader asks the ad module for them. */
@RunWith(RobolectricTestRunner.class)
public class ExemptAdDialogTest {

    /**
     * Dismissing first keeps one test's dialog from being AdUtil's current dialog in the next
     * test.
     */
    @After
    public void closeDatabase() {
        AdUtil.dismissCurDialog();
        DBAdapter.getInstance().close();
    }

    /**
     * Joins the text of every TextView under view, depth first, one per line; a view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; contentEquals
     * compares against any CharSequence, styled text included, and the result is null when nothing
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void countdownVipOrderAndTimeCredited() {
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // 5 × 60000 = 300000 ms of ad-free time, which the dialog shows as 5 minutes.
        AdUtil.updateNoAdTime(false, 5 * 60000L, 0);
        AdUtil.showNoAdTimeDialog(true, "DIALOG_TYPE_EXEMPT_AD", "7001", "已赠送无广告阅读福利");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.findViewById(android.R.id.content);
        assertTrue(texts(content).contains("已赠送无广告阅读福利"));
        assertTrue(texts(content).contains("5分钟"));

        // the time counts down while reading; at nothing left the title says so
        AdUtil.updateNoAdTime(true, 4 * 60000L + 30000L, 0);
        // 4 × 60000 + 30000 = 270000 ms shows as 4 minutes 30 seconds in the same content view, so
        // the open dialog is updated in place.
        assertTrue(texts(content).contains("4分钟30秒"));
        AdUtil.updateNoAdTime(true, 0, 0);
        assertTrue(texts(content).contains("无广告阅读时长已用完"));

        // the VIP button opens the VIP order, which takes no payment here
        findText(content, "开通会员 免全部广告").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The VIP button closes the dialog and starts an activity whose data URL begins with the
        // VIP page URL, and the account is still not VIP afterwards.
        assertFalse(dialog.isShowing());
        Intent order = shadowOf(shelf).getNextStartedActivity();
        assertTrue(order.getDataString().startsWith(PluginRely.URL_VIP_PAGE));
        assertFalse(AppVipHelper.getInstance().isVip());

        // no video left: nothing opens; with page time given, the time-credited tip once
        Bundle none = new Bundle();
        none.putInt("params_video_total_remain_count", 0);
        AdUtil.updateOrShowContinueWatchVideoDialog("7001", none);
        // With no videos left, the latest dialog is still the one closed above, so no new dialog
        // opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The third argument, 10 × 60000 = 600000 ms, is the credited page time, and the tip shows
        // 10 minutes.
        AdUtil.updateNoAdTime(false, 0, 10 * 60000L);
        Bundle more = new Bundle();
        more.putInt("params_video_total_remain_count", 2);
        more.putInt("param_extal_no_ad_reward_all_allow_count", 3);
        AdUtil.updateOrShowContinueWatchVideoDialog("7001", more);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(texts(tip.findViewById(android.R.id.content)).contains("现在起免10分钟文中广告"));

        // the next time, the dialog to watch another video
        AdUtil.dismissCurDialog();
        // After dismissing, the same bundle opens a dialog without the credited-time line, because
        // that tip shows only once.
        AdUtil.updateOrShowContinueWatchVideoDialog("7001", more);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals(-1, texts(again.findViewById(android.R.id.content)).indexOf("现在起免"));
    }
    /**
     * From the reader: with the ad module's config showing the fixed ad-free entrance (the module is
     * a plugin in no part; its stand-in has no config, so a test gives it), the reader hands on the
     * end of the ad-free time: the module's dialog says so, and its VIP button opens the VIP order.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void theReaderShowsTheDialogWhenItsAdFreeTimeRunsOut() throws Exception {
        // Reflection reaches ProxyFactory's private static sProxies map, so lookups for AdProxy
        // return the object put below.
        Field field = ProxyFactory.class.getDeclaredField("sProxies");
        field.setAccessible(true);
        Map<Class<?>, Object> proxies = (Map<Class<?>, Object>) field.get(null);
        proxies.put(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                // Keeps the base reply and adds the fixed-entrance flag only for the exempt-ad
                // time info command.
                Bundle reply = super.transact(bundle, callback);
                if ("get_exempt_ad_time_info".equals(bundle.getString(AdUtil.TRANSACT_COMMAND))) {
                    reply.putInt("param_exempt_ad_read_time_show_fixed_entrance", 1);
                }
                return reply;
            }
        });
        try {
            ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
            // Twenty seconds of looper time let the reader finish opening the book.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            reader.pause().resume(); // a time slot read: the reader takes the module's config
            // 3000 ms for both values, then the broadcast tells the reader the time changed; the 5
            // seconds of looper time that follow outlast it, so the dialog reports the time used
            // up.
            AdUtil.updateNoAdTime(false, 3000, 3000);
            PluginRely.sendLocalBroadcast(new Intent("action_exempt_ad_time_change"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            View content = dialog.findViewById(android.R.id.content);
            // Passing the dialog's text as the message shows what it said when the check fails.
            assertTrue(texts(content), texts(content).contains("无广告阅读时长已用完"));

            findText(content, "开通会员 免全部广告").performClick();
            Intent order = shadowOf(reader.get()).getNextStartedActivity();
            assertTrue(order.getDataString().startsWith(PluginRely.URL_VIP_PAGE));
            assertFalse(AppVipHelper.getInstance().isVip());
            reader.pause().stop().destroy();
        } finally {
            // The map is static and outlives the test, so the entry is removed even when an
            // assertion fails.
            proxies.remove(AdProxy.class);
        }
    }
}
