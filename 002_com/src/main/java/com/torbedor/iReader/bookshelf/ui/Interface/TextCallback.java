/*
 * Passes changed text, as a string, to the implementer.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:文字改变监听
 */
public interface TextCallback {

    void onTextChanged(String text);
}
