/*
 * Each setter writes the new value into the stored settings and then, only when a layout engine
 * was given, pushes it to that engine and asks for a new layout. The render config is a snapshot
 * of the read settings, rebuilt by changed(); pushBackground and pushLayout read from that
 * snapshot, so changed() must run before them or the engine gets the old values. Some settings,
 * such as turn effect, auto-scroll, volume keys and brightness, skip the rebuild and only mark the
 * changer as changed. Night mode swaps between the remembered day theme and the night theme.
 */
package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;

/**
 * Changes a reading setting: the new value is kept (Config_Read / Config_General through ConfigMgr)
 * and, when a layout engine is attached, handed to it and the page laid out again. Without an engine
 * (the settings screen) only the value is kept.
 */
public class ConfigChanger {

    /** Told the theme in use after each theme change. */
    public interface ThemeChangeListener {
        void onThemeChange(String theme);
    }

    /**
     * Null on the settings screen; every push to the engine checks it and then does nothing.
     */
    private final LayoutCore core;
    /**
     * Snapshot used for engine pushes; stale until changed() rebuilds it.
     */
    private RenderConfig renderConfig;
    private ThemeChangeListener themeChangeListener;
    /**
     * Also set by setters that skip the relayout, so it records any change made here, not only
     * those the engine saw.
     */
    private boolean settingChanged;

    public ConfigChanger() {
        this(null);
    }

    public ConfigChanger(LayoutCore core) {
        this.core = core;
        renderConfig = read().buildRenderConfig();
    }

