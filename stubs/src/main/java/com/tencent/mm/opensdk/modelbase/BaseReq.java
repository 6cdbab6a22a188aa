/*
 * Stand-in for the WeChat Open SDK (sign-in): a request to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
