/*
 * Stand-in for the Douyin Open SDK (sign-in): Douyin's answer; errorCode 0 is success.
 */
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_CANCEL = -2;

    public int errorCode;
    public String errorMsg;

}
