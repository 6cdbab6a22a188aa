/*
 * A WebView that turns off accessibility when it is built and routes every loadUrl call one of
 * three ways. A null or empty URL, or one equal to the local server address, shows a small centred
 * page that prints the URL. A URL containing the server address but not "b10/app" loads here,
 * first applying a one-shot initial scale. Any other URL goes to an ACTION_VIEW intent so another
 * app opens it. The scroll getters and scrollToFraction turn scroll offsets into and out of
 * fractions of the scroll range.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dj.qinxian.web.WebUrlResolver;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

public class BookView_Web extends WebView {
    /**
     * Initial scale percentage for the next local load; a negative value means none is pending. It
     * starts at 0, which counts as pending, so the first local load calls setInitialScale(0).
     */
    private int pendingScale;

    public BookView_Web(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public BookView_Web(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.disableAccessibility(context);
    }

    public float getVerticalScrollProgress() {
        int scrollPos = getScrollY();
        int range = computeVerticalScrollRange();
        // Scroll position as a fraction of the vertical range, e.g. scrollY 500 with range 2000
        // gives 0.25. It returns 0 at the top or when the range is 0, which also avoids dividing
        // by zero.
        return scrollPos > 0 && range > 0 ? (float) scrollPos / (float) range
                : 0;
    }

    public void setPendingScale(int scale) {
        pendingScale = scale;

    }

    @Override
    public void loadUrl(String url) {

        HttpServer server = HttpServer.getInstance();

        // url is checked for null before its length, and the server-address match ignores case.
        if (url == null || url.length() < 1 || server.getHttpAddr().equalsIgnoreCase(url)) {
            String srtErrorHTML = "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b><br><br>"
                    + String.format("%s", url) + "</b></td></tr></table></body></html>";
            loadDataWithBaseURL(null, srtErrorHTML, "text/html", "UTF-8", null);
            return;
        }

        // Both tests are substring checks on the lowercased URL; anything that fails them falls
        // through to the external intent below.
        if (!url.toLowerCase().contains("b10/app") && url.toLowerCase().contains(server.getHttpAddr())) {
            if (pendingScale >= 0) {
                setInitialScale(pendingScale);
                // Resetting to -1 makes the pending scale apply once. Later loads keep the current
                // zoom as getScale()*100, e.g. a scale of 1.5 gives 150.
                pendingScale = -1;
            } else {
                setInitialScale((int) (getScale() * 100));
            }
            // The URL is rewritten by WebUrlResolver before the base WebView loads it.
            super.loadUrl(WebUrlResolver.getInstance().resolveUrl(url));
            return;
        }

        // 使用APP默认启动其他相应APP
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Failures such as no app handling the URI are caught and printed, so loadUrl does not
            // throw for external links.
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getHorizontalScrollProgress() {
        int range = computeHorizontalScrollRange();
        int scrollPos = getScrollX();
        // Same rule as the vertical progress: 0 when at the left edge or when the range is 0.
        return range > 0 && scrollPos > 0 ? (float) scrollPos / (float) range
                : 0;
    }

    public void scrollToFraction(float fLeft, float fTop) {
        // This is the inverse of the progress getters: the fraction times the current range,
        // truncated to an int, e.g. 0.25 of 2000 gives 500.
        int left = (int) (computeHorizontalScrollRange() * fLeft);
        int top = (int) (computeVerticalScrollRange() * fTop);
        scrollTo(left, top);
        invalidate();

    }

    public void resetState() {
    }

}
