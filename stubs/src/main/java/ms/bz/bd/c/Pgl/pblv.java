/*
 * Stand-in for the Volcengine metasec (security) SDK, whose names are obfuscated: a start config
 * (pblv) and its builder (pblv.pgla), which keeps the values set on it.
 */
package ms.bz.bd.c.Pgl;

import java.util.HashMap;
import java.util.Map;

public abstract class pblv {

    public static class pgla<T extends pgla<T>> extends pblv {
        final String envType;
        final String urlPrefix;
        final String appKey;
        final int aid;
        final Map<String, String> extras = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String appId;
        String secret;
        String host;
        String path;
        int timeout;

        public pgla(String envType, String urlPrefix, int aid) {
            this(envType, urlPrefix, null, aid);
        }

        public pgla(String envType, String urlPrefix, String appKey, int aid) {
            this.envType = envType;
            this.urlPrefix = urlPrefix;
            this.appKey = appKey;
            this.aid = aid;
        }

        protected void mXmmNmNmmNN45(String key, String value) {
            extras.put(key, value);
        }

        protected void mXmmNmNmN(String appId) {
            this.appId = appId;
        }

        protected void mXmmNmNNm(String secret) {
            this.secret = secret;
        }

        protected void mXmmNmN(int timeout) {
            this.timeout = timeout;
        }

        protected void mXmmNmNX(String host) {
            this.host = host;
        }

        protected void mXmmNmNXX(String path) {
            this.path = path;
        }

        protected void mXmmNmNXm(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
        }

        /** The finished config. */
        protected pgla<T> mXmmNmX45() {
            return this;
        }
    }
}
