/*
 * Callback that delivers the new text as a String.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface OnTextChangedListener {

    void onTextChanged(String text);
}
