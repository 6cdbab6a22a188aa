package com.torbedor.iReader.core.valviVio.bean;

/**
 * The order of a paid chapter as the server gives it: how it is charged, where it comes from once
 * paid, how it may be unlocked and what its order page offers; when it was fetched.
 */
public class ReadOrder {
    /** An order older than this is fetched again. */
    public static final long EXPIRE_MILLIS = 10 * 60 * 1000L;
    /** Page types: an order page, a lock page, a gift page. */
    public static final int PAGE_ORDER = 0;
    public static final int PAGE_LOCK = 1;
    public static final int PAGE_GIFT = 2;

    public ChargingInfo chargingInfo;
    public DownloadInfo downloadInfo;
    public LockInfo lockInfo;
    public FeePreInfo mFeePreInfo;
    public String mPreReadValue;
    public long timeStamp;
    public int pageType;

    public boolean isExpiredOrder() {
        return System.currentTimeMillis() - timeStamp > EXPIRE_MILLIS;
    }

    public boolean isGiftPage() {
        return pageType == PAGE_GIFT;
    }

    public boolean isLockPage() {
        return pageType == PAGE_LOCK && lockInfo != null;
    }
}
