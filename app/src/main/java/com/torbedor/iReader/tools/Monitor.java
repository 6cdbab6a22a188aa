package com.torbedor.iReader.tools;

/**
 * Performance and failure traces of the reader.
 */
public class Monitor {

    /** A book that the engine could not open. */
    public static void apmOpenBookError(String error, String detail, Throwable throwable) {
        LOG.E(LOG.DJ_APM_OPEN_BOOK, error + " " + detail, throwable);
    }
}
