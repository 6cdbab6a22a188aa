/*
 * Loads the reader's settings once from their preferences, falling back to a default for each
 * missing key, and keeps them in public fields. The theme, text style and page layout in use are
 * kept by name; load and the change methods turn each name into a loaded object, and the layout
 * depends on the read mode and the two-page switch. Each change method updates its field and
 * writes the same key that load reads, so the two stay in step. Night mode itself is read from the
 * general config; buildRenderConfig turns these fields into what the layout engine is given.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.NewUserConfig;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

/**
 * The reader's settings, kept in the "ReadSetting" preferences: the theme, text style and page layout
 * in use (each a preferences file of its own, see Config_Read_Theme, ReadStyle and LayoutStyle),
 * font, turn effect, auto-scroll, brightness, eye protection, bars and the rest reminder. Each change*
 * method updates the field and writes the key that load reads.
 */
public class Config_Read {

    /**
     * Stored as an int: 1 for Scroll, 0 for Read.
     */
    public enum ReadMode {
        Read,
        Scroll
    }

    /** The page's window insets, written by the reading screen as they arrive. */
    public static int mSystemWindowInsetLeft;
    public static int mSystemWindowInsetRight;
    public static int mSystemWindowInsetBottom;

    static final String FILE = "ReadSetting";
    /**
     * Defaults taken from NewUserConfig once, when the class is first used.
     */
    static final String DEFAULT_THEME = NewUserConfig.getThemeBgName();
    static final String NIGHT_THEME = "theme_bg_yejian7";
    static final String DEFAULT_STYLE = NewUserConfig.getDefaultThemeLayout();
    static final String DEFAULT_LAYOUT = NewUserConfig.getThemeLayoutName();

    /** The theme in use: its file name (the key of ConfigMgr.getThemes) and its stored colours. */
    public static class ReadTheme {
        public String themeName;
        public Config_Read_Theme theme;

        /**
         * Each ReadTheme loads its theme's stored values on construction; changing the theme makes
         * a new one.
         */
        ReadTheme(String themeName) {
            this.themeName = themeName;
            this.theme = Config_Read_Theme.load(themeName);
        }

        /** Marks the theme file as a day (false) or night (true) theme. */
        public void setNightEnabled(boolean night) {
            theme.nightMode = night;
            // Written to the theme's own preferences file, named by themeName, not to the reader's
            // file.
            Util.setSetting(APP.getAppContext().getSharedPreferences(themeName, APP.getPreferenceMode()), "NightMode", night);
        }
    }

    /**
     * Names of the theme, style and layout in use; the loaded objects below follow them.
     */
    public String mUseTheme;
    public String mUseStyle;
    public String mUseLayout;
    /** The night theme to return to when night mode is switched on. */
    public String mReadNightTheme;
    /**
     * Loaded from the names above in load and reloaded by the matching change method.
     */
    public ReadTheme mRead_Theme;
    public ReadStyle mRead_Style;
    public LayoutStyle mRead_Layout;

    /** Font size in inches (see FontSizeDefaults). */
    public float mFontSize;
    public String mFontFamily;
    public String mFontEnFamily;
    public boolean mEnableEpubChangeFont;
    public boolean mLanguage;
    public boolean mIsVLayout;

    public ReadMode mReadMode = ReadMode.Read;
    public int mBookEffectMode;
    public int mAutoScrollMode;
    public int mAutoScrollSpeed;
    public int mScreenDirection;

    public float mBrightness;
    public float mBrightnessForNight;
    public boolean mEnableAutoBrightness;
    public boolean mEnableAutoBrightnessForNight;
    public boolean mProtectEyes;
    public int mProtectEyesColor;
    public int mProtectEyesIntensity;
    public int mProtectEyesDim;

    public boolean mEnableShowSysBar;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableShowBatteryNumber;
    public boolean mEnableShowImmersive;
    public boolean mEnableShowPositionByPage;
    public boolean mEnableVolumeKey;
    public boolean mEnableTwoPage;
    public boolean mEnableRealBook;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mCartoonDanmuOpened;
    /**
     * Default width 20 when not stored.
     */
    public int mMiddleRidgeWidth;

