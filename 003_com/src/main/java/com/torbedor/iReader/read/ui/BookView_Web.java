/*
 * WebView that maps scroll positions to and from fractions of the scroll range and filters which
 * URLs it loads itself. loadUrl shows a page with the URL text for a null, empty or bare local
 * server address. It loads local server URLs outside b10/app after converting them with
 * LocalUrlConverter and setting an initial scale. Every other URL goes to an ACTION_VIEW intent.
 * Each constructor disables accessibility through Util.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dj.guaman.web.LocalUrlConverter;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.HttpServer;

public class BookView_Web extends WebView
{
	/**
	 * Scale percent applied once by the next local load; a negative value means keep the current
	 * scale. It starts at 0, which the >= 0 check treats as pending.
	 */
	private int pendingScale;

	public BookView_Web(Context context)
	{
		super(context);

		Util.disableAccessibility(context);
	}

	public void scrollToFraction(float xFraction, float yFraction)
	{
		// Fractions multiply the full scroll range, so 0.5 over a 2000px vertical range scrolls to
		// y=1000.
		scrollTo((int) (computeHorizontalScrollRange() * xFraction), (int) (computeVerticalScrollRange() * yFraction));
		invalidate();
	}

	public void setPendingScale(int scale)
	{
		pendingScale = scale;
	}

	public float getVerticalScrollFraction()
	{
		float fraction = 0.0f;
		int scrollY = getScrollY();
		int rangeY = computeVerticalScrollRange();
		// Zero is returned when not scrolled or when the range is empty, which also avoids
		// dividing by zero; scrollY 300 over range 1200 gives 0.25.
		if (scrollY > 0 && rangeY > 0)
		{
			fraction = (float) scrollY / rangeY;
		}
		return fraction;
	}

	public float getHorizontalScrollFraction()
	{
		float fraction = 0.0f;
		int rangeX = computeHorizontalScrollRange();
		int scrollX = getScrollX();
		if (rangeX > 0 && scrollX > 0)
		{
			fraction = (float) scrollX / rangeX;
		}
		return fraction;
	}

	public void setupWebView()
	{
	}

	@Override
	public void loadUrl(String url)
	{
		HttpServer httpServer = HttpServer.getInstance();
		// 防止 加载 http://127.0.0.1/内容
		if ((url == null || url.length() < 1) || httpServer.getHttpAddr().equalsIgnoreCase(url))
		{
			// String.format turns a null url into the text null, so the placeholder still renders.
			String title = String.format("%s", url);
			String response = "<html><body><table width='100%25' height='100%25' border=0><tr><td align=center valign=middle><b><br><br>" + title + "</b></td></tr></table></body></html>";

			this.loadDataWithBaseURL(null, "" + response, "text/html", "UTF-8", null);
			return;
		}

		// Only URLs that contain the server address and lack b10/app are loaded in this view; the
		// b10/app match ignores case.
		if (!url.toLowerCase().contains("b10/app") && url.toLowerCase().contains(httpServer.getHttpAddr()))
		{
			// A pending scale is used once and reset to -1; otherwise the current scale is kept,
			// so getScale() 1.5 becomes initial scale 150.
			if (pendingScale >= 0)
			{
				this.setInitialScale(pendingScale);
				pendingScale = -1;
			}
			else
				this.setInitialScale((int) (this.getScale() * 100));

			super.loadUrl(LocalUrlConverter.getInstance().convert(url));
		}
		else
		{
			// 跳系统浏览器
			try
			{
				// Any failure to parse or launch, such as no app handling the URI, is caught and
				// printed instead of thrown.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				this.getContext().startActivity(intent);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public BookView_Web(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Util.disableAccessibility(context);
	}

	public BookView_Web(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		Util.disableAccessibility(context);
	}
}
