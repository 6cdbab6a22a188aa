/*
 * Stand-in for the Pangle (CSJ) ad SDK: a location the app may hand to the SDK.
 */
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
}
