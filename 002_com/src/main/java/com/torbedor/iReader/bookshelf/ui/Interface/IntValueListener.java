/*
 * Callback for a changed integer value, with two value constants.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface IntValueListener {
    int VALUE_ONE = 1;
    int VALUE_TWO = 2;

    void onValueChanged(int value);
}
