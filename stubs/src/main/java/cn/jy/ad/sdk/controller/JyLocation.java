/*
 * Stand-in for the JY (ZGHD) ad SDK: a location the app may hand to the SDK.
 */
package cn.jy.ad.sdk.controller;

public class JyLocation {
}
