/*
 * Sends two signed GET requests, one for recommendations after finishing a book and one for gold
 * withdrawal info, and returns parsed results to callbacks on the UI thread. Each request puts the
 * user name and signing params into a map, turns it into a query string and appends it to its URL.
 * The listener treats event 0 as failure. Event 5 carries the response, whose JSON "code" must be
 * 0 and whose "body" is parsed with fastjson into the result bean. Other events are ignored, so
 * the callback is not called for them.
 */
package com.torbedor.iReader.read.task;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RedEnvelopesRequester {

	/**
	 * Callbacks run on the UI thread and may be null.
	 */
	public interface BooksCallback {
		void onSuccess(BookListResponse response);
		void onFail();
	}

	public interface DrawInfoCallback {
		void onSuccess(UrlContentBean bean);
		void onFail();
	}

	/**
	 * Asks for 3 books under the new-style quit test and 9 otherwise, along with bookId and
	 * bookSource.
	 */
	public void requestFinishReadBooks(String bookId, String bookSource, BooksCallback callback) {
		HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absChannel, int event, Object eventMessage) {
				switch (event) {
					case 0:
						notifyBooksFail(callback);
						break;
					case 5:
						try {
							JSONObject json = new JSONObject(String.valueOf(eventMessage));
							// A missing code defaults to -1 and counts as failure, as does a
							// non-zero code or a null parsed body.
							int code = json.optInt("code", -1);
							if (code == 0) {
								BookListResponse response = JSON.parseObject(json.optString("body"), BookListResponse.class);
								if (response != null) {
									notifyBooksSuccess(callback, response);
								} else {
									notifyBooksFail(callback);
								}
							} else {
								notifyBooksFail(callback);
							}
						} catch (Exception e) {
							notifyBooksFail(callback);
						}
						break;
				}
			}
		});
		Map<String, String> param = new HashMap<>();
		param.put("usr", PluginRely.getUserName());
		param.put("bid", bookId);
		PluginRely.addSignParam(param);
		param.put("bookSource", bookSource);
		if (ABTestUtil.isNewStyleTFReadQuit()){
			param.put("size","3");
		}else{
			param.put("size","9");
		}
		String sign = Util.getUrledParamStr(param, "usr");
		ch.getUrlString(PluginRely.appendURLParam(URL.URL_QUERY_FINISH_READ_RC_BOOKS + sign));
	}


	/**
	 * Posts to the UI thread, and the null check runs there, so a null callback is simply skipped.
	 */
	private void notifyBooksSuccess(BooksCallback callback, @NonNull BookListResponse response) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(response);
				}
			}
		});
	}

	private void notifyBooksFail(BooksCallback callback) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFail();
				}
			}
		});
	}

	/**
	 * 请求金币提现信息
	 */
	public void requestDrawInfo(DrawInfoCallback callback) {
		HttpChannel ch = new HttpChannel();
		ch.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absChannel, int event, Object eventMessage) {
				switch (event) {
					case 0:
						notifyDrawFail(callback);
						break;
					case 5:
						try {
							JSONObject json = new JSONObject(String.valueOf(eventMessage));
							int code = json.optInt("code", -1);
							if (code == 0) {
								UrlContentBean bean = JSON.parseObject(json.optString("body"), UrlContentBean.class);
								if (bean != null) {
									notifyDrawSuccess(callback, bean);
								} else {
									notifyDrawFail(callback);
								}
							} else {
								notifyDrawFail(callback);
							}
						} catch (Exception e) {
							notifyDrawFail(callback);
						}
						break;
				}
			}
		});
		Map<String, String> param = new HashMap<>();
		param.put("usr", PluginRely.getUserName());
		PluginRely.addSignParam(param);
		String sign = Util.getUrledParamStr(param, "usr");
		ch.getUrlString(PluginRely.appendURLParam(URL.URL_QUERY_GOLD_DRAW_INFO + sign));
	}

	/**
	 * Same UI-thread posting and null check as notifyBooksSuccess.
	 */
	private void notifyDrawSuccess(DrawInfoCallback callback, @NonNull UrlContentBean bean) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(bean);
				}
			}
		});
	}

	/**
	 * Same UI-thread posting and null check as notifyBooksFail.
	 */
	private void notifyDrawFail(DrawInfoCallback callback) {
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFail();
				}
			}
		});
	}
}
