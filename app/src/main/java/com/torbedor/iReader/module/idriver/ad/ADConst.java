package com.torbedor.iReader.module.idriver.ad;

/**
 * Constants shared by the ad and reward code.
 */
public class ADConst {
    /** Log tag of the reward flows that run without an ad. */
    public static final String REWARD_NO_AD_TAG = "reward_no_ad";
}
