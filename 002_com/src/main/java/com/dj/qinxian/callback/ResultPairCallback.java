package com.dj.qinxian.callback;

/**
 * 支持两个返回值的回调接口
 * @param <T> 第一个参数类型
 * @param <M> 第二个参数类型
 */
public interface ResultPairCallback<T, M> {
    // 成功回调
    void onResult(T result, M extra);
    // 失败回调
    void onFail(int code, String message);
}
