package com.dj.qinxian.privilege;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Privilege constants
 */

public class PrivilegeConstants {
    /**
     * Currently not VIP
     */
    public static final int STATUS_NOT_VIP = 0;
    /**
     * Initial status
     */
    public static final int STATUS_DEFAULT = 0;
    /**
     * Privilege is currently in effect
     */
    public static final int STATUS_ACTIVE = 1;
    /**
     * Currently VIP
     */
    public static final int STATUS_VIP = 1;

    /**
     * This seed derives the key for the encrypted unlock expiry. Changing it makes stored stamps
     * undecryptable, so PrivilegeManager reads the expiry as -1.
     */
    public static final String AES_KEY_SEED = "dddddddd";
    public static final String NO_AD_TIME = "no_ad_time";//Ad-free period
    /**
     * Key for current privilege status in SP
     */
    public static final String KEY_STATUS = "key_privilege_status";
    /**
     * Key for half-screen purchase URL in SP
     */
    public static final String KEY_HALF_SCREEN_ORDER_URL = "key_privilege_half_screen_order_url";
    /**
     * Key for full-screen purchase URL in SP
     */
    public static final String KEY_FULL_SCREEN_ORDER_URL = "key_privilege_full_screen_order_url";
    /**
     * Key for privilege expiration date in SP
     */
    public static final String KEY_EXPIRE_TIME_DATE = "key_privilege_expire_time_date";
    /**
     * Key for privilege expiration timestamp in SP
     */
    public static final String KEY_EXPIRE_TIME_STAMP = "key_privilege_expire_time_stamp";//Expiration time

    /**
     * Stored AES-encrypted by PrivilegeManager. It is compared against server time divided by
     * 1000, so write it on that same scale.
     */
    public static final String KEY_EXPIRE_TIME_STAMP_UNLOCK = "key_privilege_expire_time_stamp_unlock";//Unlock expiration time
    /**
     * Key for unlock privilege expiration date in SP
     */
    public static final String KEY_EXPIRE_TIME_DATE_UNLOCK = "key_privilege_expire_time_date_unlock";//Unlock expiration time string

    /**
     * Event source name
     */
    public static final String EVENT_SOURCE_DETAIL = "event_source_detail";
    /**
     * URL for opening VIP on half-screen
     */
    public static final String URL_HALF_PAGE_VIP = PluginRely.URL_VIP_PAGE + "?page_source=half_page&source=book";

    /**
     * URL for opening VIP on full-screen
     */
    public static final String URL_FULL_PAGE_VIP = PluginRely.URL_VIP_PAGE + "?page_source=full_page&source=mine";

    public static final String NEED_AUTO_TTS = "need_auto_tts";
}
