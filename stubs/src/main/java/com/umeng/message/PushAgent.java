/*
 * Stand-in for the Umeng push SDK: registration answers success with this device's token (made
 * once and kept); no push message ever arrives.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.stub.sdk.SdkInitLog;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context context;
    private String resourcePackageName;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /**
     * This stub makes a random token once, keeps it in preferences and calls onSuccess at once,
     * unlike Umeng, which gets the token from its servers.
     */
    public void register(UPushRegisterCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).apply();
        }
        SdkInitLog.record("UPUSH");
        callback.onSuccess(token);
    }
}
