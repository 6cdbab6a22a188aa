/*
 * Receives the SignInfo parsed from a sign-in reply with code "0".
 */
package com.dj.guaman.sign;

/**
 * 签到信息获取回调接口
 */
public interface SignInfoCallback {
    void onSignInfoLoaded(SignInfo info);
}
