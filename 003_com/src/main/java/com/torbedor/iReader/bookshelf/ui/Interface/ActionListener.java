/*
 * Callback receiving an int action code, with two STATE constants declared alongside.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface ActionListener {
    int STATE_1 = 1;
    int STATE_2 = 2;

    void onAction(int action);
}