    /** Minutes of reading before the rest reminder; 0 is off. */
    public long mRestMindTime;
    /** Minutes the screen stays lit; 0 follows the system. */
    public int mCustomLightUpTime;
    public int mCustomReadProgStyle;
    public int mCustomReadProgressMode;
    public int mBookShelfSortMode;

    /**
     * The file load read from, reused by every change method.
     */
    private SharedPreferences prefs;

    private Config_Read() {
    }

    public static Config_Read load() {
        Config_Read c = new Config_Read();
        SharedPreferences p = APP.getAppContext().getSharedPreferences(FILE, APP.getPreferenceMode());
        c.prefs = p;
        // Runs before any key is read and before the theme, style and layout objects are loaded.
        ThemeDefaults.install();
        c.mUseTheme = p.getString("UseTheme", DEFAULT_THEME);
        c.mUseStyle = p.getString("UseStyle", DEFAULT_STYLE);
        c.mUseLayout = p.getString("UseLayout", DEFAULT_LAYOUT);
        c.mReadNightTheme = p.getString("ReadNightTheme", NIGHT_THEME);
        c.mFontSize = p.getFloat("FontSize", FontSizeDefaults.getDefaultFontSize());
        c.mFontFamily = p.getString("FontFamily", null);
        c.mFontEnFamily = p.getString("FontEnFamily", null);
        c.mEnableEpubChangeFont = p.getBoolean("EnableEpubChangeFont", false);
        c.mLanguage = p.getBoolean("Language", false);
        c.mIsVLayout = p.getBoolean("VLayout", false);
        // Any stored value other than 1, including a missing key, gives Read.
        c.mReadMode = p.getInt("ReadMode", 0) == 1 ? ReadMode.Scroll : ReadMode.Read;
        c.mBookEffectMode = p.getInt("BookEffectMode", 0);
        c.mAutoScrollMode = p.getInt("AutoScrollMode", 0);
        c.mAutoScrollSpeed = p.getInt("AutoScrollSpeed", 30);
        c.mScreenDirection = p.getInt("ScreenDirection", 0);
        c.mBrightness = p.getFloat("Brightness", 0.5f);
        c.mBrightnessForNight = p.getFloat("BrightnessForNight", 0.2f);
        c.mEnableAutoBrightness = p.getBoolean("AutoBrightness", true);
        c.mEnableAutoBrightnessForNight = p.getBoolean("AutoBrightnessForNight", true);
        c.mProtectEyes = p.getBoolean("ProtectEyes", false);
        c.mProtectEyesColor = p.getInt("ProtectEyesColor", 0xFFFFC864);
        c.mProtectEyesIntensity = p.getInt("ProtectEyesIntensity", 30);
        c.mProtectEyesDim = p.getInt("ProtectEyesDim", 0);
        c.mEnableShowSysBar = p.getBoolean("ShowSysBar", false);
        c.mEnableShowTopInfobar = p.getBoolean("ShowTopInfobar", true);
        c.mEnableShowBottomInfobar = p.getBoolean("ShowBottomInfobar", true);
        c.mEnableShowBatteryNumber = p.getBoolean("ShowBatteryNumber", false);
        c.mEnableShowImmersive = p.getBoolean("ShowImmersive", true);
        c.mEnableShowPositionByPage = p.getBoolean("ShowPositionByPage", false);
        c.mEnableVolumeKey = p.getBoolean("VolumeKey", true);
        c.mEnableTwoPage = p.getBoolean("TwoPage", false);
        c.mEnableRealBook = p.getBoolean("RealBook", false);
        c.mEnableFullScreenNextPage = p.getBoolean("FullScreenNextPage", false);
        c.mEnableSendIdeaOnlyForself = p.getBoolean("SendIdeaOnlyForself", false);
        c.mCartoonDanmuOpened = p.getBoolean("CartoonDanmu", true);
        c.mMiddleRidgeWidth = p.getInt("MiddleRidgeWidth", 20);
        // Read as a long because changeRestMindTime writes it with putLong.
        c.mRestMindTime = p.getLong("RestMindTime", 0);
        c.mCustomLightUpTime = p.getInt("CustomLightUpTime", 0);
        c.mCustomReadProgStyle = p.getInt("CustomReadProgStyle", 0);
        c.mCustomReadProgressMode = p.getInt("CustomReadProgressMode", 0);
        c.mBookShelfSortMode = p.getInt("BookShelfSortMode", 0);
        // Loaded last because the layout needs the read mode and the two-page switch read above.
        c.mRead_Theme = new ReadTheme(c.mUseTheme);
        c.mRead_Style = ReadStyle.load(c.mUseStyle);
        c.mRead_Layout = LayoutStyle.load(c.mUseLayout, c.layoutMode());
        return c;
    }

