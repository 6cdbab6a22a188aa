package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A source the local web server answers a request from: an open book's resources.
 */
public interface IHttpStream {
    boolean acceptRange();

    boolean isOpen();

    /**
     * Writes the whole HTTP reply for action to os; start below 0 asks for the whole resource,
     * otherwise bytes start to end (exclusive).
     */
    boolean writeStream(OutputStream os, String action, int start, int end) throws IOException;
}
