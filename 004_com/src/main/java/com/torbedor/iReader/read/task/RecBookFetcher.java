/*
 * Requests recommended books for a module position, optionally scoped to one book, and hands the
 * whole parsed JSON response to the callback. A loading flag drops any new request while one is
 * pending. The flag is cleared only when event 5 or event 0 arrives. The callbacks run directly
 * inside the HTTP listener, and nothing here switches threads.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.dj.muxiang.util.UrlParamBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecBookFetcher {

    /**
     * Set before each request and cleared only on event 5 or 0. Any other event leaves it set, and
     * later calls keep returning early.
     */
    private boolean loading;

    /**
     * @param position      模块位置标识
     * @param recBookCallback listener
     */
    public void fetchRecBooks(final String position, final RecBookCallback recBookCallback, final String bookId) {
        // A blank position returns before loading is set, and no callback is made.
        if (TextUtils.isEmpty(position)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("RecBook_fetcher", "RecBookFetcher:请求的position位空，参数异常，直接返回");
            }
            return;
        }
        // A second call while a request is pending is dropped without any callback.
        if (loading) {
            if (PluginRely.isDebuggable()) {
                LOG.D("RecBook_fetcher", "RecBookFetcher:正在请求，所以直接返回");
            }
            return;
        }
        loading = true;
        final PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object msg, Object... objArg) {
                if (event != 0) {
                    if (event == 5) {
                        // The flag is cleared before parsing, so a parse failure still allows the
                        // next request.
                        loading = false;
                        String res = String.valueOf(msg);
                        try {
                            JSONObject object = new JSONObject(res);
                            if (recBookCallback != null) {
                                // The whole response object is passed on. Its code field is not
                                // checked here.
                                recBookCallback.onSuccess(object);
                            }
                        } catch (Exception e) {
                            if (PluginRely.isDebuggable()) {
                                LOG.D("RecBook_fetcher", "OpenBookTaskFetcher:解析异常--" + e.getMessage());
                            }
                            if (recBookCallback != null) {
                                recBookCallback.onFail();
                            }
                        }

                    }
                    return;
                }
                //请求失败
                loading = false;
                if (recBookCallback != null) {
                    recBookCallback.onFail();
                }
            }
        };
        Map<String, String> signMap = new HashMap<>();
        signMap.put("usr", PluginRely.getUserName());
        signMap.put("position", position);
        // bookId is added only when non-empty. Otherwise the request is scoped by position alone.
        if (!TextUtils.isEmpty(bookId)) {
            signMap.put("bookId", bookId);
        }
        String url = PluginRely.appendURLParam(URL.URL_RECOMMEND_BOOKS + UrlParamBuilder.buildQuery(signMap, "usr"));
        PluginRely.getUrlString(true, url, httpListener, null);
        if (PluginRely.isDebuggable()) {
            LOG.D("RecBook_fetcher", "RecBookFetcher:requestUrl = " + url);
        }
    }

}
