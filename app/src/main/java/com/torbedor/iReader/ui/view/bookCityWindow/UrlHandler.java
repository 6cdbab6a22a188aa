package com.torbedor.iReader.ui.view.bookCityWindow;

/** Opens an address that a window asks for (BookCityWindowManager.loadUrl). */
public interface UrlHandler {
    void handleUrl(String url);
}
