/*
 * Callback receiving an int type, with two STATE constants declared alongside.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface PositionListener {

    int STATE_1 = 1;
    int STATE_2 = 2;


    void onPosition(int type);
}
