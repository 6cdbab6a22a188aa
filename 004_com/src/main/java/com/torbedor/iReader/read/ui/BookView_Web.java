/*
 * WebView that shows book pages served by the local HttpServer and reports its scroll position as
 * fractions of the scroll range. loadUrl sorts each URL three ways: null, empty or exactly the
 * server address gives an inline HTML page showing the URL text; a URL containing the server
 * address but not "b10/app" is rewritten by UrlRewriter and loaded after setting the initial zoom;
 * any other URL goes to the system as an ACTION_VIEW intent. setPendingInitialScale primes a
 * one-shot zoom for the next local load.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dj.muxiang.web.UrlRewriter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

/**
 * Needed because loadUrl reads getScale(), which WebView marks deprecated.
 */
@SuppressWarnings("deprecation")
public class BookView_Web extends WebView {
	private int pendingInitialScale; // 一般初始化scale为0,当且仅当在初始化加载完后需使用此值设置初始scale,其它时候保存为默认值-1

	public BookView_Web(Context context) {
		super(context);
		
		Util.disableAccessibility(context);
	}
	
	public void onPageReady() {
		
	}

	public BookView_Web(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Util.disableAccessibility(context);
	}
	
	public BookView_Web(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		Util.disableAccessibility(context);
	}

	/**
	 * x and y are fractions of the scroll ranges, e.g. a vertical range of 2000 and y = 0.25
	 * scrolls to 500; the cast truncates toward zero.
	 */
	public void scrollToPercent(float x, float y) {
		this.scrollTo((int) (computeHorizontalScrollRange() * x),
				(int) (computeVerticalScrollRange() * y));
		this.invalidate();
	}

	public float getVerticalScrollPercent() {
		int current = this.getScrollY();
		int end = this.computeVerticalScrollRange();
		// A zero or negative offset and an empty range both give 0, so there is no division by
		// zero; e.g. scrollY 300 in a range of 1200 gives 0.25.
		if (current > 0 && end > 0) {
			return (current * 1.0f / (end * 1.0f));
		} else {
			return 0;
		}
	}

	public float getHorizontalScrollPercent() {
		int current = this.getScrollX();
		int end = this.computeHorizontalScrollRange();
		if (current > 0 && end > 0) {
			return (current * 1.0f / (end * 1.0f));
		} else {
			return 0;
		}
	}

	@Override
	public void loadUrl(String url) {
		HttpServer httpService = HttpServer.getInstance();

		// The address match ignores case. A null URL reaches String.format as a null argument and
		// is shown as the text "null"; htmlEncode escapes the URL before it goes into the markup.
		if (url == null || url.length() < 1 || httpService.getHttpAddr().equalsIgnoreCase(url)) {
			loadDataWithBaseURL(null,
					"<html><body><table width='100%25' height='100%25' border=0>"
							+ "<tr>" + "<td align=center valign=middle>"
							+ "<b><br><br>" + TextUtils.htmlEncode(String.format("%s", url))
							+ "</b>" + "</td>" + "</tr>" + "</table></body></html>",
					"text/html", "UTF-8", null);
			return;
		}

		// The URL is lowercased before both checks, while the server address is used as returned.
		if (!url.toLowerCase().contains("b10/app") && url.toLowerCase().contains(httpService.getHttpAddr())) {
			// A non-negative pending scale is applied once and reset to -1; otherwise the current
			// zoom carries over, e.g. getScale() 1.5 gives an initial scale of 150 percent.
			if (pendingInitialScale >= 0) {
				setInitialScale(pendingInitialScale);
				pendingInitialScale = -1;
			} else {
				setInitialScale((int) (getScale() * 100));
			}
			super.loadUrl(UrlRewriter.getInstance().rewrite(url));
		} else {
			// Any URL that is not local opens in an outside handler; a failure such as no matching
			// activity is printed and the load is skipped.
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				this.getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPendingInitialScale(int initialScale) {
		this.pendingInitialScale = initialScale;
	}
}
