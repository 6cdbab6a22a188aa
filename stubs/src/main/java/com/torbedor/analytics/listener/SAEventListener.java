/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): told of each
 * tracked event and of identity changes.
 */
package com.torbedor.analytics.listener;

import org.json.JSONObject;

public interface SAEventListener {
    void trackEvent(JSONObject eventJson);

    void login();

    void logout();

    void identify();

    void resetAnonymousId();
}
