/*
 * Index-change callback, with INDEX_PREV and INDEX_NEXT constants declared beside it.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnIndexChangedListener {

    int INDEX_PREV = 1;
    int INDEX_NEXT = 2;

    void onIndexChanged(int index);

}
