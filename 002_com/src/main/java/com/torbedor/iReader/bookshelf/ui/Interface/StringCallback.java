/*
 * Passes a single string result to the implementer.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:字符串监听
 */
public interface StringCallback {
    void onResult(String result);
}
