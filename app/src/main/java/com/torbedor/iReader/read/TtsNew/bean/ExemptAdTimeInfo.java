package com.torbedor.iReader.read.TtsNew.bean;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

/**
 * The ad module's rules for the reader's ad-free time (AdUtil.getExemptAdTimeInfo), filled by the
 * reading screen: whether the fixed ad-free entrance shows, and the daily gift of ad-free minutes
 * once the day's reading reaches the trigger time, on the first continueGiftDays days after the
 * first gift.
 */
public class ExemptAdTimeInfo {

    /** When today's gift was handed (given, or no longer due): the gift comes once a day. */
    private static final String SP_KEY_GIFT_SEND_TIME = "sp_key_exempt_ad_gift_send_time";
    /** When the first gift was handed: gifts come on continueGiftDays days from it. */
    private static final String SP_KEY_GIFT_FIRST_TIME = "sp_key_exempt_ad_gift_first_time";

    /** 是否开启阅读赠送免广告时长 */
    public boolean isGiftTime;
    /** 当天阅读多少分钟后赠送 */
    public int triggerReadTime;
    /** 赠送的免广告时长（分钟） */
    public int giftTimeNum;
    /** 是否按阅读时长消耗 */
    public boolean consumeTimeByReadTime;
    /** 连续赠送的天数 */
    public int continueGiftDays;
    /** 1: 显示固定入口 */
    public int showFixedEntrance;

    /** 赠送时长待弹窗 */
    public boolean needPopWindow;
    /** 误触赠送时长待弹窗 */
    public boolean needShowMisTouchGiftTimeWindow;
    /** 误触赠送的时长（分钟） */
    public int misTouchGiftTimeNum;

    /** Whether the ad-free entrance (and what hangs on it) shows; none without the rules. */
    public static boolean isShowFixedEntrance(String from, ExemptAdTimeInfo info) {
        boolean show = info != null && info.showFixedEntrance == 1;
        LOG.APM_D("[EXEMPT_AD_TIME]", from + " " + show);
        return show;
    }

    /** Whether the gift days have not run out: the day is among the first continueGiftDays days. */
    public boolean isMeetContinueGiftDays(String from) {
        long firstTime = SPHelperTemp.getInstance().getLong(SP_KEY_GIFT_FIRST_TIME, 0L);
        int days = firstTime <= 0 ? 0 : DATE.getOffsetDay(PluginRely.getServerTimeOrPhoneTime(), firstTime);
        boolean meet = days < continueGiftDays;
        LOG.APM_D("[EXEMPT_AD_TIME]", from + " 赠送天数：" + days + "/" + continueGiftDays + " " + meet);
        return meet;
    }

    /** Whether today's gift is due: gifts on, not handed today, within the gift days, read long enough. */
    public boolean needSendTime(long todayReadDuration) {
        if (!isGiftTime || giftTimeNum <= 0) {
            return false;
        }
        long sendTime = SPHelperTemp.getInstance().getLong(SP_KEY_GIFT_SEND_TIME, 0L);
        if (sendTime > 0 && DATE.isSameDayOfMillis(sendTime, PluginRely.getServerTimeOrPhoneTime())) {
            return false;
        }
        return isMeetContinueGiftDays("needSendTime") && todayReadDuration >= triggerReadTime * 60000L;
    }

    /** Today's gift is handed: no other comes today (the first one starts the gift days). */
    public void changeSendStatus() {
        long now = PluginRely.getServerTimeOrPhoneTime();
        SPHelperTemp.getInstance().setLong(SP_KEY_GIFT_SEND_TIME, now);
        if (SPHelperTemp.getInstance().getLong(SP_KEY_GIFT_FIRST_TIME, 0L) <= 0) {
            SPHelperTemp.getInstance().setLong(SP_KEY_GIFT_FIRST_TIME, now);
        }
    }
}
