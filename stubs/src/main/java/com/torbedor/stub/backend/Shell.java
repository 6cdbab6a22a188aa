/*
 * Part of the stand-in for the app's backend (see BackendServer): what the app's shell asks for
 * (the settings' recommendation switch kept per user).
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import java.util.Map;

final class Shell {
    private Shell() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/bookshelf/recommend/state", Shell::recommendState);
    }

    /** The user's recommendation switch: type 2 sets it to status (1 on, 0 off); each answer gives it. */
    static Reply recommendState(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        if ("2".equals(request.param("type", "1"))) {
            user.put("recommend", "1".equals(request.param("status", "1")));
        }
        boolean on = (Boolean) user.getOrDefault("recommend", Boolean.TRUE);
        return Reply.ok(new JSONObject().put("status", on ? 1 : 0));
    }
}
