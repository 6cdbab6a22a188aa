/*
 * Stand-in for the Sensors Analytics SDK (relocated to com.torbedor.analytics): properties read
 * afresh for each event.
 */
package com.torbedor.analytics;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
