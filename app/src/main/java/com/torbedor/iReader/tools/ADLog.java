package com.torbedor.iReader.tools;

/**
 * The ad modules' log.
 */
public class ADLog {

    public static void I(String tag, String msg) {
        LOG.I("AD_" + tag, msg);
    }
}
