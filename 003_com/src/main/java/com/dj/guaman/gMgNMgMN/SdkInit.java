/*
 * Static entry points for startup with the Application and for setting string key-value pairs.
 */
package com.dj.guaman.gMgNMgMN;

import android.app.Application;

public class SdkInit {
    public static void init(Application application) {
    }

    public static void setConfig(String key, String value) {

    }
}
