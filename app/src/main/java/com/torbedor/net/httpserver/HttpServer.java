package com.torbedor.net.httpserver;

/**
 * The local web server that serves an open book's pages to the reader's web view; its address
 * tells the view which URLs are the book's own.
 */
public final class HttpServer {
    private static final HttpServer INSTANCE = new HttpServer();
    private static final int PORT = 6121;

    private HttpServer() {
    }

    public static HttpServer getInstance() {
        return INSTANCE;
    }

    public String getHttpAddr() {
        return "http://127.0.0.1:" + PORT;
    }
}
