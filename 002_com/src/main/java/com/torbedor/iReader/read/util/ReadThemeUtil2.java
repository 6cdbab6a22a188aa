/*
 * Builds and applies reader-menu colors and drawables. Two static overrides, textColorOverride and
 * backgroundColorOverride, are state shared by every caller: most apply methods return early while
 * the relevant override is COLOR_NONE, and resetColorOverrides switches both back off.
 * Theme-derived colors come from the theme key in ConfigMgr's reading config and flow through
 * getCurrentColorWithAlpha and getCurrentMutedColor. withAlpha scales a color's existing alpha, so
 * any alpha method can fade either a theme color or an override. The drawable factories build
 * GradientDrawable shapes, wrapped in StateListDrawable or LayerDrawable where a view needs
 * selected, checked or stacked looks.
 */
package com.torbedor.iReader.read.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

/**
 * 阅读器动态主题颜色工具类
 * 职责：动态获取主题色并提供颜色修改/应用方案
 */
public class ReadThemeUtil2 {
    /** 未设置主题色 */
    public static final int COLOR_NONE = 0;

    /** 动态主题色 */
    public static int textColorOverride;
    /**
     * Background override read by applyThemeBackground and applyBackgroundAlpha; because 0 means
     * unset, a fully transparent black override cannot be told apart from no override.
     */
    public static int backgroundColorOverride;

    public static final int themeDefaultTextColor = -7645398;
    public static final int themeMutedColor = -10142623;
    public static final int themeBg3Color = -16636619;
    public static final int themeHuyanColor = -3348273;
    public static final int themeDefaultColorA = -7645398;
    public static final int themeGrayBrownColor = -3562366;
    public static final int themeBg1Color = -12963535;
    public static final int themePagerColor = -1059136;
    public static final int themeBg2Color = -658192;
    public static final int themeYejian7Color = -182970078;
    public static final int themeSeekBarColor = -4539715;
    public static final int themeBlueGrayColor = -8878701;

    /**
     * Reads the active theme key (mUseTheme) on each call, so a theme change is picked up without
     * caching.
     */
    public static int getCurrentThemeColor() {
        String key = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return getFixedThemeColor(key);
    }

    public static int getFixedThemeColor(String key) {
        return -526345;
    }

    public static int getFixedAltThemeColor(String key) {
        return -1450811;
    }

    /**
     * The literal is on the left of each equals, so a null themeName never throws and, like any
     * unrecognised name, falls through to the read_menu_bg resource color.
     */
    public static int getThemeBgColorByName(String themeName) {
        int result;
        if ("theme_pager".equals(themeName)) {
            result = themePagerColor;
        } else if ("theme_bg2".equals(themeName)) {
            result = themeBg2Color;
        } else if ("theme_bg1".equals(themeName)) {
            result = themeBg1Color;
        } else if ("theme_bg_huyan".equals(themeName)) {
            result = themeHuyanColor;
        } else if ("theme_bg_yejian7".equals(themeName)) {
            result = themeYejian7Color;
        } else if ("theme_bg3".equals(themeName)) {
            result = themeBg3Color;
        } else {
            result = APP.getResources().getColor(R.color.read_menu_bg);
        }
        return result;
    }

    /**
     * Same lookup path as getCurrentThemeColor, but the result goes through
     * getMutedColorWithAlpha, so callers get the muted color faded by alpha.
     */
    public static int getCurrentColorWithAlpha(float alpha) {
        String key = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return getMutedColorWithAlpha(key, alpha);
    }

    public static int getMutedColorWithAlpha(String key, float alpha) {
        return withAlpha(-9737365, alpha);
    }

