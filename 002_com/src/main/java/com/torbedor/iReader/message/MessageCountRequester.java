/*
 * Fetches the message center's unread counts over HTTP and reports them to a ResultCallback.
 * request opens a new HttpChannel with this object as its listener. The success event hands the
 * body to parseResponse, which builds a MessageCount per known type, updates PushManager's polling
 * interval and calls onSuccess. Error events and parse failures call onFail instead. Each request
 * call overwrites the callback field, so a response from an earlier channel is also delivered to
 * the latest callback.
 */
package com.torbedor.iReader.message;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageCountRequester implements OnHttpEventListener {

    private HttpChannel channel;
    private ResultCallback callback;

    /**
     * Extra query parameters are appended to the URL, without a signature, before the GET is sent.
     */
    public void request(String url, ResultCallback callback) {
        this.callback = callback;
        channel = new HttpChannel();
        channel.setOnHttpEventListener(this);
        channel.getUrlString(URL.appendURLParamNoSign(url));
    }


    @Override
    public void onHttpEvent(AbsHttpChannel channel, int what, Object arg) {
        // Event 5 carries the response body as a String, and event 0 is the error event. All other
        // events are ignored.
        switch (what) {
            case 5:
                String body = (String) arg;
                LOG.D("msg_center", body);
                parseResponse(body);
                break;
            case 0:
                LOG.D("msg_center", "EVENT_ON_ERROR");
                callback.onFail(new Exception("我的信息更新失败"));
                break;
            default:
                break;
        }
    }

    /**
     * The response must hold an integer "code". A code of 0 means success with a "body" object.
     * Any other code fails with the server's "msg" text wrapped in a JSONCodeException. Malformed
     * JSON or a missing required key throws and ends in onFail.
     */
    private void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("body");
                // Types absent from body are left out, so the list holds zero to three entries,
                // always in this order.
                String[] types = new String[]{"notice", "message", "community"};
                List<MessageCount> list = new ArrayList<>();
                for (int i = 0; i < types.length; i++) {
                    String type = types[i];
                    if (data.has(type)) {
                        JSONObject jsonType = data.optJSONObject(type);
                        // optInt and optLong return 0 when "num" or "timestamp" is missing.
                        int count = jsonType.optInt("num");
                        long timestamp = jsonType.optLong("timestamp");
                        MessageCount messageCount = new MessageCount(type, count, timestamp);
                        list.add(messageCount);
                    }
                }
                //修改网络请求间隔 单位秒
                long interval = data.optLong("interval");
                // Converts seconds to milliseconds: an interval of 60 becomes 60000, and a missing
                // interval reads as 0.
                PushManager.getInstance().setRequestInterval(interval * 1000);
                callback.onSuccess(list);
            } else {
                String msg = jsonObject.getString("msg");
                callback.onFail(new JSONCodeException(code, msg));
            }
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    /**
     * One unread-count entry, whose type is one of the three keys read above.
     */
    public class MessageCount {
        public String type;
        public int count;
        public long timestamp;

        public MessageCount(String type, int count, long timestamp) {
            this.type = type;
            this.count = count;
            this.timestamp = timestamp;
        }
    }

    public interface ResultCallback {
        void onSuccess(List<MessageCount> list);

        void onFail(Exception e);
    }


}
