/*
 * Callback for window actions, taking a web view, an action type code and its data.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface WindowActionHandler {
    int ACTION_TYPE_ONE = 1;
    int ACTION_TYPE_TWO = 2;
    int ACTION_TYPE_THREE = 3;
    int ACTION_TYPE_FOUR = 4;

    void handle(WindowWebView webView, int type, Object data);
}
