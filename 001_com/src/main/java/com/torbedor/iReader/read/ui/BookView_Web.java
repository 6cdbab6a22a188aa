/*
 * A WebView that turns accessibility off when constructed, reports scroll position as fractions of
 * the scroll range, and routes loadUrl three ways. Null, empty or server-root URLs show a centred
 * placeholder page. Other URLs on the local server load in the view after the initial scale is
 * set. Everything else is handed to an external viewer through an ACTION_VIEW intent.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dj.chamei.web.UrlHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

public class BookView_Web extends WebView {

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

    /**
     * A one-shot scale for the next local load. Any value of 0 or more is used once and then reset
     * to -1; the field starts at 0.
     */
    private int pendingScale;

    /**
     * Returns scrollX over the horizontal range, or 0 when either is not positive, e.g. 300 / 1200
     * = 0.25.
     */
    public float getHorizontalScrollPercent() {
        int range = computeHorizontalScrollRange();
        int position = getScrollX();
        if (range <= 0 || position <= 0) {
            return 0f;
        }
        return ((float) position) / range;
    }

    /**
     * Returns scrollY over the vertical scroll range, with the same zero rule.
     */
    public float getVerticalScrollPercent() {
        int range = getScrollY();
        int position = computeVerticalScrollRange();
        if (range <= 0 || position <= 0) {
            return 0f;
        }
        return ((float) range) / position;
    }

    public void setPendingScale(int scale) {
        pendingScale = scale;
    }

    /**
     * The inverse of the percent getters: each range is scaled by its fraction and truncated, e.g.
     * 0.25 * 1200 = 300. invalidate forces a redraw.
     */
    public void scrollToPercent(float horizontal, float vertical) {
        scrollTo((int) (computeHorizontalScrollRange() * horizontal),
                (int) (computeVerticalScrollRange() * vertical));
        invalidate();
    }

    @Override
    public void loadUrl(String url) {
        HttpServer server = HttpServer.getInstance();
        // A null, empty or server-root URL shows the URL text centred as a placeholder. "%%25"
        // becomes "%25" after String.format.
        if (url == null || url.length() < 1 || server.getHttpAddr().equalsIgnoreCase(url)) {
            String content = String.format(
                    "<html><body><table width='100%%25' height='100%%25' border=0><tr><td align=center valign=middle><b><br><br>%s</b></td></tr></table></body></html>",
                    url);
            loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            return;
        }
        // Stays in the view only when the lowercased URL contains the server address and does not
        // contain "b10/app".
        if (!(url.toLowerCase().contains("b10/app")) && url.toLowerCase().contains(server.getHttpAddr())) {
            // A pending scale is applied once; otherwise the current zoom is kept as a percent,
            // e.g. a scale of 1.5 gives 150.
            if (pendingScale >= 0) {
                setInitialScale(pendingScale);
                pendingScale = -1;
            } else {
                setInitialScale((int) (getScale() * 100));
            }
            url = UrlHelper.getInstance().toLocalUrl(url);
            super.loadUrl(url);
        } else {
            // Any failure to start an external viewer, for example when no activity matches, is
            // printed and ignored.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPageReady() {

    }
}
