/*
 * Stand-in for the JY (ZGHD) ad SDK: start answers success through the callback after init.
 */
package cn.jy.ad.sdk.jyapi;

import android.content.Context;

import cn.jy.ad.sdk.model.JyConfig;

import com.torbedor.stub.sdk.SdkInitLog;

public class AdSdk {
    private static JyConfig sConfig;

    public interface Callback {
        void onSuccess();

        void onFail(int code, String msg);
    }

    public static void init(Context context, JyConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (sConfig == null) {
            callback.onFail(-1, "not init");
            return;
        }
        SdkInitLog.record("ZGHD");
        callback.onSuccess();
    }
}
