package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * The app-wide settings, kept in the "GeneralSetting" preferences: night mode and the day theme to
 * return to, the shelf's classes, and the switches of the settings screen.
 */
public class Config_General {

    static final String FILE = "GeneralSetting";

    public boolean mEnableNight;
    /** The day theme in use before night mode, restored when night mode ends. */
    public String mReadStyleRec;
    public boolean mAutoNightSwitch;
    public boolean mEnableAppLock;
    public boolean mShowFloat;
    public boolean mDisableAnimation;
    public boolean mAutoDownloadFont;
    public boolean mEnableRecommend;
    /** The shelf's classes as JSON, and the class new books go into. */
    public String mBookShlefClassList;
    public String mBookShlefCurrClass;

    private SharedPreferences prefs;

    private Config_General() {
    }

    public static Config_General load() {
        Config_General c = new Config_General();
        SharedPreferences p = APP.getAppContext().getSharedPreferences(FILE, APP.getPreferenceMode());
        c.prefs = p;
        c.mEnableNight = p.getBoolean("EnableNight", false);
        c.mReadStyleRec = p.getString("ReadStyleRec", Config_Read.DEFAULT_THEME);
        c.mAutoNightSwitch = p.getBoolean("AutoNightSwitch", false);
        c.mEnableAppLock = p.getBoolean("EnableAppLock", false);
        c.mShowFloat = p.getBoolean("ShowFloat", true);
        c.mDisableAnimation = p.getBoolean("DisableAnimation", false);
        c.mAutoDownloadFont = p.getBoolean("AutoDownloadFont", true);
        c.mEnableRecommend = p.getBoolean("EnableRecommend", true);
        c.mBookShlefClassList = p.getString("BookShelfClassList", "");
        c.mBookShlefCurrClass = p.getString("BookShelfCurrClass", "");
        return c;
    }

    public void changeNight(boolean night) {
        mEnableNight = night;
        Util.setSetting(prefs, "EnableNight", night);
    }

    /** Remembers the day theme to go back to after night mode. */
    public void changeReadStyleRec(String theme) {
        mReadStyleRec = theme;
        Util.setSetting(prefs, "ReadStyleRec", theme);
    }

    public void changeAutoNightSwitch(boolean on) {
        mAutoNightSwitch = on;
        Util.setSetting(prefs, "AutoNightSwitch", on);
    }

    public void changeShowFloat(boolean show) {
        mShowFloat = show;
        Util.setSetting(prefs, "ShowFloat", show);
    }

    public void changeDisableAnimation(boolean disable) {
        mDisableAnimation = disable;
        Util.setSetting(prefs, "DisableAnimation", disable);
    }

    public void changeAutoDownloadFontSwitch(boolean on) {
        mAutoDownloadFont = on;
        Util.setSetting(prefs, "AutoDownloadFont", on);
    }

    public void changeEnableRecommend(boolean on) {
        mEnableRecommend = on;
        Util.setSetting(prefs, "EnableRecommend", on);
    }

    public void changeBookShelfClassList(String json) {
        mBookShlefClassList = json;
        Util.setSetting(prefs, "BookShelfClassList", json);
    }

    public void changeBookShelfCurrClass(String name) {
        mBookShlefCurrClass = name;
        Util.setSetting(prefs, "BookShelfCurrClass", name);
    }
}
