/*
 * Stand-in for the Qumeng (QM) ad SDK: the versions of the core and the ad library the app
 * publishes (obfuscated names).
 */
package com.qumeng.advlib.common;

public class d {
    public static String c;
    public static String d_3;
}
