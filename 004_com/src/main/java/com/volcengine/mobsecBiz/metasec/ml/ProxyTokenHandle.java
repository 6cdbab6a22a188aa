/*
 * Adapts another implementation of the q0.pgla interface by passing each of its seven methods,
 * with arguments and return values unchanged, to a held delegate. SecurityBridge.createTokenHandle
 * is the only shown creator.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.Map;

import ms.bz.bd.c.Pgl.p0;
import ms.bz.bd.c.Pgl.q0;

public final class ProxyTokenHandle implements q0.pgla {

    private final q0.pgla delegate;

    /**
     * Package-private, so outside code gets instances through SecurityBridge, which never passes a
     * null delegate.
     */
    ProxyTokenHandle(p0 delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getToken() {
        return delegate.getToken();
    }

    @Override
    public Map<String, String> mXmmN33(String url, byte[] body) {
        return delegate.mXmmN33(url, body);
    }

    @Override
    public void mXmmNmNmN(int pollInterval) {
        delegate.mXmmNmNmN(pollInterval);
    }

    @Override
    public void mXmmNmNmNN45(String envType) {
        delegate.mXmmNmNmNN45(envType);
    }

    @Override
    public void mXmmNmNmmNN45(String updatedToken) {
        delegate.mXmmNmNmmNN45(updatedToken);
    }

    @Override
    public void mXmmNmX45(String errorMsg) {
        delegate.mXmmNmX45(errorMsg);
    }

    @Override
    public void mmXmmNmNmXNN456(String errorMsg) {
        delegate.mmXmmNmNmXNN456(errorMsg);
    }

}
