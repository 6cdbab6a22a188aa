/*
 * Holds one user's profile and credential fields, fills the profile part from a JSON string, and
 * clears most of it, including the preference copies and the on-disk user info file. parseUserInfo
 * writes into an instance the caller supplies. copyFrom and the two has-checks let callers merge
 * and test that state.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class AccountUserInfo {
    public boolean available = true;
    public String token = "";
    public String phone = "";
    public String bindWechat = "";
    public String bindQq = "";
    public String userName = "";
    public String password = "";
    public String nickname = "";
    public String avatar = "";
    public String userType = "";
    public String zyId = "";
    public int loginMode = 1;

    public static final String NICK = "nick";
    public static final String AVATAR = "avatar";
    public static final String BIND_PHONE = "bindPhone";
    public static final String BIND_QQ = "bindQQ";
    public static final String BIND_WECHAT = "bindWechat";

    /**
     * Sets only avatar, nickname, phone, bindQq and bindWechat; a missing key becomes "" through
     * optString, and the avatar passes through Util.convertAvatar. On bad JSON the error is logged
     * and dst keeps whatever was set before the failure; dst is returned either way.
     */
    public static AccountUserInfo parseUserInfo(String data, AccountUserInfo dst) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            dst.avatar = Util.convertAvatar(jsonObject.optString(AVATAR));
            dst.nickname = jsonObject.optString(NICK);
            dst.phone = jsonObject.optString(BIND_PHONE);
            dst.bindQq = jsonObject.optString(BIND_QQ);
            dst.bindWechat = jsonObject.optString(BIND_WECHAT);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return dst;
    }

    /**
     * Leaves token, userName, bindQq, bindWechat, loginMode and available unchanged in memory, but
     * it does blank the stored "UserName" preference.
     */
    public void clearUserInfo() {
        password = "";
        userType = "";
        nickname = "";
        avatar = "";
        zyId = "";
        phone = "";
        SPHelper.getInstance().setString("UserName", "");
        SPHelper.getInstance().setString("Password", "");
        SPHelper.getInstance().setString("UserType", "");
        SPHelper.getInstance().setString("Nickname", "");
        SPHelper.getInstance().setString("UserAvatar", "");
        SPHelper.getInstance().setString("UserPhone", "");
        SPHelper.getInstance().setString("UserZy", "");
        // The file path comes from the Account singleton, so clearing any instance deletes that
        // account's single user info file.
        FILE.delete(Account.getInstance().getUserInfoFilePath());
    }

    /**
     * Copies only token, phone, bindWechat and bindQq; a null argument leaves this object as it
     * was.
     */
    public void copyFrom(AccountUserInfo userInfo) {
        if (userInfo != null) {
            this.token = userInfo.token;
            this.phone = userInfo.phone;
            this.bindWechat = userInfo.bindWechat;
            this.bindQq = userInfo.bindQq;
        }
    }

    /**
     * All three fields must be non-empty. For example, a userName and password with userType ""
     * gives false.
     */
    public boolean hasCredentials() {
        return (!TextUtils.isEmpty(userName)) && (!TextUtils.isEmpty(password)) && (!TextUtils.isEmpty(userType));
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }
}
