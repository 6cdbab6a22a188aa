/*
 * Concrete AbsHttpChannel that gives the base class the INetWork passed to its constructor, plus a
 * log handler that drops info messages and passes error messages to Android's Log.e under the
 * given tag.
 */
package com.dj.muxiang.http2;

import android.util.Log;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;

public class HttpChannel2 extends AbsHttpChannel {

    private INetWork netWork;

    public HttpChannel2(INetWork netPlugin) {
        super(netPlugin);
        netWork = netPlugin;
    }

    @Override
    protected ILog getLogHandler() {
        return new ILog() {
            @Override
            public void I(String tag, String msg) {
            }

            @Override
            public void E(String tag, String msg) {
                Log.e(tag, msg);
            }
        };
    }

    @Override
    protected INetWork getNetWorkHandler() {
        return netWork;
    }

}
