/*
 * Part of the stand-in for the app's backend (see BackendServer): what a handler answers.
 */
package com.torbedor.stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Reply {
    final int status;
    final String type;
    final byte[] body;
    final Map<String, List<String>> headers = new HashMap<>();
    /** Bytes sent each 50 ms, as a slow network would; 0 sends the body at once. */
    int pace;

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Reply status(int status) {
        return new Reply(status, null, new byte[0]);
    }

    /** The API's envelope: {"code":0,"msg":"","body":body}. */
    public static Reply ok(Object body) throws JSONException {
        return json(new JSONObject().put("code", 0).put("msg", "").put("body", body));
    }

    /** The envelope of a refused request. */
    public static Reply error(int code, String msg) throws JSONException {
        return json(new JSONObject().put("code", code).put("msg", msg));
    }

    public static Reply json(JSONObject json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply redirect(String location) {
        Reply reply = status(302);
        reply.header("Location", location);
        return reply;
    }

    /** Sends the body bytesPerTick bytes every 50 ms. */
    public Reply paced(int bytesPerTick) {
        pace = bytesPerTick;
        return this;
    }

    public Reply header(String name, String value) {
        headers.put(name, List.of(value));
        return this;
    }
}
