/*
 * Requests VIP data for a book and chapter and hands the parsed VipBean to a callback. requestVip
 * creates a fresh HttpChannel on each call and builds the URL through buildUrl. Event 0, a reply
 * whose code is not 0 and unparsable JSON all go to onVipFailed. A reply whose code is 0 is mapped
 * whole into VipBean by parseVip. Callbacks are invoked directly from the listener, without
 * switching threads.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP 信息 HTTP 请求与解析。
 */
public class VipFetcher {

    public interface Callback2 {
        void onVipLoaded(VipBean vipBean);

        void onVipFailed();
    }

    /**
     * Fixed endpoint; buildUrl appends the bid and chapterId query parameters to it.
     */
    public static final String BOOK_READ_URL = URL.URL_BASE_PHP + "/zybk/api/book/read";

    private Callback2 callback;

    public VipFetcher(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * 请求并解析 VIP 信息。
     *
     * @param bookId    书籍 ID
     * @param chapterId 章节 ID，为空时传空字符串
     */
    public void requestVip(String bookId, String chapterId) {
        // No channel is kept in a field, so an earlier request is not cancelled and may report
        // after a later one.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                // Events other than 0 and 5 are ignored.
                switch (event) {
                    case 0:
                        if (callback != null) {
                            callback.onVipFailed();
                        }
                        break;
                    case 5:
                        String resultInfo = (String) obj;
                        try {
                            JSONObject rootJson = new JSONObject(resultInfo);
                            if (rootJson.optInt("code", -1) == 0) {
                                // The full reply text, not just a body field, is mapped to
                                // VipBean. parseVip returns null if the mapping throws, and that
                                // null is then passed to onVipLoaded.
                                VipBean bean = parseVip(resultInfo);
                                if (callback != null) {
                                    callback.onVipLoaded(bean);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onVipFailed();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onVipFailed();
                            }
                        }
                        break;
                }
            }
        });
        channel.getUrlString(buildUrl(bookId, chapterId), 2, 1);
    }

    private String buildUrl(String bookId, String chapterId) {
        StringBuilder builder = new StringBuilder(BOOK_READ_URL);
        builder.append("?bid=");
        builder.append(bookId);
        builder.append("&chapterId=");
        // A null or empty chapterId becomes an empty value, giving for example ?bid=42&chapterId=
        // .
        builder.append(TextUtils.isEmpty(chapterId) ? "" : chapterId);
        return URL.appendURLParam(builder.toString());
    }

    private VipBean parseVip(String json) {
        try {
            return ZYJSON.parseObject(json, VipBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
