/*
 * Sends two signed HTTP GET requests to the reading-update service. The first changes one book's
 * subscription state and reports success or failure through the registered callback. The second
 * fetches the update-reminder list and passes it to BookChapUpdateManager. Both build the URL the
 * same way: base URL, app parameters, signing over the parameter map, the encoded map appended
 * after "&", then app parameters applied again. Each call makes its own HttpChannel, but all calls
 * share the callback field, which is read only when a response arrives.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookChapUpdateRequest {
    private static final String TAG = "阅读更新提醒";
    public static final String STATE_ONE = "1";
    public static final String STATE_TWO = "2";
    public static final String STATE_THREE = "3";
    /**
     * Read at response time, so replacing it before a reply changes who is notified; when it is
     * null, results are dropped without notice.
     */
    private UpdateCallback callback;
    /**
     * Only updateSubscribeStatus reports through this; requestUpdateList never calls it.
     */
    public interface UpdateCallback {
        void onSucess();

        void onFail();
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    /**
     * 更新单本书籍的订阅状态
     */
    public void updateSubscribeStatus(final String type, String id) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                // Events other than finish and error are ignored and no callback fires.
                switch (event) {
                    // 请求完成
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        try {
                            LOG.I(TAG, "修改状态请求结果:" + obj.toString());
                            JSONObject request = new JSONObject(obj.toString());
                            // A missing "code" defaults to -1, so such a response is reported as
                            // failure, as in requestUpdateList.
                            int code = request.optInt("code", -1);
                            if (code == 0) {
                                if (callback != null) {
                                    callback.onSucess();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail();
                                }
                            }
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                        break;
                    // 请求出错
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        LOG.I(TAG, "请求结果:" + "HTTP_EVENT_ON_ERROR");
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                }

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", PluginRely.getUserName());
        // type and book_id are put into the map before addSignParam, so they are present when the
        // signing step runs.
        String url = URL.URL_BOOK_UPDATE_SUBSCRIBE;
        url = PluginRely.appendURLParam(url);
        params.put("type", type);
        params.put("book_id", id);
        PluginRely.addSignParam(url, params);
        // The map is joined into a query string after "&", and the combined URL is passed through
        // appendURLParam once more.
        url = url + "&" + Util.getUrledParamStr(params, "");
        url = PluginRely.appendURLParam(url);
        LOG.I(TAG, "修改状态:" + url);
        httpChannel.getUrlString(url);
    }

    /**
     * 请求阅读更新提醒列表
     */
    public void requestUpdateList() {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                switch (event) {
                    // 请求完成
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        try {
                            LOG.I(TAG, "请求结果:" + obj);
                            // Concatenating with "" turns a null result into the text "null",
                            // which fails parsing and lands in the catch below.
                            JSONObject request = new JSONObject(obj + "");
                            // The default of -1 means a response without "code" changes nothing.
                            // Any non-zero code also leaves the manager's list untouched.
                            int code = request.optInt("code", -1);
                            if (code == 0) {
                                List<BookChapUpdate> serverList = new ArrayList<BookChapUpdate>();
                                JSONArray serverArray = request.optJSONArray("body");
                                // A missing or empty body calls updateBookList(null), which clears
                                // the manager's list and notifies its callback.
                                if (serverArray != null && serverArray.length() > 0) {
                                    for (int i = 0; i < serverArray.length(); i++) {
                                        // Each element is parsed by fastjson; a non-object element
                                        // makes optJSONObject return null, and the resulting
                                        // exception abandons the whole list before the manager is
                                        // updated.
                                        BookChapUpdate update = JSON.parseObject(
                                                serverArray.optJSONObject(i)
                                                        .toString(), BookChapUpdate.class);
                                        serverList.add(update);
                                    }
                                    BookChapUpdateManager.getInstance()
                                            .updateBookList(serverList);
                                } else {
                                    BookChapUpdateManager.getInstance()
                                            .updateBookList(null);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // 请求出错
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        // A network error is only logged; the manager is not touched and no
                        // callback exists here.
                        LOG.I(TAG, "请求结果:" + "HTTP_EVENT_ON_ERROR");
                        break;
                }

            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", PluginRely.getUserName());
        String url = URL.URL_BOOK_UPDATE_REMIND;
        url = PluginRely.appendURLParam(url);
        PluginRely.addSignParam(url, params);
        url = url + "&" + Util.getUrledParamStr(params, "");
        url = PluginRely.appendURLParam(url);
        LOG.I(TAG, "请求更新:" + url);
        httpChannel.getUrlString(url);

    }
}
