/*
 * Reports a new integer state; two state constants are declared.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:状态改变监听
 */
public interface StateListener {
    int STATE_ONE = 1;
    int STATE_TWO = 2;

    void onStateChanged(int state);
}
