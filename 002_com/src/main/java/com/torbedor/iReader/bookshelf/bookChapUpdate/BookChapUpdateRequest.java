/*
 * Sends two GET requests for book-update reminders over HttpChannel. fetchUpdateList loads the
 * user's list of updated books and hands it to BookChapUpdateManager. updateSubscribeStatus sends
 * a type and a book id and reports the outcome to a SubscribeCallback. Both build the URL the same
 * way: the parameter map passes through PluginRely.addSignParam, is turned into a query string and
 * is appended after the common URL parameters. Results arrive through an event listener, and the
 * callback field is read when the response comes back, not when the request is sent.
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

    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";

    public void fetchUpdateList() {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventType, Object channelData) {
                // 0: 请求出错, 5: 请求完成
                switch (eventType) {
                    case 0:
                        LOG.I(TAG, "请求结果:HTTP_EVENT_ON_ERROR");
                        break;
                    case 5:
                        try {
                            LOG.I(TAG, "请求结果:" + channelData);
                            JSONObject jsonObject = new JSONObject(String.valueOf(channelData));
                            // A missing code reads as -1, and any nonzero code leaves the manager
                            // untouched, unlike an empty body.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                List<BookChapUpdate> updates = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONArray("body");
                                // A missing or empty body array clears the manager by passing null
                                // rather than an empty list.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject _jsonObject = jsonArray.optJSONObject(i);
                                        // Each element is turned back into a string and mapped by
                                        // fastjson. If an element is not an object, the exception
                                        // falls to the catch below, and the manager is left
                                        // unchanged.
                                        BookChapUpdate update = JSON.parseObject(_jsonObject.toString(), BookChapUpdate.class);
                                        updates.add(update);
                                    }
                                    BookChapUpdateManager.getInstance().setBookChapUpdates(updates);
                                } else {
                                    BookChapUpdateManager.getInstance().setBookChapUpdates(null);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                }

            }
        });
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());

        String url = URL.URL_BOOK_UPDATE_REMIND;
        url = PluginRely.appendURLParam(url);
        // Called after every parameter is in the map and before the map becomes the query string,
        // so whatever it adds to the map is sent.
        PluginRely.addSignParam(url, paramsMap);
        String realUrl = Util.getUrledParamStr(paramsMap, "");
        // The base URL already carries query parameters, so the map's query string is joined to it
        // with &.
        url = PluginRely.appendURLParam(url + "&" + realUrl);
        LOG.I(TAG, "请求更新:" + url);
        httpChannel.getUrlString(url);
    }

    /**
     * Unlike fetchUpdateList, failures are reported: an error event, a nonzero code and unparsable
     * JSON all reach onFail.
     */
    public void updateSubscribeStatus(String type, String bookId) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventType, Object channelData) {
                // 0: 请求出错, 5: 请求完成
                switch (eventType) {
                    case 0:
                        LOG.I(TAG, "请求结果:HTTP_EVENT_ON_ERROR");
                        if (callback != null) {
                            callback.onFail();
                        }
                        break;
                    case 5:
                        try {
                            LOG.I(TAG, "修改状态请求结果:" + channelData.toString());
                            JSONObject jsonObject = new JSONObject(channelData.toString());
                            // A missing code defaults to -1, so a response without a code counts as
                            // failure, as in fetchUpdateList.
                            int code = jsonObject.optInt("code", -1);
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
                }

            }
        });
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", PluginRely.getUserName());
        String url = URL.URL_BOOK_UPDATE_SUBSCRIBE;
        url = PluginRely.appendURLParam(url);
        // type and book_id go into the map before signing, so they are passed to addSignParam
        // along with usr.
        paramsMap.put("type", type);
        paramsMap.put("book_id", bookId);
        PluginRely.addSignParam(url, paramsMap);
        String realUrl = Util.getUrledParamStr(paramsMap, "");
        url = PluginRely.appendURLParam(url + "&" + realUrl);
        LOG.I(TAG, "修改状态:" + url);
        httpChannel.getUrlString(url);
    }

    /**
     * One shared callback, read when a response arrives, so calling setCallback later redirects
     * replies to requests that are already in flight.
     */
    private SubscribeCallback callback;

    public interface SubscribeCallback {

        void onSucess();

        void onFail();

    }

    public void setCallback(SubscribeCallback callback) {
        this.callback = callback;
    }
}
