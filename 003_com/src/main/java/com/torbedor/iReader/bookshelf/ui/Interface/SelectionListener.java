/*
 * Callback receiving the selected int index, with two STATE constants declared alongside.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface SelectionListener {

    int STATE_1 = 1;
    int STATE_2 = 2;

    void onSelected(int index);
}
