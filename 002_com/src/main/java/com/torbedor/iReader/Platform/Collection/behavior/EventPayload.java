/*
 * Wraps a log message with app, page, sequence number, expiry and the current account's user name,
 * and serializes them under one-letter JSON keys.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.account.Account;
import com.torbedor.net.HTTP;

import org.json.JSONObject;

public class EventPayload {
    /**
     * Not assigned in this class, so it is written as 0 unless something else sets it.
     */
    protected int sequenceNo;
    protected long expireTime;
    protected String appName;
    protected String pageName;

    public EventPayload(String app, String page) {
        appName = app;
        pageName = page;
        // The expiry is fixed at construction as the current time plus HTTP.mRespServerDateLen.
        expireTime = System.currentTimeMillis() + HTTP.mRespServerDateLen;
    }

    public String toJson(String logMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("s", logMsg);
            json.put("sn", sequenceNo);
            json.put("a", appName);
            json.put("p", pageName);
            json.put("d", expireTime);
            json.put("u", Account.getInstance().getUserName());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
