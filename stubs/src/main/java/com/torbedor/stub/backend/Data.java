/*
 * Part of the stand-in for the app's backend (see BackendServer): the data files it ships under
 * resources/backend/, and what it stores per user while it runs.
 */
package com.torbedor.stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Data {
    private static final Map<String, Map<String, Object>> USERS = new ConcurrentHashMap<>();

    private Data() {
    }

    /** The file's bytes, or null when it is not shipped. */
    public static byte[] bytes(String name) throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("/backend/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    public static JSONObject json(String name) throws IOException, JSONException {
        return new JSONObject(new String(bytes(name), StandardCharsets.UTF_8));
    }

    /** What is stored for the user named by a request's usr parameter ("" when none). */
    public static Map<String, Object> user(Request request) {
        return user(request.param("usr", ""));
    }

    /** The users something is stored for. */
    public static java.util.Set<String> users() {
        return USERS.keySet();
    }

    /** What is stored for the named user. */
    public static Map<String, Object> user(String name) {
        return USERS.computeIfAbsent(name == null ? "" : name, k -> new ConcurrentHashMap<>());
    }
}