    /** The LayoutStyle mode of the current read mode and page count. */
    int layoutMode() {
        // Scroll mode uses layout mode 3, whatever the two-page switch says.
        if (mReadMode == ReadMode.Scroll) {
            return 3;
        }
        return mEnableTwoPage ? LayoutStyle.modeTwo : LayoutStyle.modeSingle;
    }

    public LayoutStyle getConfigReadLayout(String layout) {
        return LayoutStyle.load(layout, layoutMode());
    }

    public ReadStyle getConfigReadStyle(String style) {
        return ReadStyle.load(style);
    }

    public Config_Read_Theme getConfigReadTheme(String theme) {
        return Config_Read_Theme.load(theme);
    }

    /** The values the engine is configured with, in pixels and colours. */
    public RenderConfig buildRenderConfig() {
        return new RenderConfig(this);
    }

    /** Bits of the engine's enable flag: 1 the volume keys turn pages. */
    public int getEnableFlag() {
        // Only bit 1 is used: 1 when the volume keys turn pages, else 0.
        return mEnableVolumeKey ? 1 : 0;
    }

    public boolean isNightMode() {
        // Read from the general config, so night mode is shared app-wide and not stored here.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    public boolean isImmersive() {
        // Immersive only when the switch is on and the system bar is hidden; with the bar shown it
        // is false even if the switch is on.
        return mEnableShowImmersive && !mEnableShowSysBar;
    }

    public boolean isCartoonDanmuOpened() {
        return mCartoonDanmuOpened;
    }

    // ---- changes, each kept ----

    /** Uses the given night theme and remembers it for the next switch to night. */
    public void changeReadNight(String theme) {
        // Stored as the night theme and also made the theme in use.
        mReadNightTheme = theme;
        set("ReadNightTheme", theme);
        changeTheme(theme);
    }

    public void changeTheme(String theme) {
        mUseTheme = theme;
        // A new ReadTheme, so the theme's stored values are loaded fresh.
        mRead_Theme = new ReadTheme(theme);
        set("UseTheme", theme);
    }

    public void changeStyle(String style) {
        mUseStyle = style;
        mRead_Style = ReadStyle.load(style);
        set("UseStyle", style);
    }

    public void changeLayout(String layout) {
        mUseLayout = layout;
        // Loaded with the current layout mode, so the layout fits the present read mode and page
        // count.
        mRead_Layout = LayoutStyle.load(layout, layoutMode());
        set("UseLayout", layout);
    }

    public void changeFontSize(float inches) {
        mFontSize = inches;
        // Written through Util.setSetting directly, since the private set helpers have no float
        // form.
        Util.setSetting(prefs, "FontSize", inches);
    }

    public void changeFontFamily(String family) {
        mFontFamily = family;
        set("FontFamily", family);
    }

    public void changeLanguage(boolean traditional) {
        mLanguage = traditional;
        set("Language", traditional);
    }

