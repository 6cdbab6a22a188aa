package com.torbedor.iReader.core.valviVio.bean;

/** How a paid chapter is charged: the fee type, the price and whether an ad may unlock it. */
public class ChargingInfo {
    /** 1: a VIP may read it. */
    public int feeType;
    public float price;
    public boolean showAd;

    /** The order page offers VIP as well (a chapter VIPs may read). */
    public boolean showVipBtnStyle() {
        return feeType == 1;
    }
}
