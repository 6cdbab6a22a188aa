package com.dj.qinxian.chm;

import com.torbedor.iReader.tools.LOG;

/**
 * The log of the chm reader: level 1 is an error (a header that does not read), any other level a
 * debug line; each line names the part that logged it and its method.
 */
public final class ChmLog {

    private static final ChmLog INSTANCE = new ChmLog();

    public static ChmLog getInstance() {
        return INSTANCE;
    }

    public void log(int level, String tag, String method, String msg) {
        if (level == 1) {
            LOG.E(tag, method + ": " + msg);
        } else {
            LOG.D(tag, method + ": " + msg);
        }
    }
}
