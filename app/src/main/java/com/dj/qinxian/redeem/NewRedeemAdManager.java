/*
 * A plain stand-in for the new user's "watch an ad, redeem a reward" offer of the ad service, which
 * is not rebuilt (an ad service): the reader asks it to refresh its offer when a book opens; there is
 * no ad service to ask, so no offer is made.
 */
package com.dj.qinxian.redeem;

public class NewRedeemAdManager {
    private static final NewRedeemAdManager INSTANCE = new NewRedeemAdManager();

    public static NewRedeemAdManager getInstance() {
        return INSTANCE;
    }

    /** Asks the ad service for the current offer (none without it). */
    public void refresh() {
    }
}
