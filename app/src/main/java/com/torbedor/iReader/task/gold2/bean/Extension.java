package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * A coin task's extension: the page its button opens and the button's text.
 */
public class Extension {
    public String url;
    public String btnText;

    public static Extension parseJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Extension e = new Extension();
        e.url = json.optString("url");
        e.btnText = json.optString("btnText");
        return e;
    }
}
