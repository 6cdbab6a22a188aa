/*
 * Keeps the user's last theme choices (font and background colors, background images, padding and
 * spacing) in the theme_user_last preferences file. load reads every key, falling back to -1,
 * false or null. Each setter updates one field and stores it under the key load reads. Use
 * hasPaddingTop and hasUserOverrides to tell stored values from the -1 sentinels.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ThemeSettings {

    /**
     * These sentinels mean no stored value, so storing exactly -1 reads back as unset.
     */
    private final static float unsetFloat = -1f;
    private final static int unsetInt = -1;

    public float paddingTop = unsetFloat;
    public float paddingLeft = unsetFloat;
    public float lineSpace = unsetFloat;
    public float sectSpace = unsetFloat;
    public int fontColor = unsetInt;
    public boolean dayUseBgImg = false;
    public String dayBgImagePath;
    public boolean privilegeStatus = false;
    public int dayBgColor = unsetInt;
    public String horizontalBgImagePath;

    private SharedPreferences prefs;

    /**
     * Opens the same file load reads, so the setters write where load looks.
     */
    private ThemeSettings() {
        prefs = APP.getAppContext().getSharedPreferences("theme_user_last",
                APP.getPreferenceMode());
    }

    public static ThemeSettings load() {
        ThemeSettings r = new ThemeSettings();

        // A second handle on theme_user_last: reads use this handle, while writes go through the
        // constructor's prefs field.
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences("theme_user_last",
                APP.getPreferenceMode());

        // Each read uses the field's own initializer as its fallback; for example, a missing
        // PaddingTop leaves -1.
        r.paddingTop = prefs.getFloat("PaddingTop", r.paddingTop);
        r.paddingLeft = prefs.getFloat("PaddingLeft", r.paddingLeft);
        r.lineSpace = prefs.getFloat("LineSpace", r.lineSpace);
        r.sectSpace = prefs.getFloat("SectSpace", r.sectSpace);
        r.fontColor = prefs.getInt("FontColor", r.fontColor);
        r.dayBgColor = prefs.getInt("DayBgColor", r.dayBgColor);
        r.dayUseBgImg = prefs.getBoolean("DayUseBgImg", r.dayUseBgImg);
        r.privilegeStatus = prefs.getBoolean("privilegeStatus", r.privilegeStatus);
        r.dayBgImagePath = prefs.getString("DayBgImgPath", r.dayBgImagePath);
        // 水平方向的背景图
        r.horizontalBgImagePath = prefs.getString("BGImgPathHori", r.horizontalBgImagePath);

        return r;
    }

    /**
     * True if fontColor or dayBgColor is stored, or if dayUseBgImg is on; padding, spacing and
     * image paths are ignored. For example, fontColor -1, dayBgColor -1 and dayUseBgImg false give
     * false, while setting dayBgColor to any other value gives true.
     */
    public boolean hasUserOverrides() {
        return !(fontColor == unsetInt && dayBgColor == unsetInt && !dayUseBgImg);
    }

    public void setPrivilegeStatus(boolean privilegeStatus) {
        this.privilegeStatus = privilegeStatus;
        Util.setSetting(prefs, "privilegeStatus", privilegeStatus);
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        Util.setSetting(prefs, "LineSpace", lineSpace);
    }

    public void setHorizontalBgImagePath(String horizontalBgImagePath) {
        this.horizontalBgImagePath = horizontalBgImagePath;
        Util.setSetting(prefs, "BGImgPathHori", horizontalBgImagePath);
    }

    public void setDayBgColor(int dayBgColor) {
        this.dayBgColor = dayBgColor;
        Util.setSetting(prefs, "DayBgColor", dayBgColor);
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        Util.setSetting(prefs, "FontColor", fontColor);
    }

    public void setDayBgImagePath(String dayBgImagePath) {
        this.dayBgImagePath = dayBgImagePath;
        Util.setSetting(prefs, "DayBgImgPath", dayBgImagePath);
    }

    /**
     * Uses an exact comparison with -1, so only a stored -1 or no stored value counts as absent.
     */
    public boolean hasPaddingTop() {
        return paddingTop != unsetFloat;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        Util.setSetting(prefs, "PaddingTop", paddingTop);
    }

    public void setSectSpace(float sectSpace) {
        this.sectSpace = sectSpace;
        Util.setSetting(prefs, "SectSpace", sectSpace);
    }

    public void setDayUseBgImg(boolean dayUseBgImg) {
        this.dayUseBgImg = dayUseBgImg;
        Util.setSetting(prefs, "DayUseBgImg", dayUseBgImg);
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
        Util.setSetting(prefs, "PaddingLeft", paddingLeft);
    }
}
