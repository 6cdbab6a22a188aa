package com.torbedor.iReader.core.valviVio.bean;

/** A VIP offer of an order page: its name, price (and the price before the offer), its link and months. */
public class VipOrderExt {
    public String name;
    public long price;
    public long basePrice;
    public String cmdUrl;
    public int continueFlag;
    public long vipNum;

    /** The offer renews on its own. */
    public boolean isContinue() {
        return continueFlag == 1;
    }

    public long getVipNum() {
        return vipNum;
    }
}
