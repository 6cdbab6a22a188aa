/*
 * Callback receiving a single String through onText.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface TextListener {

    void onText(String text);
}
