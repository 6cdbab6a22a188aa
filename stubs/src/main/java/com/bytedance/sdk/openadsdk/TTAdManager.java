/*
 * Stand-in for the Pangle (CSJ) ad SDK: the ad manager (no ads are served).
 */
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
}
