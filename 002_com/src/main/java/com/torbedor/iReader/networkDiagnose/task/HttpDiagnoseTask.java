/*
 * Runs one request for url through HttpChannel and turns its events into a timed diagnose result.
 * execute rejects an empty url at once; otherwise it creates a channel, registers a listener,
 * records startTime and starts the request. After that, event 0 ends in onFailure and event 5 in
 * onSuccess, each followed by the listener's onFinished. cancel stops the channel created by the
 * latest execute.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class HttpDiagnoseTask extends DiagnoseTask<HttpDiagnoseResult> {

    /**
     * Set only by execute after the url check, so cancel does nothing before that point.
     */
    private HttpChannel channel;
    
    private long startTime;
    
    private long responseTime;
    
    public HttpDiagnoseTask(Callback2<HttpDiagnoseResult> callback, String url) {
        super(callback, url);
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(url)) {
            // Callback and listener are read into locals once, so the null check and the call see
            // the same reference.
            Callback2<HttpDiagnoseResult> currentCallback = callback;
            if (currentCallback != null) {
                currentCallback.onFailure(new DiagnoseException("地址不能为空"));
            }
            Listener currentListener = listener;
            if (currentListener != null) {
                currentListener.onFinished();
            }
            return;
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                // Event codes other than 0 and 5 are ignored, so neither the callback nor the
                // listener hears of them.
                switch (what) {
                    // 请求失败
                    case 0:
                        responseTime = System.currentTimeMillis();
                        Callback2<HttpDiagnoseResult> currentCallback = callback;
                        if (currentCallback != null) {
                            currentCallback.onFailure(new DiagnoseException("请求失败", responseTime - startTime));
                        }
                        Listener currentListener = listener;
                        if (currentListener != null) {
                            currentListener.onFinished();
                        }
                        break;

                    // 收到响应内容
                    case 5:
                        responseTime = System.currentTimeMillis();
                        if (msg == null) {
                            return;
                        }
                        // The message is cast to String, so any other non-null type would throw
                        // ClassCastException here.
                        String response = (String) msg;
                        HttpDiagnoseResult result = new HttpDiagnoseResult();;
                        result.setResponse(response);
                        // Elapsed time runs from just before getUrlString to this event; e.g.
                        // start 1000 and response 1350 give 350 ms.
                        result.setTime(responseTime - startTime);
                        Callback2<HttpDiagnoseResult> currentCallback1 = callback;
                        if (currentCallback1 != null) {
                            currentCallback1.onSuccess(result);
                        }
                        Listener currentListener1 = listener;
                        if (currentListener1 != null) {
                            currentListener1.onFinished();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        // Recorded after the listener is attached and immediately before the request, so setup
        // time is not counted.
        startTime = System.currentTimeMillis();
        channel.getUrlString(url);
    }

    /**
     * Cancels the channel and reports onCancelled, but does not invoke the callback.
     */
    @Override
    public void cancel() {
        AbsHttpChannel currentChannel = channel;
        if (currentChannel != null) {
            currentChannel.cancel();
            Listener currentListener = listener;
            if (currentListener != null) {
                currentListener.onCancelled();
            }
        }
    }

}
