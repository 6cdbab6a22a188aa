package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.NotificationSetUtil;

/**
 * The names the app goes by in its push channels: the long connection's client id (this device),
 * the alias (the user), and whether the user lets pushes show.
 */
public class PushAliasUtil {

    /** The long connection's (selrerix) client id: one a device. */
    public static String getSelrerixCid() {
        return "android_" + Account.getInstance().getDeviceId();
    }

    /** The push alias: the user name, empty before the device account exists. */
    public static String getAlias() {
        String userName = Account.getInstance().getUserName();
        return userName == null ? "" : userName;
    }

    public static boolean isPushEnabled() {
        return NotificationSetUtil.isNotificationEnabled(APP.getAppContext());
    }
}
