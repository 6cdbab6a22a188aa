/*
 * Adapts the shared HTTP channel for this app: it returns the network handler given at
 * construction, and its logger sends errors to the Android log and drops info messages.
 */
package com.dj.qinxian.channel;

import android.util.Log;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;

public class HttpChannel2 extends AbsHttpChannel {
    private INetWork netWork;
    public HttpChannel2(INetWork netWork) {
        super(netWork);
        this.netWork = netWork;
    }

    @Override
    protected ILog getLogHandler() {
        return new ILog() {
            @Override
            public void E(String tag, String msg) {
                Log.e(tag, msg);
            }

            @Override
            public void I(String tag, String msg) {

            }
        };
    }

    @Override
    protected INetWork getNetWorkHandler() {
        return netWork;
    }
}
