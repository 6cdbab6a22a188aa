/*
 * Passes a new integer index to the listener; two index constants are declared.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:位置改变监听
 */
public interface IndexCallback {
    int INDEX_ONE = 1;
    int INDEX_TWO = 2;

    void onIndexChanged(int index);
}
