/*
 * Builds the raw HTTP/1.1 status line and headers the local server writes ahead of a body, and
 * picks a content type from a path's suffix. The 200 and 206 senders write only the head and leave
 * the body and flushing to the caller. The 404 sender writes a short UTF-8 text body itself and
 * flushes.
 */
package com.torbedor.net.httpserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Writes the status line and headers of the local web server's replies.
 */
public final class HttpConnection {

    private HttpConnection() {
    }

    /**
     * The path is lowercased, so "Ch1.XHTML" yields application/xhtml+xml. The .xhtml and .css
     * suffixes are matched before the JDK guess, so they get these types whatever its table holds.
     * A null path, or a suffix the guess does not know, gives application/octet-stream.
     */
    public static String getContentType(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        if (lower.endsWith(".xhtml")) {
            return "application/xhtml+xml";
        }
        if (lower.endsWith(".css")) {
            return "text/css";
        }
        String type = URLConnection.guessContentTypeFromName(lower);
        return type != null ? type : "application/octet-stream";
    }

    public static void sendOkResponse(OutputStream os, int length, String contentType) throws IOException {
        write(os, "HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nContent-Length: " + length
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n");
    }

    /**
     * A 206 reply for bytes start to end (exclusive) of total.
     */
    public static void sendOkResponse(OutputStream os, int length, String contentType, int start, int end,
                                      int total) throws IOException {
        // Content-Range takes an inclusive last byte, hence end - 1: start 0, end 100, total 500
        // gives "bytes 0-99/500". length is written as given and is not derived from start and
        // end.
        write(os, "HTTP/1.1 206 Partial Content\r\nContent-Type: " + contentType + "\r\nContent-Length: "
                + length + "\r\nContent-Range: bytes " + start + "-" + (end - 1) + "/" + total
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n");
    }

    /**
     * The body is encoded before the head is written, so Content-Length counts UTF-8 bytes rather
     * than characters.
     */
    public static void send404Response(OutputStream os, String action) throws IOException {
        byte[] body = ("Not found: " + action).getBytes(StandardCharsets.UTF_8);
        write(os, "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n");
        os.write(body);
        os.flush();
    }

    /**
     * Each header character becomes one ISO-8859-1 byte; nothing is flushed here.
     */
    private static void write(OutputStream os, String head) throws IOException {
        os.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }
}
