/*
 * Sends two signed GET requests, each through its own HttpChannel: one for withdrawal page info
 * and one for books recommended when reading ends. A response counts only when its code is 0. Its
 * body string is then parsed by fastjson into GoldDrawInfo or RecBookListBean. Results reach the
 * caller's callback on the UI thread through the post helpers, which skip a null callback. Event
 * 0, a non-zero code, a null parse result or any exception all lead to onFail, while events other
 * than 0 and 5 produce no callback.
 */
package com.torbedor.iReader.read.task;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dj.muxiang.util.UrlParamBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadTaskApi {

    /**
     * Switches to the UI thread before reporting. The null check on the callback runs there, so
     * passing a null callback is allowed.
     */
    private void postFail(RecBookListCallback callback) {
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
     * The bean is non-null at every call site, because a null parse result is routed to postFail
     * instead.
     */
    private void postSuccess(RecBookListCallback callback, @NonNull RecBookListBean recBookListBean) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(recBookListBean);
                }
            }
        });
    }

    /**
     * Draw-info counterpart of postSuccess. It is reached only when fastjson returned a non-null
     * GoldDrawInfo.
     */
    private void postDrawSuccess(DrawInfoCallback callback, @NonNull GoldDrawInfo goldDrawInfo) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(goldDrawInfo);
                }
            }
        });
    }

    private void postDrawFail(DrawInfoCallback callback) {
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
     * 查询提现页面相关信息
     */
    public void fetchGoldDrawInfo(final DrawInfoCallback callback) {
        // A fresh channel per call means concurrent requests share no state in this class.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object msg) {
                if (event == 0) {
                    postDrawFail(callback);
                    return;
                }
                // Only event 5 carries data. Any other non-zero event returns without calling
                // back, so a caller may never hear back for that event.
                if (event != 5) {
                    return;
                }
                //请求成功
                try {
                    JSONObject object = new JSONObject(String.valueOf(msg));
                    int code = object.optInt("code", -1);
                    if (code != 0) {
                        postDrawFail(callback);
                        return;
                    }
                    String bodyString = object.optString("body");
                    // A null parse result, such as from an absent or empty body, is treated as
                    // failure rather than passed on.
                    GoldDrawInfo goldDrawInfo = JSON.parseObject(bodyString, GoldDrawInfo.class);
                    if (goldDrawInfo != null) {
                        postDrawSuccess(callback, goldDrawInfo);
                    } else {
                        postDrawFail(callback);
                    }
                } catch (Exception exception) {
                    postDrawFail(callback);
                }
            }
        });

        // 签名
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        // The sign parameter is added once usr is in the map and before the query is built, so it
        // becomes part of the query text.
        PluginRely.addSignParam(map);
        String url = URL.URL_QUERY_GOLD_DRAW_INFO + UrlParamBuilder.buildQuery(map, "usr");
        url = PluginRely.appendURLParam(url);
        httpChannel.getUrlString(url);
    }


    /**
     * 拉取阅读结束推荐的书
     *
     * @param callback listener
     */
    public void fetchFinishReadBooks(String bid, String bookSource, RecBookListCallback callback) {
        // Uses the same response handling as fetchGoldDrawInfo, but with the RecBookListBean body
        // type and its own callback interface.
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object msg) {
                if (event == 0) {
                    postFail(callback);
                    return;
                }
                if (event != 5) {
                    return;
                }

                //请求成功
                try {
                    JSONObject object = new JSONObject(String.valueOf(msg));
                    int code = object.optInt("code", -1);
                    if (code != 0) {
                        postFail(callback);
                        return;
                    }
                    String bodyString = object.optString("body");
                    RecBookListBean recBookListBean = JSON.parseObject(bodyString, RecBookListBean.class);
                    if (recBookListBean != null) {
                        postSuccess(callback, recBookListBean);
                    } else {
                        postFail(callback);
                    }
                } catch (Exception exception) {
                    postFail(callback);
                }
            }
        });

        // 签名
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        map.put("bid", bid);
        PluginRely.addSignParam(map);
        // bookSource and size are put after addSignParam, so they are not in the map when the sign
        // parameter is added. Only usr and bid are.
        map.put("bookSource", bookSource);
        // The ask is for 3 books under the new quit-reading style and 9 otherwise.
        if (ABTestUtil.isNewStyleTFReadQuit()) {
            map.put("size", "3");
        } else {
            map.put("size", "9");
        }
        String url = URL.URL_QUERY_FINISH_READ_RC_BOOKS + UrlParamBuilder.buildQuery(map, "usr");
        url = PluginRely.appendURLParam(url);
        httpChannel.getUrlString(url);
    }


    public interface RecBookListCallback {
        void onSuccess(RecBookListBean recBookBean);

        void onFail();
    }

    public interface DrawInfoCallback {
        void onSuccess(GoldDrawInfo drawInfo);

        void onFail();
    }

}
