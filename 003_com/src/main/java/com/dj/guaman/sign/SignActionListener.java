/*
 * Declares two callbacks, onUpate and onClickSign, each handed a SignInfo.
 */
package com.dj.guaman.sign;

/**
 * 签到操作监听接口
 */
public interface SignActionListener {
    void onUpate(SignInfo info);

    void onClickSign(SignInfo info);
}