    /**
     * Looked up on every call, so each setter works on the config object ConfigMgr holds at that
     * moment.
     */
    private static Config_Read read() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    private static Config_General general() {
        return ConfigMgr.getInstance().getGeneralConfig();
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /** True once a setting has been changed through this changer. */
    public boolean isSettingChanged() {
        return settingChanged;
    }

    public void setOnThemeChangeListener(ThemeChangeListener listener) {
        themeChangeListener = listener;
    }

    /** Rebuilds the render config and lays the page out again. */
    private void changed() {
        settingChanged = true;
        // Rebuilt before the engine relayout so the push helpers that follow read the new values.
        renderConfig = read().buildRenderConfig();
        if (core != null) {
            core.applyConfigChange();
        }
    }

    private void pushBackground(boolean pageLoading) {
        if (core == null) {
            return;
        }
        // The portrait image is used when the screen direction is 0 or while a page is loading;
        // e.g. direction 1 and not loading picks the horizontal image path.
        boolean portrait = read().mScreenDirection == 0 || pageLoading;
        core.setConfigBg(renderConfig.getBgColor(), portrait ? renderConfig.getBgImgPath() : renderConfig.getHoriBgImgPath(),
                renderConfig.isUseBgImgPath());
        // Applied again here because the background is set after changed() has already asked for a
        // layout.
        core.applyConfigChange();
    }

    private void pushStyle() {
        if (core == null) {
            return;
        }
        ReadStyle style = read().mRead_Style;
        // Inner line spacing is half the outer one: a lineSpace of 0.6 gives 0.3 inside and 0.6
        // outside; section spacing uses the same value for both.
        core.setConfigLineSpaceInnerPer(0.5f * style.lineSpace);
        core.setConfigLineSpacePer(style.lineSpace);
        core.setConfigSectSpaceInnerPer(style.sectSpace);
        core.setConfigSectSpacePer(style.sectSpace);
    }

    private void pushLayout() {
        if (core == null) {
            return;
        }
        // Padding, margins and info bar heights come from renderConfig, so callers must run
        // changed() first.
        core.setConfigPadding(renderConfig.getPaddingLeft(), renderConfig.getPaddingTop(), renderConfig.getPaddingRight(),
                renderConfig.getPaddingBottom());
        core.setConfigMargin(renderConfig.getMarginLeft(), renderConfig.getMarginTop(), renderConfig.getMarginRight(),
                renderConfig.getMarginBottom());
        core.setConfigInfobarH(renderConfig.getTopInfoBarHeight(), renderConfig.getBottomInfoBarHeight());
        core.applyConfigChange();
    }

    // ---- font ----

    /** A font size in pixels. */
    public void sizeTo(int px) {
        // Kept in inches so the stored size does not depend on screen density; the engine gets the
        // pixel value.
        read().changeFontSize(Util.pixelToIn(APP.getAppContext(), px));
        if (core != null) {
            core.setConfigFontSize(px);
        }
        changed();
    }

    public void fontFamilyTo(String family) {
        read().changeFontFamily(family);
        if (core != null) {
            core.setConfigFontFamily(family);
        }
        changed();
    }

    public void fontColorTo(int color) {
        // Written to the theme's day font colour, whichever theme is in use.
        read().mRead_Theme.theme.setDayFontColor(color);
        if (core != null) {
            core.setConfigFontColor(color);
        }
        changed();
    }

    public void changeLauguage(boolean traditional) {
        read().changeLanguage(traditional);
        if (core != null) {
            // The engine takes 1 for traditional and 0 otherwise.
            core.setConfigLanguage(traditional ? 1 : 0);
        }
        changed();
    }

    public void changeHVLayout(boolean vertical) {
        read().changeVLayout(vertical);
        if (core != null) {
            core.setConfigIsVerticalLayout(vertical);
        }
        changed();
    }

    // ---- theme and background ----

    public void themeTo(String theme, boolean pageLoading) {
        // The theme is stored and the snapshot rebuilt first, so the font colour and background
        // pushed next come from the new theme.
        read().changeTheme(theme);
        changed();
        if (core != null) {
            core.setConfigFontColor(renderConfig.getFontColor());
        }
        pushBackground(pageLoading);
        if (themeChangeListener != null) {
            // Told after the engine has the new colours and background.
            themeChangeListener.onThemeChange(theme);
        }
    }

    public void bgColorTo(int color) {
        Config_Read_Theme theme = read().mRead_Theme.theme;
        theme.setDayBgColor(color);
        // Picking a colour turns the background image off, so the colour is what shows.
        theme.setDayUseBgImg(false);
        changed();
        pushBackground(false);
    }

    public void useBgImg(boolean use) {
        read().mRead_Theme.theme.setDayUseBgImg(use);
        changed();
        pushBackground(false);
    }

    public void bgImgTo(String path, String horizontalPath, boolean pageLoading) {
        Config_Read_Theme theme = read().mRead_Theme.theme;
        theme.setDayBgImgPath(path);
        // Both paths are kept; pushBackground picks one by screen direction.
        theme.setBgImgPathHori(horizontalPath);
        changed();
        pushBackground(pageLoading);
    }

    /**
     * Night on: the day theme in use is remembered and the night theme taken. Night off: the
     * remembered day theme comes back.
     */
    public void enableNightMode(boolean night, boolean fineBook) {
        Config_Read read = read();
        Config_General general = general();
        // A theme counts as a night theme by its name prefix alone.
        boolean onNightTheme = read.mUseTheme != null && read.mUseTheme.startsWith("theme_bg_yejian");
        // The night flag is written first, whether or not a theme switch follows.
        general.changeNight(night);
        // The theme only changes when it disagrees with the mode: turning night on while already
        // on a night theme changes only the flag.
        if (night && !onNightTheme) {
            // The day theme is remembered before switching, so turning night off can go back to
            // it.
            general.changeReadStyleRec(read.mUseTheme);
            themeTo(read.mReadNightTheme, false);
        } else if (!night && onNightTheme) {
            themeTo(general.mReadStyleRec, false);
        }
    }

    public void enableNightMode(boolean night, boolean fineBook, boolean changed) {
        // Same as the two-argument form.
        enableNightMode(night, fineBook);
    }

    // ---- text style and page layout ----

    public void styleTo(String style) {
        read().changeStyle(style);
        // pushStyle reads the style from the read config itself, not from renderConfig, so it can
        // run before changed(), whose relayout then uses it.
        pushStyle();
        changed();
    }

    public void layoutTo(String layout, int mode, boolean pageLoading) {
        read().changeLayout(layout);
        changed();
        // After changed(), so the engine gets the new layout's padding and margins.
        pushLayout();
    }

    public void lineSpaceTo(float lineSpace) {
        read().mRead_Style.setLineSpace(lineSpace);
        pushStyle();
        changed();
    }

    public void sectSpaceTo(float sectSpace) {
        read().mRead_Style.setSectSpace(sectSpace);
        pushStyle();
        changed();
    }

    /** Top and bottom padding in pixels. */
    public void paddingTBTo(int px, boolean pageLoading) {
        // Stored in inches, like the font size.
        read().mRead_Layout.setVerticalPadding(Util.pixelToIn(APP.getAppContext(), px));
        changed();
        pushLayout();
    }

    /** Left and right padding in pixels. */
    public void paddingLRTo(int px, boolean pageLoading) {
        read().mRead_Layout.setHorizontalPadding(Util.pixelToIn(APP.getAppContext(), px));
        changed();
        pushLayout();
    }

    // ---- turning and scrolling ----

    public void readModeTo(Config_Read.ReadMode mode) {
        // Changing the mode also reloads the layout for that mode, so the layout push that follows
        // sees it.
        read().changeReadMode(mode);
        changed();
        pushLayout();
    }

    public void turnBookEffectTo(int mode, boolean fixedLayout) {
        read().changeBookEffectMode(mode);
        if (core != null) {
            core.setConfigEffectMode(mode);
            // The engine reloads the turn effect instead of laying the page out again.
            core.reloadTurnEffect();
        }
        settingChanged = true;
    }

    public void autoScrollEffectTo(int mode) {
        read().changeAutoScrollMode(mode);
        if (core != null) {
            core.setConfigScrollMode(mode);
        }
        settingChanged = true;
    }

    public void autoScrollSpeedTo(int speed) {
        read().changeAutoScrollSpeed(speed);
        if (core != null) {
            core.setConfigScrollSpeed(speed);
            // Sets the stored speed and the speed of a scroll already running.
            core.autoScrollSpeedTo(speed);
        }
        settingChanged = true;
    }

    public void screenDirectionTo(int direction) {
        // Only stored; nothing is pushed to the engine here.
        read().changeScreenDirection(direction);
        settingChanged = true;
    }

    // ---- brightness (the host activity applies it to its window) ----

    public void brightnessTo(float brightness) {
        read().changeBrightness(brightness);
        settingChanged = true;
    }

    public void neightBrightnessTo(float brightness) {
        read().changeBrightnessForNight(brightness);
        settingChanged = true;
    }

    public void enableAutoBrightness(boolean auto) {
        read().changeAutoBrightness(auto);
        settingChanged = true;
    }

    public void enableNeightAutoBrightness(boolean auto) {
        read().changeAutoBrightnessForNight(auto);
        settingChanged = true;
    }

    // ---- bars and switches ----

    public void enableShowSysBar(boolean show) {
        read().changeShowSysBar(show);
        // Rebuilds the snapshot, but no layout values are pushed for the system bar.
        changed();
    }

    public void enableShowTopInfoBar(boolean show) {
        read().changeShowTopInfobar(show);
        changed();
        pushLayout();
    }

    public void enableShowBottomInfoBar(boolean show) {
        read().changeShowBottomInfobar(show);
        changed();
        pushLayout();
    }

    public void enableShowBatteryNumber(boolean show) {
        read().changeShowBatteryNumber(show);
        changed();
    }

    public void enableShowImmersive(boolean show) {
        read().changeShowImmersive(show);
        changed();
    }

    public void enableVolumeKey(boolean enable) {
        read().changeVolumeKey(enable);
        if (core != null) {
            // The whole enable flag is recomputed and sent, not only the volume bit.
            core.setConfigEnableFlag(read().getEnableFlag());
        }
        settingChanged = true;
    }

    public void enableTwoPage(boolean enable) {
        read().changeTwoPage(enable);
        changed();
        pushLayout();
    }

    public void enableFullScreenNextPage(boolean enable) {
        read().changeFullScreenNextPage(enable);
        settingChanged = true;
    }

    /** Minutes of reading before the rest reminder shows; 0 turns it off. */
    public void restMindTimeTo(int minutes) {
        read().changeRestMindTime(minutes);
        settingChanged = true;
    }

    public void customLightUpTimeTo(int minutes) {
        read().changeCustomLightUpTime(minutes);
        settingChanged = true;
    }

    public void restReadProgStyleTo(int style) {
        read().changeCustomReadProgStyle(style);
        settingChanged = true;
    }

    public void restReadProgressModeTo(int mode) {
        read().changeCustomReadProgressMode(mode);
        settingChanged = true;
    }

    public void disableAnimation(boolean disable) {
        // General settings go to Config_General and leave settingChanged and the engine untouched.
        general().changeDisableAnimation(disable);
    }

    public void changeShowFloat(boolean show) {
        general().changeShowFloat(show);
    }

    public void enableRecommend(boolean enable) {
        general().changeEnableRecommend(enable);
    }
}
