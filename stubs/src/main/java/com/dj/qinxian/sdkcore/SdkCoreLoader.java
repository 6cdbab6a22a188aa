/*
 * Stand-in for the Qumeng (QM) ad SDK's remote-core loader. No remote core is downloaded here:
 * the core counts as loaded only when every remote class the app maps can be found by the app's
 * class loader, which never happens without the SDK, so the ad SDK serves no ads.
 */
package com.dj.qinxian.sdkcore;

import com.qumeng.advlib.core.QMConfig;
import com.torbedor.stub.sdk.SdkInitLog;

import java.util.Map;

public final class SdkCoreLoader {
    private SdkCoreLoader() {
    }

    public static boolean load(QMConfig config, SdkConfigProvider provider) {
        SdkInitLog.record(provider.getVendorName() + "_core_" + provider.getCoreVersion());
        ClassLoader loader = config.getContext().getClassLoader();
        for (Map.Entry<Class, String> entry : provider.getClassMap().entrySet()) {
            try {
                Class<?> remote = Class.forName(entry.getValue(), false, loader);
                if (!entry.getKey().isAssignableFrom(remote)) {
                    return false;
                }
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
