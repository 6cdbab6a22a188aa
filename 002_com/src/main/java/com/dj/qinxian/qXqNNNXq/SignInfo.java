/*
 * Plain holder for parsed sign-in data: sign state and texts, read time, unclaimed coins, an
 * optional gold block and a list of buttons.
 */
package com.dj.qinxian.qXqNNNXq;

import java.util.ArrayList;

public class SignInfo {

    public int status;
    public int jumpType;

    public int readTime;
    public int unclaimedCoin;
    public String buttonName;
    public boolean signed;        //是否签到
    public String desc;            //签到描述
    public String subDesc;        //签到副描述
    public String url;            //签到链接
    public ArrayList<SignButton> buttons = new ArrayList<SignButton>();
    public int goldAmount;        //金币数量
    public String goldAmountText; //金币数量文案
    public String goldText;       //金币文案
    public String goldUrl;        //金币链接
    public boolean goldVisible = false;

    /**
     * An inner, non-static class, so each button is created from a SignInfo instance, as in
     * curSignInfo.new SignButton().
     */
    public class SignButton {
        public String num;
        public String type;
        public String name;
    }
}
