/*
 * Stand-in for the JD (JADYun) ad SDK: a location the app may hand to the SDK.
 */
package com.jd.ad.sdk.dl.baseinfo;

public class JADLocation {
}
