/*
 * Part of the stand-in for the app's backend (see BackendServer): the start-up config the app
 * reads at launch (APPInitConfig), from resources/backend/init_config.json.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppConfig {
    private AppConfig() {
    }

    /**
     * The config's body; readBookType, the reading A/B group, is picked per user from
     * readBookTypeGroups; switchWeepAlive follows the setting ireader.mqtt.
     */
    static Reply initConfig(Request request) throws Exception {
        JSONObject body = Data.json("init_config.json");
        JSONArray groups = (JSONArray) body.remove("readBookTypeGroups");
        String user = request.param("usr", "");
        body.put("readBookType", groups.getInt(Math.floorMod(user.hashCode(), groups.length())));
        // the push long connection is on when the server has an MQTT broker (the push schedule names it)
        body.put("switchWeepAlive", !System.getProperty("ireader.mqtt", "").isEmpty());
        return Reply.ok(body);
    }
}