    public void changeVLayout(boolean vertical) {
        mIsVLayout = vertical;
        set("VLayout", vertical);
    }

    public void changeReadMode(ReadMode mode) {
        mReadMode = mode;
        set("ReadMode", mode == ReadMode.Scroll ? 1 : 0);
        // Reloaded after the mode changes, because layoutMode depends on it.
        mRead_Layout = LayoutStyle.load(mUseLayout, layoutMode());
    }

    public void changeBookEffectMode(int mode) {
        mBookEffectMode = mode;
        set("BookEffectMode", mode);
    }

    public void changeAutoScrollMode(int mode) {
        mAutoScrollMode = mode;
        set("AutoScrollMode", mode);
    }

    public void changeAutoScrollSpeed(int speed) {
        mAutoScrollSpeed = speed;
        set("AutoScrollSpeed", speed);
    }

    public void changeScreenDirection(int direction) {
        mScreenDirection = direction;
        set("ScreenDirection", direction);
    }

    public void changeBrightness(float brightness) {
        mBrightness = brightness;
        Util.setSetting(prefs, "Brightness", brightness);
    }

    public void changeBrightnessForNight(float brightness) {
        mBrightnessForNight = brightness;
        Util.setSetting(prefs, "BrightnessForNight", brightness);
    }

    public void changeAutoBrightness(boolean auto) {
        mEnableAutoBrightness = auto;
        set("AutoBrightness", auto);
    }

    public void changeAutoBrightnessForNight(boolean auto) {
        mEnableAutoBrightnessForNight = auto;
        set("AutoBrightnessForNight", auto);
    }

    public void changeProtectEyes(boolean on) {
        mProtectEyes = on;
        set("ProtectEyes", on);
    }

    public void changeShowSysBar(boolean show) {
        mEnableShowSysBar = show;
        set("ShowSysBar", show);
    }

    public void changeShowTopInfobar(boolean show) {
        mEnableShowTopInfobar = show;
        set("ShowTopInfobar", show);
    }

    public void changeShowBottomInfobar(boolean show) {
        mEnableShowBottomInfobar = show;
        set("ShowBottomInfobar", show);
    }

    public void changeShowBatteryNumber(boolean show) {
        mEnableShowBatteryNumber = show;
        set("ShowBatteryNumber", show);
    }

    public void changeShowImmersive(boolean show) {
        mEnableShowImmersive = show;
        set("ShowImmersive", show);
    }

    public void changeVolumeKey(boolean enable) {
        mEnableVolumeKey = enable;
        set("VolumeKey", enable);
    }

    public void changeTwoPage(boolean enable) {
        mEnableTwoPage = enable;
        set("TwoPage", enable);
        // Reloaded after the switch changes, because layoutMode depends on it.
        mRead_Layout = LayoutStyle.load(mUseLayout, layoutMode());
    }

    public void changeFullScreenNextPage(boolean enable) {
        mEnableFullScreenNextPage = enable;
        set("FullScreenNextPage", enable);
    }

    public void changeRestMindTime(int minutes) {
        mRestMindTime = minutes;
        // Written with putLong to match the getLong in load; the int minutes widen to long.
        prefs.edit().putLong("RestMindTime", minutes).apply();
    }

    public void changeCustomLightUpTime(int minutes) {
        mCustomLightUpTime = minutes;
        set("CustomLightUpTime", minutes);
    }

    public void changeCustomReadProgStyle(int style) {
        mCustomReadProgStyle = style;
        set("CustomReadProgStyle", style);
    }

    public void changeCustomReadProgressMode(int mode) {
        mCustomReadProgressMode = mode;
        set("CustomReadProgressMode", mode);
    }

    /**
     * Private shortcuts that write one key to the reader's preferences file.
     */
    private void set(String key, String value) {
        Util.setSetting(prefs, key, value);
    }

    private void set(String key, boolean value) {
        Util.setSetting(prefs, key, value);
    }

    private void set(String key, int value) {
        Util.setSetting(prefs, key, value);
    }
}
