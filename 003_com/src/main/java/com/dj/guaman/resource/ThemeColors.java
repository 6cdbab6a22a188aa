/*
 * Resolves colors straight from the application's resources: getColor ignores its string argument
 * and looks up only the given resource id, and the three setters have empty bodies.
 */
package com.dj.guaman.resource;

import com.torbedor.iReader.app.APP;

import java.util.LinkedHashMap;

public class ThemeColors {
    private static final String NAME_KEY = "name";
    private static final String THEME_COLOR_KEY = "theme_color";
    private static final String COLOR_KEY = "color";
    private static final String VALUE_KEY = "value";

    private LinkedHashMap<String, Integer> colorCache;

    public int getColor(String s, int color) {
        return APP.getAppContext().getResources().getColor(color);
    }

    public void setName(String s) {
    }

    public void setValue(String s, Integer color) {
    }

    public void setColor(String s) {
    }

}
