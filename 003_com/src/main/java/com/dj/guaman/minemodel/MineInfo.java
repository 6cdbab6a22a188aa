/*
 * Parses the "mine" tab response into user, account, VIP and voucher sections. The JSON
 * constructor throws JSONCodeException for a non-zero code and JSONException when any of the four
 * body sections is missing, while fields inside them are optional. URL setters ignore empty
 * values, so each section keeps its MineUrls default. parsed tells a fully parsed instance from
 * the empty default one.
 */
package com.dj.guaman.minemodel;

import android.text.TextUtils;

import com.dj.guaman.mine.MineUrls;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MineInfo {
    public final UserInfo userInfo = new UserInfo();
    public final Account2 account = new Account2();
    public final Vip vip = new Vip();
    public final Voucher voucher = new Voucher();
    public final boolean parsed;

    public MineInfo() {
        this.parsed = false;
    }

    public MineInfo(String json) throws JSONException, JSONCodeException {
        JSONObject object = new JSONObject(json);
        int code = object.getInt("code");
        if (code != 0) {
            String msg = object.getString("msg");
            throw new JSONCodeException(code, msg);
        }
        JSONObject body = object.getJSONObject("body");

        JSONObject userInfo = body.getJSONObject("userInfo");
        this.userInfo.nick = userInfo.optString("nick", "");
        this.userInfo.avatar = userInfo.optString("avatar", "");
        this.userInfo.vip = userInfo.optBoolean("isVip");
        this.userInfo.rank = userInfo.optString("rank");
        this.userInfo.readBookCount = userInfo.optInt("readBook");
        // Comes only from local data, divided by 60 and truncated; for example, 150 gives 2.
        this.userInfo.todayReadingMinutes = Util.getTodayReadingTime() / 60;
        // Adds server and local reading time before integer division; for example, 5000 + 2500 =
        // 7500 gives 2 hours.
        this.userInfo.totalReadHours = (int) ((userInfo.optInt("readTime") + Util.getLocalAllReadingTime()) / 3600);
        this.userInfo.verified = userInfo.optBoolean("verification");

        JSONObject account = body.getJSONObject("account");
        this.account.setUrl(account.optString("url"));
        this.account.balance = account.optInt("balance");
        this.account.voucher = account.optInt("voucher");
        this.account.setRechargeUrl(account.optString("rechargeUrl"));

        JSONObject vip = body.getJSONObject("vip");
        this.vip.expireTime = vip.optString("expireTime");
        this.vip.setUrl(vip.optString("url"));

        JSONObject voucher = body.getJSONObject("voucher");
        this.voucher.desc = voucher.optString("desc");
        this.voucher.setUrl(voucher.optString("url"));
        // Set last, so it is true only if every section above was read without throwing.
        this.parsed = true;
    }

    public class Vip {
        public String expireTime;

        private String url = MineUrls.vipUrl;

        /**
         * An empty or null URL keeps the current value, initially MineUrls.vipUrl.
         */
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

    public class Account2 {
        public int balance;
        public int voucher;
        private String url = MineUrls.assetsUrl;
        private String rechargeUrl = MineUrls.rechargeUrl;


        /**
         * Like setUrl, an empty or null value leaves the MineUrls default in place.
         */
        public void setRechargeUrl(String rechargeUrl) {
            if (TextUtils.isEmpty(rechargeUrl)) {
                return;
            }
            this.rechargeUrl = rechargeUrl;
        }


        public void setUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
        }


        public String getUrl() {
            return url;
        }


        public String getRechargeUrl() {
            return rechargeUrl;
        }

    }
}