    public static Drawable createRoundedDrawable(int fillColor, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable createSelectableDrawable(int fillColor, int selectedStrokeColor, int normalStrokeColor, int selectedStrokeWidth, int normalStrokeWidth, float radius) {
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(fillColor);
        selected.setStroke(selectedStrokeWidth, selectedStrokeColor);
        selected.setCornerRadius(radius);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(fillColor);
        normal.setStroke(normalStrokeWidth, normalStrokeColor);
        normal.setCornerRadius(radius);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so the selected state must be added
        // before the empty-set default, which matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        stateListDrawable.addState(new int[0], normal);
        return stateListDrawable;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state so the filter does not spread to other
        // drawables loaded from the same resource; SRC_IN keeps the drawable's alpha shape and
        // replaces its colors.
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mutated;
    }

    public static void applyTextColor(TextView textView) {
        if (textColorOverride == COLOR_NONE || textView == null) return;
        textView.setTextColor(textColorOverride);
    }

    public static void applyTextAlpha(TextView textView, float alpha) {
        if (textView == null) return;
        // Uses the theme's muted color rather than textColorOverride, so this works even when no
        // override is set.
        textView.setTextColor(getCurrentColorWithAlpha(alpha));
    }

    public static void applyImageTint(ImageView imageView, int color) {
        if (imageView == null) return;
        // Unlike applyImageThemeTint, applies whatever color is passed regardless of the
        // overrides.
        tintDrawable(imageView.getDrawable(), color);
    }

    public static void applyImageAlpha(ImageView imageView, float alpha) {
        if (imageView == null) return;
        // Delegates to applyDrawableAlpha, which does nothing while textColorOverride is
        // COLOR_NONE, so icons are only faded when an override exists.
        applyDrawableAlpha(imageView.getDrawable(), alpha);
    }

    public static void applyImageThemeTint(ImageView imageView) {
        if (textColorOverride == COLOR_NONE || imageView == null) return;
        applyThemeTint(imageView.getDrawable());
    }

    public static void applyThemeBackground(View view) {
        if (backgroundColorOverride == COLOR_NONE || view == null) return;
        view.setBackgroundColor(backgroundColorOverride);
    }

    public static void applyBackgroundAlpha(View view, float alpha) {
        if (backgroundColorOverride == COLOR_NONE || view == null) return;
        // Scales the override's own alpha: an override with alpha 200 at alpha 0.5 gives alpha
        // 100.
        view.setBackgroundColor(withAlpha(backgroundColorOverride, alpha));
    }

    public static void applyDrawableAlpha(Drawable drawable, float alpha) {
        if (textColorOverride == COLOR_NONE || drawable == null) return;
        // SRC_ATOP draws the faded override over the drawable's existing pixels, so a partial
        // alpha lets the original colors show through instead of replacing them as SRC_IN does.
        drawable.mutate().setColorFilter(withAlpha(textColorOverride, alpha), PorterDuff.Mode.SRC_ATOP);
    }

    public static Drawable applyThemeTint(Drawable drawable) {
        // Returns the input unchanged, possibly null, when there is no override, so callers can
        // always use the return value.
        if (textColorOverride == COLOR_NONE || drawable == null) return drawable;
        Drawable mutated = drawable.mutate();
        mutated.setColorFilter(textColorOverride, PorterDuff.Mode.SRC_IN);
        return mutated;
    }

    public static void applyTextBackground(TextView textView, boolean isListen) {
        if (textView == null) return;
        // Listening mode adds a 1dp outline with 14dp corners in the current opaque muted color.
        // Passing COLOR_NONE as the fill keeps the inside transparent because 0 has zero alpha.
        // Text color is applied in both modes.
        if (isListen) {
            int strokeWidth = Util.dipToPixel2(1);
            int cornerRadius = Util.dipToPixel2(14);
            textView.setBackground(createRoundedDrawable(COLOR_NONE, getCurrentOpaqueColor(), strokeWidth, cornerRadius));
        }
        applyTextColor(textView);
    }

    public static void applyTextColorWithAlpha(TextView textView, int base, float alpha) {
        // Without an override the caller's base color is faded instead, so the text still gets the
        // requested alpha.
        if (textColorOverride == COLOR_NONE) {
            textView.setTextColor(withAlpha(base, alpha));
            return;
        }
        textView.setTextColor(withAlpha(textColorOverride, alpha));
    }

    public static void applySelectedBackground(View view) {
        if (textColorOverride == COLOR_NONE || view == null) return;
        int blue = APP.getResources().getColor(R.color.color_common_text_accent);
        // The unselected border is the override at quarter alpha: an opaque override (alpha 255)
        // becomes alpha 63 after 63.75 is truncated.
        int white = withAlpha(textColorOverride, 0.25f);
        int selectedWidth = APP.getResources().getDimensionPixelSize(R.dimen.shape_selected_stroke_width);
        // Raw pixels, not dp, unlike the selected width, which comes from a dimension resource.
        int normalWidth = 2;
        int radius = APP.getResources().getDimensionPixelSize(R.dimen.dp_16);
        view.setBackgroundDrawable(createSelectableDrawable(COLOR_NONE, blue, white, selectedWidth, normalWidth, radius));
    }

    public static void applyRoundedBackground(View view, int strokeColor) {
        if (textColorOverride == COLOR_NONE || view == null) return;
        int strokeWidth = 2;
        int radius = APP.getResources().getDimensionPixelSize(R.dimen.dp_16);
        view.setBackgroundDrawable(createRoundedDrawable(COLOR_NONE, strokeColor, strokeWidth, radius));
    }

    public static int getCurrentOpaqueColor() {
        // Multiplying by 1.0 leaves the alpha as it was, so this is the muted color unchanged.
        return getCurrentColorWithAlpha(1.0f);
    }

    public static void resetColorOverrides() {
        // Clearing both turns every override-gated apply method back into a no-op until a new
        // color is assigned.
        textColorOverride = COLOR_NONE;
        backgroundColorOverride = COLOR_NONE;
    }

    public static int withAlpha(int color, float alpha) {
        // Multiplies the existing alpha rather than replacing it, then truncates: alpha 255 at 0.3
        // gives 76 (76.5 cut down). Alpha is expected in 0..1; the RGB channels pass through
        // untouched.
        int a = (int) (Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    public static Drawable createDefaultSeekBarThumb(Context context) {
        int size = Util.dipToPixel2(20);
        return createSeekBarThumb(context, size);
    }

    public static Drawable createSeekBarThumb(Context context, int size) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // Both colors are read from ReadMenuAdapter each time a thumb is built, so a new thumb
        // reflects the current menu colors.
        int bgColor = ReadMenuAdapter.getReadSettingSeekbarBgColor();
        int thumbStrokeWidth = Util.dipToPixel2(1);
        GradientDrawable thumbDrawableTemp = new GradientDrawable();
        thumbDrawableTemp.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        thumbDrawableTemp.setBounds(0, 0, size, size);
        thumbDrawableTemp.setColor(bgColor);
        thumbDrawableTemp.setSize(size, size);
        thumbDrawableTemp.setShape(GradientDrawable.OVAL);
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setColor(ReadMenuAdapter.getReadSettingSeekbarThumbColor());
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setBounds(thumbStrokeWidth, thumbStrokeWidth, size + thumbStrokeWidth, size + thumbStrokeWidth);
        thumbDrawable.setSize(size, size);
        // The checked and default entries stack the same two ovals: the seekbar background color
        // underneath and the thumb color on top.
        LayerDrawable layerDrawable = new LayerDrawable(
                new Drawable[]{thumbDrawableTemp, thumbDrawable});
        LayerDrawable normalLayerDrawable = new LayerDrawable(
                new Drawable[]{thumbDrawableTemp, thumbDrawable});
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateDrawable.addState(new int[0], normalLayerDrawable);
        return stateDrawable;
    }

    public static Drawable createSwitchDrawable(Context context) {
        StateListDrawable continuousStateDrawable = new StateListDrawable();
        GradientDrawable mdtrackDrawable = new GradientDrawable();
        int switchMdtrackWidth = Util.dipToPixel2(36);
        int switchMdtrackHeight = Util.dipToPixel2(34);
        int switchMdthumbWidth = Util.dipToPixel2(14);
        // The checked track uses a fixed color, while the unchecked track below follows the theme
        // through getCurrentMutedColor.
        mdtrackDrawable.setColor(-1493209299);
        mdtrackDrawable.setStroke(Util.dipToPixel2(8), context.getResources().getColor(R.color.transparent));
        mdtrackDrawable.setSize(switchMdtrackHeight, switchMdthumbWidth);
        mdtrackDrawable.setShape(GradientDrawable.RECTANGLE);
        // The radius equals the 36dp track width, more than half the track height, so
        // GradientDrawable clamps it and the ends render fully rounded.
        mdtrackDrawable.setCornerRadius(switchMdtrackWidth);
        GradientDrawable mdtrackUnselectDrawable = new GradientDrawable();
        mdtrackUnselectDrawable.setColor(getCurrentMutedColor());
        mdtrackUnselectDrawable.setStroke(Util.dipToPixel2(8), context.getResources().getColor(R.color.transparent));
        mdtrackUnselectDrawable.setShape(GradientDrawable.RECTANGLE);
        mdtrackUnselectDrawable.setCornerRadius(switchMdtrackWidth);
        mdtrackUnselectDrawable.setSize(switchMdtrackHeight, switchMdthumbWidth);
        mdtrackUnselectDrawable.setBounds(0, 0, switchMdtrackWidth, switchMdthumbWidth);
        // Checked entry first and the empty-set default last, so the theme-colored track shows
        // only while the switch is unchecked.
        continuousStateDrawable.addState(new int[]{android.R.attr.state_checked}, mdtrackDrawable);
        continuousStateDrawable.addState(new int[0], mdtrackUnselectDrawable);
        return continuousStateDrawable;
    }

    public static int getCurrentMutedColor() {
        // Resolves the active theme key through getFixedAltThemeColor; createSwitchDrawable uses
        // the result for the unchecked track fill.
        String key = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        return getFixedAltThemeColor(key);
    }
}
