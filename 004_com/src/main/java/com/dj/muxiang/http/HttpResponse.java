/*
 * Plain holder for an HTTP status code, the body bytes and optional response headers.
 */
package com.dj.muxiang.http;

import androidx.annotation.Nullable;

import java.util.Map;

public class HttpResponse {
    public int statusCode;
    public Map<String, String> headers;
    public byte[] body;

    /**
     * Leaves headers null, which is why getHeaders is marked Nullable.
     */
    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public @Nullable Map<String, String> getHeaders() {
        return headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getBody() {
        return body;
    }

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
