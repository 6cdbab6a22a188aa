/*
 * Single-method callback that receives one string value.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface TextCallback {

    void onText(String text);
}
