/*
 * Callback receiving an int index, with two STATE constants declared alongside.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface IndexListener {

    int STATE_1 = 1;
    int STATE_2 = 2;


    void onIndex(int index);
}
