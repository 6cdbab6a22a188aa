package com.torbedor.iReader.read.ui.bean;

import org.json.JSONObject;

/** A rule of the start-up config for ads near sensitive content: its words and the scene they apply to. */
public class AdSensitive {
    public String scene;
    public String words;

    public AdSensitive(JSONObject json) {
        if (json != null) {
            scene = json.optString("scene");
            words = json.optString("words");
        }
    }
}
