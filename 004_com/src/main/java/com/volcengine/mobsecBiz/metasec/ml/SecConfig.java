/*
 * Builds an immutable configuration object. SecConfigBuilder collects settings through inherited
 * pblv.pgla setters, build() wraps the builder's result in a SecConfig, and
 * SecurityBridge.initialize reads it back through getHandle.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import java.util.Map;

import ms.bz.bd.c.Pgl.pblv;

public final class SecConfig extends pblv {
    /**
     * Set once in the private constructor, so only build() can create a SecConfig.
     */
    private final pblv handle;


    private SecConfig(pblv.pgla handle) {
        this.handle = handle;
    }

    /**
     * Package-private, so only code in this package, such as SecurityBridge.initialize, can reach
     * the wrapped value.
     */
    final pblv getHandle() {
        return handle;
    }

    public static class SecConfigBuilder extends pblv.pgla<SecConfigBuilder> {
        /**
         * Omitting aid uses 99999. For example, new SecConfigBuilder(env, prefix) passes (env,
         * prefix, 99999) to the superclass.
         */
        public SecConfigBuilder(String envType, String urlPrefix) {
            this(envType, urlPrefix, 99999);
        }

        public SecConfigBuilder(String envType, String urlPrefix, int aid) {
            super(envType, urlPrefix, aid);
        }

        public SecConfigBuilder(String envType, String urlPrefix, String appKey) {
            this(envType, urlPrefix, appKey, 99999);
        }

        public SecConfigBuilder(String envType, String urlPrefix, String appKey, int aid) {
            super(envType, urlPrefix, appKey, aid);
        }

        /**
         * Each setter forwards to the inherited method and returns this, so calls can be chained
         * before build().
         */
        public SecConfigBuilder putExtra(String s1, String s2) {
            mXmmNmNmmNN45(s1, s2);
            return this;
        }

        public SecConfigBuilder setAppId(String s) {
            mXmmNmNmN(s);
            return this;
        }

        public SecConfigBuilder setSecret(String s) {
            mXmmNmNNm(s);
            return this;
        }

        public SecConfigBuilder setTimeout(int timeout) {
            mXmmNmN(timeout);
            return this;
        }

        public SecConfigBuilder setHost(String host) {
            mXmmNmNX(host);
            return this;
        }

        public SecConfigBuilder setPath(String path) {
            mXmmNmNXX(path);
            return this;
        }

        public SecConfigBuilder setHeaders(Map<String, String> headers) {
            mXmmNmNXm(headers);
            return this;
        }

        public SecConfig build() {
            return new SecConfig(mXmmNmX45());
        }
    }
}
