/*
 * Accepts every URL, so when it is added last to LiteServer it takes any request no earlier
 * handler claimed.
 */
package com.torbedor.iReader.wifi.liteserver;

import java.io.PrintStream;

/**
 * The last handler: the list of the books received (?action=getBooksList), else "not found".
 */
public class DefaultHandler extends BookListHandler {

    @Override
    public boolean matches(String url) {
        return true;
    }

    @Override
    public void handle(String url, HttpRequest request) throws Exception {
        // Requests the parent BookListHandler recognises get its list reply; all others get an
        // empty 404, and the connection closes.
        if (super.matches(url)) {
            super.handle(url, request);
            return;
        }
        PrintStream ps = new PrintStream(request.getOutput());
        ps.print("HTTP/1.1 404 Not Found\r\n");
        ps.print("Connection:close\r\n");
        ps.print("Content-Length:0\r\n");
        ps.print("Server:liteserver\r\n");
        ps.print("\r\n");
        ps.flush();
    }
}
