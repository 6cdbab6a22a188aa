package com.torbedor.iReader.task.gold2.listener;

/**
 * Hears a coin-task config fetch.
 */
public interface CallBack {
    void onSuccess();

    void onFail(int errorCode, String errMsg);
}
