package com.dj.qinxian.callback;

/**
 * 通用回调接口（成功/失败）
 * @param <T> 成功时携带的数据类型
 */
public interface ResultCallback<T> {
    /**
     * 成功时回调
     * @param data 成功数据
     */
    void onSuccess(T data);

    /**
     * 失败时回调
     * @param code 错误码
     * @param message 错误信息
     */
    void onFail(int code, String message);
}
