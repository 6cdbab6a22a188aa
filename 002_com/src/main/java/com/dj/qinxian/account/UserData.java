/*
 * Holds the profile screen's user data, either as an empty placeholder or parsed from a JSON
 * response whose "code" must be 0. The parsing constructor reads four objects under "body"
 * (userInfo, account, vip and voucher) into one UserInfo and three inner holders. Reading time is
 * built by mixing the server's value with locally tracked time. Each inner holder starts from a
 * MineUrls default URL and keeps it when the server sends an empty or missing URL.
 */
package com.dj.qinxian.account;

import android.text.TextUtils;

import com.dj.qinxian.mine.MineUrls;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    public final UserInfo userInfo;
    public final Assets assets;
    public final Vip vip;
    public final Voucher voucher;
    /**
     * False only for the placeholder built by the no-argument constructor; the parsing constructor
     * sets it true after every section has been read.
     */
    public final boolean loaded;

    public UserData() {
        userInfo = new UserInfo();
        assets = new Assets();
        vip = new Vip();
        voucher = new Voucher();
        loaded = false;
    }

    /**
     * A nonzero "code" throws JSONCodeException carrying "msg" before any field is filled. A
     * missing "body" or any of its four objects throws JSONException, because getJSONObject is
     * used for them. The leaf fields use opt* and fall back to empty string, 0 or false.
     */
    public UserData(String text) throws JSONException, JSONCodeException {
        JSONObject root = new JSONObject(text);
        int code = root.getInt("code");
        if (code != 0) {
            String msg = root.getString("msg");
            throw new JSONCodeException(code, msg);
        }

        userInfo = new UserInfo();
        assets = new Assets();
        vip = new Vip();
        voucher = new Voucher();

        JSONObject body = root.getJSONObject("body");
        JSONObject ui = body.getJSONObject("userInfo");
        userInfo.nick = ui.optString("nick");
        userInfo.avatar = ui.optString("avatar");
        userInfo.vip = ui.optBoolean("isVip");
        userInfo.rank = ui.optString("rank");
        userInfo.readBook = ui.optInt("readBook");
        // Integer division by 60 truncates, e.g. a value of 150 is stored as 2.
        userInfo.todayReadingMinutes = Util.getTodayReadingTime() / 60;
        // The server "readTime" and the local total are summed, divided by the long 3600 and
        // truncated to int; e.g. 5000 + 2800 = 7800 gives 2.
        userInfo.readingHours = (int) ((ui.optInt("readTime") + Util.getLocalAllReadingTime()) / 3600l);
        userInfo.verified = ui.optBoolean("verification");

        JSONObject account = body.getJSONObject("account");
        // setUrl ignores an empty value, so a missing "url" keeps the MineUrls default; the same
        // holds for the other setUrl and setRechargeUrl calls below.
        assets.setUrl(account.optString("url"));
        assets.balance = account.optInt("balance");
        assets.voucher = account.optInt("voucher");
        assets.setRechargeUrl(account.optString("rechargeUrl"));

        JSONObject vipObj = body.getJSONObject("vip");
        vip.expireTime = vipObj.optString("expireTime");
        vip.setUrl(vipObj.optString("url"));

        JSONObject voucherObj = body.getJSONObject("voucher");
        voucher.desc = voucherObj.optString("desc");
        voucher.setUrl(voucherObj.optString("url"));

        loaded = true;
    }

    /**
     * Non-static inner class, so instances exist only through an enclosing UserData; both URLs
     * start at MineUrls defaults and are replaced only by non-empty values.
     */
    public class Assets {
        public int     balance;
        public int     voucher;

        private String rechargeUrl = MineUrls.rechargeUrl;
        private String url         = MineUrls.assetsUrl;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            this.url = url;
        }

        public void setRechargeUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            rechargeUrl = url;

        }

        public String getRechargeUrl() {
            return rechargeUrl;
        }
    }

    public class Vip {
        public String expireTime;

        private String url = MineUrls.vipUrl;

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            this.url = url;
        }

        public String getUrl() {
            return url;
        }

    }

    public class Voucher {
        public String desc;
        private String url = MineUrls.giftCenterUrl;

        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
