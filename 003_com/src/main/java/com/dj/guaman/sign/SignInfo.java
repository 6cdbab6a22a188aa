/*
 * Mutable holder that ShelfSignFetcher fills field by field. Only buttons is initialised, to an
 * empty list; the other fields stay null, false or 0 until set.
 */
package com.dj.guaman.sign;

import java.util.ArrayList;

/**
 * 签到信息实体类
 */
public class SignInfo {
    public ArrayList<SignButton> buttons;
    public String buttonName;
    public String desc;
    public String subDesc;
    public String url;
    public boolean isSigned;
    public int status;
    public int jumpType;
    public int time;
    public boolean isShow;
    public int goldAmount;
    public String goldAmountText;
    public String goldText;
    public String goldUrl;
    public int unclaimedCoin;

    /**
     * Non-static inner class, so each instance is created through an enclosing SignInfo, for
     * example info.new SignButton().
     */
    public class SignButton {
        public String name;
        public String num;
        public String type;
    }

    public SignInfo() {
        this.buttons = new ArrayList<SignButton>();
    }
}
