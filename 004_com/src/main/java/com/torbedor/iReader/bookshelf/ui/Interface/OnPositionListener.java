/*
 * Two-way position contract that pushes a new y value and reads back the current position.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnPositionListener {

    void onPositionChanged(int y);
    
    int getPosition();
    
}
