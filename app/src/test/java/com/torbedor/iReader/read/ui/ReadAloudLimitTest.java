/*
 * Tests the limit on reading aloud for a user without VIP, in the TXT reader under Robolectric.
 * Each test resets the VIP time manager and opens the reader through the ReaderReadAloudTest
 * helpers. It then moves one lever (the clock, an unlock privilege or a scripted ad proxy) and
 * checks the TtsPlayerHelper state and the unlock dialog that unlockDialog finds. The proxies map
 * is ProxyFactory's static registry, so a replacement put there would outlive the test unless
 * close removes it. close also releases the TTS player and closes the database.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.TtsNew.ReadAloudTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.dj.qinxian.privilege.PrivilegeData;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudLimitTest {

    /**
     * ProxyFactory's private static registry, read by reflection; only the video test sets it, so
     * it stays null in the other tests.
     */
    private Map<Class<?>, Object> proxies;

    @After
    public void close() {
        // The null check lets close run after tests that never touched the registry.
        if (proxies != null) {
            // The registry is static, so without this removal the scripted AdProxy would keep
            // answering in every later test in the same runtime.
            proxies.remove(AdProxy.class);
        }
        // Releases the TTS player, so a session left active here cannot change
        // TtsPlayerHelper.isActive in the next test.
        TtsPlayerHelper.release();
        DBAdapter.getInstance().close();
    }

    /**
     * A user without VIP reads aloud in the reader until the free minutes run out: speech stops, the unlock dialog
     * shows, its VIP button with the offer's label from the server; 听书 tapped again shows it again.
     */
    @Test
    public void freeMinutesUsedUpStopReadingAloudAndShowTheUnlockDialog() throws Exception {
        // Starts from the manager's reset state, so time counted by an earlier test does not shift
        // when the limit is reached.
        AppVipHelper.getVipTimeManager().reset();
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderReadAloudTest.listen(
                new File(Environment.getExternalStorageDirectory(), "listen/river.txt"));
        // Guards the premise: with VIP the limit would not apply and the rest of the test would
        // prove nothing.
        assertFalse(AppVipHelper.getInstance().isVip());
        // Records how many items were spoken before the clock jump, as a baseline for the check
        // after the stop.
        int spoken = ReaderReadAloudTest.spoken().size();

        // Moves the system clock ahead 61 minutes in one step, past the free minutes the test
        // expects to run out.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        until(() -> !TtsPlayerHelper.isActive());
        assertTrue(AppVipHelper.getInstance().isVoiceDisabled(false));
        // Allows at most one more spoken item, the one that may have been under way when the clock
        // jumped.
        assertTrue(ReaderReadAloudTest.spoken().size() <= spoken + 1);
        Dialog unlock = unlockDialog();
        assertNotNull(unlock);
        TextView tag = unlock.findViewById(R.id.Id_dialog_btn_left_tip);
        // The offer's label arrives after the dialog shows, so the test polls for the tag to
        // become visible before reading its text.
        until(() -> tag.getVisibility() == View.VISIBLE);
        assertFalse(tag.getText().toString().isEmpty());

        // Closes the first dialog, because unlockDialog only counts dialogs still showing and the
        // next match must come from the second tap.
        unlock.findViewById(R.id.Id_dialog_close_iv).performClick();
        ReaderReadAloudTest.tapListen(reader.get().getBookBrowserFragment());
        // Steps until the tap puts the dialog up again.
        ReaderReadAloudTest.step(() -> unlockDialog() != null);
        assertFalse(TtsPlayerHelper.isActive());
        reader.pause().stop().destroy();
    }

    /** No minutes left: a valid unlock privilege opens listening at the 听书 tap (which refreshes it); expired, the tap is refused. */
    @Test
    public void anUnlockPrivilegeOpensListeningUntilItExpires() throws Exception {
        AppVipHelper.getVipTimeManager().reset();
        PrivilegeData privilege = new PrivilegeData();
        privilege.setExpireDate("2099-01-01");
        // The expiry is in epoch seconds, one hour ahead: a clock at 1,700,000,000 s gives
        // 1,700,003,600.
        privilege.setExpireTime(System.currentTimeMillis() / 1000 + 3600);
        AppVipHelper.getInstance().getPrivilegeManager().updatePrivilege(privilege);
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderReadAloudTest.open(
                new File(Environment.getExternalStorageDirectory(), "listen/river.txt"), BookLayerTest.txt());
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        // The tap re-reads the privilege, so the valid one set above lets listening start.
        ReaderReadAloudTest.tapListen(page);
        ReaderReadAloudTest.step(TtsPlayerHelper::isPlaying);

        // Stops playback first, so the next tap has to decide afresh whether listening may start.
        TtsPlayerHelper.stopPlaying(BID.TTSStopBy.menu);
        // One second in the past, so the same privilege is now expired when the next tap re-reads
        // it.
        privilege.setExpireTime(System.currentTimeMillis() / 1000 - 1);
        AppVipHelper.getInstance().getPrivilegeManager().updatePrivilege(privilege);
        ReaderReadAloudTest.tapListen(page);
        ReaderReadAloudTest.step(() -> unlockDialog() != null);
        assertFalse(TtsPlayerHelper.isActive());
        reader.pause().stop().destroy();
    }

    /** No minutes left, 听书 tapped: the unlock dialog's video, watched to its reward, adds its minutes and listening opens. */
    @Test
    public void aVideoWatchedFromTheUnlockDialogAddsItsMinutes() throws Exception {
        AppVipHelper.getVipTimeManager().reset();
        // Takes the live static map, so the put below replaces what ProxyFactory hands out for
        // AdProxy.class; close removes it again.
        proxies = ReflectionHelpers.getStaticField(ProxyFactory.class, "sProxies");
        proxies.put(AdProxy.class, new AdProxy() {
            @Override
            public Bundle transact(Bundle bundle, Callback callback) {
                Bundle reply = new Bundle();
                switch (bundle.getString(AdUtil.TRANSACT_COMMAND)) {
                    // Reports a video as available, so the unlock dialog offers it.
                    case "is_show_video":
                        reply.putBoolean("param_is_show_video", true);
                        return reply;
                    case "GET_TTS_VIDEO_UNLOCK_DATA":
                        // Each watched video converts to 20 minutes, which the assertion below
                        // expects as 20 × 60,000 = 1,200,000 ms.
                        reply.putInt("param_tts_video_single_convert_duration", 20);
                        return reply;
                    case "show_video":
                        // Replies with a reward at once, through the callback on the calling
                        // thread, so the click completes without waiting for playback.
                        reply.putString("video_callback_type", "param_video_callback_reward");
                        reply.putBoolean("reward_video_result", true);
                        if (callback != null) {
                            callback.onReply(reply);
                        }
                        return reply;
                    default:
                        // Any other command gets the base proxy's answer.
                        return super.transact(bundle, callback);
                }
            }
        });
        ActivityController<Activity_BookBrowser_TXT> reader = ReaderReadAloudTest.open(
                new File(Environment.getExternalStorageDirectory(), "listen/river.txt"), BookLayerTest.txt());
        ReaderReadAloudTest.tapListen(reader.get().getBookBrowserFragment());
        ReaderReadAloudTest.step(() -> unlockDialog() != null);
        unlockDialog().findViewById(R.id.Id_dialog_btn_right).performClick();
        // The exact equality holds only because the reset above left no TTS VIP time before the
        // video's 20 minutes were added.
        assertEquals(20 * 60000L, AppVipHelper.getVipTimeManager().getTtsVipTime());
        assertFalse(AppVipHelper.getInstance().isVoiceDisabled(false));
        reader.pause().stop().destroy();
    }

    /** The shown dialog that offers VIP (开会员), null if none shows. */
    private static Dialog unlockDialog() {
        // Scans every dialog shown so far and keeps the last one that is still showing and
        // contains the VIP text, or null if none matches.
        Dialog unlock = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // A dialog that has been closed is skipped, because it stays in ShadowDialog's list
            // after it is closed.
            if (shown.isShowing() && ReadingScreenTest.findText(shown.getWindow().getDecorView(), "\u5f00\u4f1a\u5458") != null) {
                unlock = shown;
            }
        }
        return unlock;
    }
}
