/*
 * Loads read information for a book and chapter over HTTP and reports the outcome through a
 * listener. loadBook builds the query URL and starts an HttpChannel request whose handler routes
 * the events. A failure event, malformed JSON or a nonzero "code" call onReadError. A code of 0
 * parses the whole response text into a VipBean and passes it to onBookRead. When the listener is
 * null, results are silently dropped.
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

public class BookReadFetcher {

    /**
     * Set once in the constructor and checked for null before every callback, since it may
     * legitimately be absent.
     */
    private BookReadListener listener;

    public interface BookReadListener {
        void onBookRead(VipBean vipBean);

        void onReadError();
    }

    public BookReadFetcher(BookReadListener listener) {
        this.listener = listener;
    }

    public static final String bookReadUrl = URL.URL_BASE_PHP + "/zybk/api/book/read";

    /**
     * Returns nothing; the outcome arrives later through the listener. Each call creates its own
     * channel, so overlapping calls run independently and are not cancelled.
     */
    public void loadBook(String bookId, String chapterId) {
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object arg) {
                // 0：请求失败
                if (what == 0) {
                    if (listener != null) {
                        listener.onReadError();
                    }
                // 5：收到响应数据
                } else if (what == 5) {
                    String data = (String) arg;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing "code" field defaults to -1 and is therefore treated as an
                        // error.
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            // parseVipBean swallows its own failures, so onBookRead can receive
                            // null even when the code was 0. The full response text is parsed
                            // here, not a nested body object.
                            VipBean vipBean = parseVipBean(data);
                            if (listener != null) {
                                listener.onBookRead(vipBean);
                            }
                        } else {
                            if (listener != null) {
                                listener.onReadError();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onReadError();
                        }
                    }
                }
            }
        });
        httpChannel.getUrlString(buildUrl(bookId, chapterId), 2, 1);
    }

    /**
     * Returns null instead of throwing when ZYJSON cannot map the text. Catching Throwable also
     * covers runtime exceptions and errors.
     */
    private VipBean parseVipBean(String data) {
        VipBean vipBean = null;
        try {
            vipBean = ZYJSON.parseObject(data, VipBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vipBean;
    }

    /**
     * For example, bookId "12" with an empty chapterId gives bookReadUrl + "?bid=12&chapterId="
     * before the shared URL parameters are appended. An empty chapter keeps the parameter with no
     * value rather than dropping it.
     */
    private String buildUrl(String bookId, String chapterId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(bookReadUrl).append("?bid=").append(bookId)
                .append("&chapterId=").append(TextUtils.isEmpty(chapterId) ? "" : chapterId);
        return URL.appendURLParam(stringBuilder.toString());
    }


}
