/*
 * Process-wide upload settings and key names. The static non-final fields are mutable defaults
 * that any code can overwrite, most with a fixed DEFAULT_ counterpart, and the string constants
 * name keys for stored preferences and JSON.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

public class RepairConfig {
    // 上传间隔默认 15 分钟
    public static final long DEFAULT_INTERVAL_MS = 900000;
    // 上传间隔，毫秒
    public static long uploadIntervalMs = DEFAULT_INTERVAL_MS;

    public static int reserveDays = 30;
    public static final String ALLOW_NETWORK_TYPE_KEY = "allownetworktype";
    public static final String UPLOAD_INTERVAL_TIME_KEY = "uploadintervaltime";
    public static final int MAX_RECORDS = 100;
    public static int maxMessages = 100;
    public static String defaultNetworkType = "-1";
    /**
     * While this is false, the default, RepairEventQueue passes log text through XorOutputStream;
     * when it is true the text is written unchanged.
     */
    public static boolean encrypt = false;
    /** When set, worker threads are started without the crash handler's wrap. */
    public static boolean skipThreadWrap = false;
    public static final int FILE_VERSION = 1;
    public static final String SESSIONS_KEY = "sessions";
    /**
     * ClientDataEvent stores the client data sign under this key after a successful upload.
     */
    public static final String CLIENT_DATA_SIGN_KEY = "clientdatasign";
    public static final String HEADER_KEY = "header";
    public static final String MESSAGE_SIZE_KEY = "messageSize";
    public static final String NETWORK_TYPE_KEY = "networkType";
    public static final String SESSION_ID_KEY = "session_id";
    public static final String PAGE_INFO_KEY = "pageInfo";
    public static final String CLIENT_DATA_KEY = "clientData";
    public static final String EVENT_INFO_KEY = "eventInfo";
    public static final String UPLOAD_URL_KEY = "uploadUrl";
    public static final String UPLOAD_TIME_KEY = "uploadTime";
    public static final String RESERVE_DAYS_KEY = "reservedays";
    public static final String IMEI_KEY = "imei_key";
    public static final String IMEI_COUNT_KEY = "imei_count_key";
    public static final String SINGLE_UPLOAD_SIZE_KEY = "singleuploadsize";
    public static final String UPLOAD_TIMER_MILLIS_KEY = "uploadtimermillis";
    /**
     * 300 * 1024 is 307,200 bytes, the same as DEFAULT_MAX_CACHE_SIZE at start.
     */
    public static long maxCacheSize = 300 * 1024;
    public static final String NETWORK_NONE = "-1";
    /**
     * Suffix of the files RepairEventQueue writes: mob_analysis.sjbd and its renamed backups.
     */
    public static final String LOG_SUFFIX = ".sjbd";
    public static final long DEFAULT_MAX_CACHE_SIZE = 300 * 1024;
    public static final int DEFAULT_RESERVE_DAYS = 30;
    public static final int  DATA_VERSION = 20160624;
    public static final String UPLOAD_LOG_INTERVAL_KEY = "uploadLogInterval";
    public static final String RESERVE_DAYS_CAMEL_KEY = "reserveDays";
    /**
     * Differs from SdCacheCollector.CACHE_SUFFIX, which is ".sdiz".
     */
    public static final String CACHE_SUFFIX = ".iz";
}
