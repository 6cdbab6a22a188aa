package com.torbedor.iReader.read.ui.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.ExemptAdTimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The ad-free reading time a reward gave: once the reader says it reads, it counts down, the ad
 * module is told what is left, and at its end ads are back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExemptAdTimeTest {

    private static long adFreeLeft() {
        return AdUtil.getNoAdTimeInfo().getLong("param_no_ad_time_all", 0);
    }

    @Test
    public void adFreeTimeCountsDownWhileReadingAndEnds() {
        AdUtil.updateNoAdTime(false, 3000, 3000);
        assertTrue(AdUtil.isInNoAdTime());

        Intent reading = new Intent("action_read_update_status").putExtra("param_read_status", 1)
                .putExtra("param_read_book_id", 30001).putExtra("param_read_book_destroy", false);
        PluginRely.sendLocalBroadcast(reading);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExemptAdTimeManager.getInstance().isReading());
        assertFalse(ExemptAdTimeManager.getInstance().isCountDownStopped());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        long left = adFreeLeft();
        assertTrue("left " + left, left > 0 && left < 3000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(AdUtil.isInNoAdTime());
        assertTrue("the reader shows ads again", ExemptAdTimeManager.getInstance().isCountDownStopped());
    }

    /** The reader's gift of ad-free minutes: due once the day's reading reaches the trigger, once a day, on the gift days only. */
    @Test
    public void readingGiftIsDueOnceADayWithinTheGiftDays() {
        ExemptAdTimeInfo info = new ExemptAdTimeInfo();
        info.isGiftTime = true;
        info.triggerReadTime = 10;
        info.giftTimeNum = 30;
        info.continueGiftDays = 3;
        assertFalse(info.needSendTime(9 * 60000L));
        assertTrue(info.needSendTime(10 * 60000L));
        info.changeSendStatus();
        assertFalse(info.needSendTime(20 * 60000L));

        long fourDaysAgo = PluginRely.getServerTimeOrPhoneTime() - 4 * 86400000L;
        SPHelperTemp.getInstance().setLong("sp_key_exempt_ad_gift_first_time", fourDaysAgo);
        SPHelperTemp.getInstance().setLong("sp_key_exempt_ad_gift_send_time", fourDaysAgo);
        assertFalse(info.isMeetContinueGiftDays("test"));
        assertFalse(info.needSendTime(20 * 60000L));
    }
}
