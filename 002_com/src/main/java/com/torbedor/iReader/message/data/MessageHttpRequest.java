/*
 * Builds one message API call from a path and a parameter map, then sends it through an
 * HttpChannel and adapts the channel's events to a ResultCallback. The constructor copies the
 * caller's params and hands the copy to AccountHandler.signWithHash. postRequest then passes the
 * URL-encoded params as UTF-8 bytes alongside the URL, while getRequest appends them to the URL
 * itself. Both methods return 0, so the result arrives only through the callback.
 */
package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MessageHttpRequest {

    /**
     * Paths are appended to URL.URL_BASE_PHP when a request is sent.
     */
    public static final String LIST_BY_GROUP_PATH = "/zybk/api/message/listByGroup";
    public static final String GROUPS_PATH = "/zybk/api/message/groups";
    public static final String HAS_NEW_PATH = "/zybk/api/message/hasNew";
    public static final String DELETE_PATH = "/zybk/api/message/delete";

    public static final String SET_READ_ALL_PATH = "/zybk/api/message/setReadAll";
    public static final String SET_READ_PATH = "/zybk/api/message/setRead";
    public static final String INIT_PATH = "/zybk/api/message/init";

    /**
     * Query-string fragments that already begin with '?', unlike the paths above.
     */
    public static final String DEL_ALL_PARAMS = "?ca=ClientApi_Message.DelAll";

    /**
     * Sent as the size param by MessageListApi.loadMessageList; kept as a string because params
     * are a String map.
     */
    public static final String PAGE_SIZE = "10";

    public static final String DEL_BATCH_PARAMS = "?ca=ClientApi_Message.DelBatch";

    /**
     * Own copy of the params, so signWithHash works on this map and never on the caller's.
     */
    private Map<String, String> params = new HashMap<>();
    private String path;

    public MessageHttpRequest(String path, Map<String, String> params) {
        this.path = path;

        // A null map is allowed; the empty copy is then signed as is.
        if (params != null) {
            this.params.putAll(params);
        }

        // Called after the caller's entries are copied in, so it sees all of them.
        AccountHandler.signWithHash(this.params);
    }

    public int postRequest(final ResultCallback<String> callback) {
        String paramsStr = Util.getUrledParamStr(params);

        HttpChannel httpChannel = new HttpChannel();
        try {
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel channel, int what, Object response) {
                    // 5: response received, 0: request failed
                    switch (what) {
                        case 5:
                            callback.onComplete((String) response);
                            break;

                        case 0:
                            callback.onFail(new NetworkErrorException());
                            break;

                        default:
                            break;
                    }
                }
            });

            // Here the params go separately as bytes, not into the URL as in getRequest.
            String url = URL.URL_BASE_PHP + path;
            url = URL.appendURLParamNoSign(url);
            httpChannel.getUrlString(url, paramsStr.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callback.onFail(e);
        }

        // Always 0; the outcome is only reported through the callback.
        return 0;
    }

    public int getRequest(final ResultCallback<String> callback) {
        String paramsStr = Util.getUrledParamStr(params);

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object response) {
                // 5: response received, 0: request failed
                switch (what) {
                    case 5:
                        callback.onComplete((String) response);
                        break;

                    case 0:
                        callback.onFail(new NetworkErrorException());
                        break;

                    default:
                        break;
                }
            }
        });

        String url = URL.URL_BASE_PHP + path;

        url = URL.appendURLParamNoSign(url);
        // Params are joined with '&', not '?', onto the URL returned by appendURLParamNoSign.
        String url1 = url + "&" + paramsStr;
        httpChannel.getUrlString(url1);

        return 0;
    }

}
