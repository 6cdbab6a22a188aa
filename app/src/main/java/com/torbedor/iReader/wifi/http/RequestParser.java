package com.torbedor.iReader.wifi.http;

import com.torbedor.iReader.wifi.liteserver.Headers;
import com.torbedor.iReader.wifi.liteserver.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a request's head off its session, a byte at a time, so that the body stays unread in
 * the request's input for the handler.
 */
public class RequestParser {
    private final HttpRequest mRequest;

    public RequestParser(HttpRequest request) {
        mRequest = request;
    }

    /** The target of the request line, e.g. "/?action=addBook" of "POST /?action=addBook HTTP/1.1". */
    public String readRequestLine() throws IOException {
        String[] parts = readLine().split(" ");
        return parts.length > 1 ? parts[1] : "";
    }

    /** The header lines up to the blank line that ends them. */
    public Headers readHeaders() throws IOException {
        Headers headers = new Headers();
        for (String line = readLine(); !line.isEmpty(); line = readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** One line without its CRLF, UTF-8; "" at the end of the stream. */
    private String readLine() throws IOException {
        Reader in = mRequest.getSession();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0 || c > 0xff) {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
