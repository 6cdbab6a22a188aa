/*
 * Async outcome: onFail gets the exception, onComplete gets the value.
 */
package com.torbedor.iReader.message.data;

public interface ResultCallback<T> {
    void onFail(Exception e);
    void onComplete(T t);
}
