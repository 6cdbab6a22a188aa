package com.dj.qinxian.state;

/** A page's loading states: loading, nothing to show, an error (with a retry), or none of them. */
public interface StateCallback {
    void onLoading();

    void onNone();

    void onError();

    /** Takes away the state shown. */
    void hide();

    boolean isHide();
}
