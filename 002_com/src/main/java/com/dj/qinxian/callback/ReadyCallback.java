package com.dj.qinxian.callback;

/**
 * 准备完成的回调
 */
public interface ReadyCallback {
    /**
     * 当准备完成时的回调
     */
    void onReady();
}
