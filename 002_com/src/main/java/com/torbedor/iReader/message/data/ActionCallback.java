/*
 * Receives the outcome of a MessageApi call; both paths carry a T.
 */
package com.torbedor.iReader.message.data;

/**
 * @description 调用结果
 */
public interface ActionCallback<T> {
    void onActionSuccess(T t);

    void onActionFailed(T t);
}
