package com.dj.qinxian.report;

import android.text.TextUtils;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.account.Account;

/**
 * Tells the app's analytics who the user is, once the account is known.
 */
public class UserReporter {
    /** key names what is reported: "usr" binds the analytics to the account's user name. */
    public void report(String key) {
        String userName = Account.getInstance().getUserName();
        if ("usr".equals(key) && !TextUtils.isEmpty(userName)) {
            SensorsDataAPI.sharedInstance().login(userName);
        }
    }
}
