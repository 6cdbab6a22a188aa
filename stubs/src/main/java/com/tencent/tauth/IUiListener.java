/*
 * Stand-in for the Tencent QQ SDK (sign-in): the outcome of a QQ page.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
