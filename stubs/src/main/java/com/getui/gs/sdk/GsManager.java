/*
 * Stand-in for the Getui GS (device id) SDK: init makes this device's id once (kept in the app's
 * preferences) and hands it to the id callback.
 */
package com.getui.gs.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.stub.sdk.SdkInitLog;

import java.util.UUID;

public class GsManager {
    private static final GsManager sInstance = new GsManager();
    private GtcIdCallback callback;
    private boolean syncGenerate;

    /** Receives the device's id, with the OAID where the SDK has one. */
    public interface GtcIdCallback {
        void onGtcId(String gtcId, String oaid);
    }

    public static GsManager getInstance() {
        return sInstance;
    }

    public void syncGenerateGtcId(boolean sync) {
        syncGenerate = sync;
    }

    public void setGtcIdCallback(GtcIdCallback callback) {
        this.callback = callback;
    }

    public void preInit(Context context) {
    }

    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_gs", Context.MODE_PRIVATE);
        String id = sp.getString("gtc_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("gtc_id", id).apply();
        }
        SdkInitLog.record("GETUI");
        if (callback != null) {
            callback.onGtcId(id, "");
        }
    }
}
