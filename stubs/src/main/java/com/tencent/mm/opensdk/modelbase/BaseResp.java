/*
 * Stand-in for the WeChat Open SDK (sign-in): WeChat's answer to a request; errCode ERR_OK is success.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
