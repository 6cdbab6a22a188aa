package com.torbedor.iReader.thirdplatform.push;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/**
 * The push SDKs' keys (UMENG_APPKEY, UMENG_MESSAGE_SECRET...), from the manifest's meta-data;
 * empty when the build has none.
 */
public class PushConfigHolder {

    public static String getConfigValue(String key) {
        try {
            ApplicationInfo info = APP.getAppContext().getPackageManager()
                    .getApplicationInfo(APP.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
