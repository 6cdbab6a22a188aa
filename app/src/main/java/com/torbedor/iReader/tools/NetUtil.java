package com.torbedor.iReader.tools;

/**
 * The network check the requests make before they are sent.
 */
public class NetUtil {

    /** True when there is no connected network. */
    public static boolean isNetInvalid() {
        return !NetTypeUtil.isNetworkAvailable();
    }
}
