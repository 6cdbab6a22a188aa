/*
 * Stand-in for the Qumeng (QM) ad SDK's remote-core loader: what the app tells it about the core
 * to load (versions, vendor, and the remote class behind each of the SDK's types).
 */
package com.dj.qinxian.sdkcore;

import java.util.Map;

public interface SdkConfigProvider {
    String getLibVersion();

    Map<Class, String> getClassMap();

    String getAdVersion();

    String getVendorName();

    String getCoreVersion();
}
