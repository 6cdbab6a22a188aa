package com.torbedor.iReader.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.bookshelf.manager.WidgetSchemeHandler;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A web page of the app (the welfare tab, a book-store channel, a fallback for a plugin page): the
 * address in the argument "url", followed inside the page as the user taps its links; the app's own
 * links (djireadertf://...) are handed to WidgetSchemeHandler.
 */
public class WebFragment extends BaseFragment {

    private PageWebView mWebView;

    public static WebFragment newInstance(Bundle arguments) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WebFragment createWithArgs(Bundle arguments) {
        return newInstance(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new PageWebView(inflater.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            /** The app's own links (a store page's "add to shelf", "read"...) go to the app's handler. */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!WidgetSchemeHandler.isKnownScheme(uri.getScheme())) {
                    return false;
                }
                WidgetSchemeHandler.handleSchemeUri(getActivity(), uri);
                return true;
            }
        });
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        String url = arguments == null ? null : arguments.getString("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public PageWebView getWebView() {
        return mWebView;
    }

    /** The page's WebView; the pages that hold it hear of its scrolling while they listen. */
    public static class PageWebView extends WebView {
        public PageWebView(Context context) {
            super(context);
        }

        /** The holders stop listening to the page's scrolling. */
        public void clearScrollContainersListener() {
            setOnScrollChangeListener(null);
        }
    }
}
