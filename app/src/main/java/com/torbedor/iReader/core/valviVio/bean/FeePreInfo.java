package com.torbedor.iReader.core.valviVio.bean;

import com.torbedor.iReader.DB.SPHelper;

/** What a paid chapter's order page offers: the price, its buttons, the ad link and the auto-buy switch. */
public class FeePreInfo {
    private static final String KEY_AUTO_BUY = "user_auto_buy_switch";

    /** A link an order page may show in place of buying. */
    public static class AdInfo {
        public String mUrl;
    }

    public String mAmount;
    public FeeButton[] mFeeButtons;
    public AdInfo mAdInfo;
    /** The server's state of the book's auto-buy switch (1 on). */
    public int mAutoBuy;

    /** The reader's own choice when there is one (the order views store 1 on, 2 off), else the server's. */
    public boolean getAutoBuySwitch() {
        int user = SPHelper.getInstance().getInt(KEY_AUTO_BUY, 0);
        return user == 0 ? mAutoBuy == 1 : user == 1;
    }

    /** The reader's own auto-buy switch (1 on, 2 off, 0 none: the server's state counts). */
    public static void setUserAutoBuySwitch(int on) {
        SPHelper.getInstance().setInt(KEY_AUTO_BUY, on);
    }
}
