package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web page of a pop-up window (CommonWindow): it runs the page's scripts and keeps its links
 * inside the window; the window's animation type and the handler of the page's actions are set on
 * it.
 */
public class WindowWebView extends WebView {
    private int animType;
    private WindowActionHandler actionHandler;

    public WindowWebView(Context context) {
        this(context, null);
    }

    public WindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setBackgroundColor(0);
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setActionHandler(WindowActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }
}
