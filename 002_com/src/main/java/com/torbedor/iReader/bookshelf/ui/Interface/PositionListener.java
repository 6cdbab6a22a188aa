/*
 * Callback for a changed integer position, with two position constants.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * por:位置改变
 */
public interface PositionListener {
    int POSITION_ONE = 1;
    int POSITION_TWO = 2;

    void onPositionChanged(int position);
}
