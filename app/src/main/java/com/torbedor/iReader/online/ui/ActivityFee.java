package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The purchase page: the backend's order page (extra "feeUrl") in a web view. Nothing here grants
 * a purchase; the page's owner answers whether the user paid, and leaving it returns
 * RESULT_CANCELED to the caller.
 */
public class ActivityFee extends ActivityBase {

    public static final String EXTRA_FEE_URL = "feeUrl";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        setResult(RESULT_CANCELED);
        String url = getIntent().getStringExtra(EXTRA_FEE_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    public WebView getWebView() {
        return mWebView;
    }
}
