package com.dj.qinxian.debug;

import com.torbedor.iReader.tools.LOG;

/**
 * Marks steps of the app's start in the debug log.
 */
public class DebugTracer {
    public static void trace(String step) {
        LOG.D("DebugTracer", step);
    }
}
