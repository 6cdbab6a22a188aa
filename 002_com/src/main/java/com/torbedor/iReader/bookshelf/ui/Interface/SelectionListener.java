/*
 * Reports a selected integer position; two selection constants are declared.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:选择监听
 */
public interface SelectionListener {
    int SELECT_ONE = 1;
    int SELECT_TWO = 2;

    void onSelected(int position);
}
