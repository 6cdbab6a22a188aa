package com.torbedor.iReader.module.idriver.ad;

/**
 * Whether the page-open ad has been shown in this reading session.
 */
public class AdHelper {
    private static boolean sShowPageOpenAd;

    public static boolean isShowPageOpenAd() {
        return sShowPageOpenAd;
    }

    public static void setShowPageOpenAd(boolean shown) {
        sShowPageOpenAd = shown;
    }
}
