package com.torbedor.iReader.ad.video;

import com.torbedor.iReader.module.idriver.ad.AdUtil;

/** Reward videos: whether one is offered (the ad plugin tells how many the user may still watch). */
public class AdVideoHelper {

    /**
     * Whether a reward video unlocks the content at the position (the comic paywall asks with its
     * sale type).
     */
    public static boolean isVideoRewardEnabled(String adPosition, String entrance, int saleType) {
        return AdUtil.getVideoTotalRemainCount() > 0;
    }
}
