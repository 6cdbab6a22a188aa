package com.dj.qinxian.privilege;

import android.app.Activity;
import android.os.Bundle;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.ui.manager.TtsVipTimeManager;
import com.torbedor.iReader.tools.DATE;

/**
 * The user's VIP state and the listening privileges: VIP until its expiry (kept when a purchase
 * is confirmed; the billing stand-in confirms none), the ad-unlock privilege (PrivilegeManager),
 * the listening minutes (TtsVipTimeManager) and the daily gift minutes.
 */
public class AppVipHelper {
    private static final String KEY_VIP_EXPIRE = "vip_expire_time_seconds";
    private static final String KEY_GIFT_DATE = "tts_daily_gift_date";
    /** Minutes the ad wall grants. */
    public static final int AD_WALL_MINUTES = 30;

    private static AppVipHelper instance;
    private static TtsVipTimeManager vipTimeManager;
    private PrivilegeManager privilegeManager;

    public static synchronized AppVipHelper getInstance() {
        if (instance == null) {
            instance = new AppVipHelper();
        }
        return instance;
    }

    public static synchronized TtsVipTimeManager getVipTimeManager() {
        if (vipTimeManager == null) {
            vipTimeManager = new TtsVipTimeManager();
        }
        return vipTimeManager;
    }

    public PrivilegeManager getPrivilegeManager() {
        if (privilegeManager == null) {
            privilegeManager = new PrivilegeManager();
        }
        return privilegeManager;
    }

    /** VIP while its expiry (seconds) lies after the server time. */
    public boolean isVip() {
        long expire = SPHelper.getInstance().getLong(KEY_VIP_EXPIRE, 0);
        return expire > PluginRely.getServerTimeOrPhoneTime() / 1000;
    }

    public boolean isVip(boolean refresh) {
        return isVip();
    }

    public boolean isVipUser() {
        return isVip();
    }

    /** A confirmed purchase: VIP until the given time (seconds). */
    public void setVipExpireTime(long seconds) {
        SPHelper.getInstance().setLong(KEY_VIP_EXPIRE, seconds);
    }

    /** When VIP ends, in milliseconds (0 without VIP). */
    public long getVipEndTime() {
        return SPHelper.getInstance().getLong(KEY_VIP_EXPIRE, 0) * 1000;
    }

    public long getVipRemainMillis() {
        long expire = SPHelper.getInstance().getLong(KEY_VIP_EXPIRE, 0) * 1000;
        return Math.max(0, expire - PluginRely.getServerTimeOrPhoneTime());
    }

    /** Re-reads the unlock privilege from its store. */
    public void refreshVipState() {
        getPrivilegeManager().reset();
    }

    /** Listening is closed: no VIP, no unlock privilege and no listening minutes left. */
    public boolean isVoiceDisabled(boolean refresh) {
        if (isVip() || getPrivilegeManager().isPrivilegeValid()) {
            return false;
        }
        return getVipTimeManager().getTtsVipTime() <= 0;
    }

    /** The playing book lies in a region that the listening minutes do not cover (none here). */
    public boolean isCurBookRegionOver() {
        return false;
    }

    public void onGiveTimeUsedUp() {
        PluginRely.showToast(APP.getString(R.string.tts_give_time_used_up));
    }

    /** The ad wall was done: its minutes are given for today. */
    public void onAdWallReward() {
        getVipTimeManager().addVipMinutes(false, AD_WALL_MINUTES);
    }

    /** Gift minutes join the listening minutes: locked ones last, others count for today. */
    public void addFreeDuration(boolean locked, int minutes) {
        getVipTimeManager().addGiveDuration(locked, minutes * 60000L);
        getVipTimeManager().addVipMinutes(locked, minutes);
        SPHelper.getInstance().setString(KEY_GIFT_DATE, DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()));
        getVipTimeManager().broadcastPlayPanel();
    }

    public boolean isGiftSentToday() {
        return DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()).equals(SPHelper.getInstance().getString(KEY_GIFT_DATE, ""));
    }

    /** Opens the VIP purchase page. */
    public void openVipPage(int from, boolean half, int requestCode, Bundle bundle) {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            DynamicPageLauncher.openUrl(activity, PluginRely.URL_VIP_PAGE + "?from=" + from, bundle, requestCode, true);
        }
    }
}
