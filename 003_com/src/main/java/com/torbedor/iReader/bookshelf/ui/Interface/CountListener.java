/*
 * Callback receiving an int count, with two STATE constants declared alongside.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface CountListener {

    int STATE_1 = 1;
    int STATE_2 = 2;


    void onCount(int count);
}
