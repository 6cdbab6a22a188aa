/*
 * Holds a popup's display settings, filled from a JSON string by parse.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗配置
 */
public class WindowConfig {
    public int size;
    public String url;
    public String html;
    public String title;
    public String style;
    public boolean mask;
    public boolean isClose;
    /**
     * Stays true before parse runs or when content cannot be parsed, which matches the default
     * parse uses when mask_close is absent.
     */
    public boolean maskClose = true;
    public boolean maskTransparent;

    public void parse(String content) {
        try {
            // If content is not valid JSON this constructor throws and every field keeps its prior
            // value; the opt calls never throw, so missing keys take the defaults shown, such as
            // size 3.
            JSONObject jo = new JSONObject(content);
            size = jo.optInt("size", 3);
            url = jo.optString("url", "");
            html = jo.optString("html", "");
            title = jo.optString("title", "");
            style = jo.optString("style", "");
            mask = jo.optBoolean("mask", false);
            isClose = jo.optBoolean("is_close", false);
            maskClose = jo.optBoolean("mask_close", true);
            maskTransparent = jo.optBoolean("mask_transparent", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
