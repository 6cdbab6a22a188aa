/*
 * Holds the reading page's theme colors in two static fields and applies them to views, text and
 * drawables. It also builds the rounded, state-list, seek bar and switch drawables used by the
 * reading menus. textColor and backgroundColor start at THEME_NONE (0), and resetThemeColors sets
 * them back to 0. The methods that read these fields skip their work while the field they need is
 * 0; the exception is setTextColorWithDefault, which falls back to a color the caller gives. The
 * text color getters call one another and return fixed colors whatever the theme id, with
 * applyAlpha scaling their alpha.
 */
package com.torbedor.iReader.read.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

/**
 * 阅读页面主题样式工具类
 * 用于统一管理阅读页面的主题样式设置
 */
public class ReadThemeUtil2 {
    
    // ===================== 主题颜色定义 =====================
    public static final int COLOR_BG2 = -658192;
    public static final int COLOR_PAGER = -1059136;
    public static final int COLOR_BG1 = -12963535;
    public static final int COLOR_LIGHT_1 = -3562366;
    public static final int COLOR_BG_HUYAN = -3348273;
    public static final int COLOR_GRAY_1 = -7645398;
    public static final int COLOR_BG_YEJIAN7 = -182970078;
    public static final int COLOR_BG3 = -16636619;
    public static final int COLOR_TEXT_DARK = -8878701;
    public static final int COLOR_TEXT_LIGHT = -10142623;
    public static final int COLOR_GRAY_2 = -7645398;
    public static final int COLOR_DEFAULT_TEXT = -4539715;
    
    /**
     * 0 marks a theme color as unset, so a fully transparent black, whose value is 0, can never
     * act as a theme color.
     */
    public static final int THEME_NONE = 0;
    /**
     * Both fields are public and this class has no setter for them. They stay THEME_NONE until a
     * caller assigns them, and resetThemeColors returns them to 0.
     */
    public static int textColor;
    public static int backgroundColor;

    /**
     * 获取次要文字颜色
     * @param theme 主题
     * @param alpha 透明度
     * @return 颜色值
     */
    public static int getGrayTextColor(String theme, float alpha) {
        // The theme id is not read: every theme gets the same base gray, with its alpha scaled by
        // applyAlpha.
        return applyAlpha(-9737365, alpha);
    }

    /**
     * 获取普通背景颜色
     * @param theme 主题
     * @return 颜色值
     */
    public static int getPlainBgColor(String theme) {
        return -526345;
    }

    /**
     * 获取主要文字颜色
     * @return 颜色值
     */
    public static int getPrimaryTextColor() {
        // Returns what getNightBgColor gives for the current theme id. That is one fixed color for
        // every id, so the result is the same in all themes.
        return getNightBgColor(ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }

    /**
     * 获取次要文字颜色
     * @return 颜色值
     */
    public static int getSecondaryTextColor() {
        // Returns getPlainBgColor's single fixed color, whatever mUseTheme holds.
        return getPlainBgColor(ConfigMgr.getInstance().getReadConfig().mUseTheme);
    }

    public static void setBackgroundTheme(View view) {
        // Skipped when no theme background is set, so the view keeps its own background.
        if (backgroundColor == THEME_NONE || view == null) return;
        view.setBackgroundColor(backgroundColor);
    }

    public static void setBackgroundThemeAlpha(View view, float alpha) {
        if (backgroundColor == THEME_NONE || view == null) return;
        // Keeps the theme background's RGB and scales only its alpha; for example, 0.5 on an
        // opaque color gives alpha 127.
        view.setBackgroundColor(applyAlpha(backgroundColor, alpha));
    }
    
    public static void tintDrawable(ImageView targetImageView) {
        if (textColor == THEME_NONE || targetImageView == null) return;
        // Tints the ImageView's current drawable; nothing happens if the view has no drawable.
        tintDrawable(targetImageView.getDrawable());
    }
    
    public static Drawable tintDrawable(Drawable drawable) {
        if (textColor!=THEME_NONE && drawable != null) {
            // SRC_IN keeps the drawable's alpha but replaces all its colors with textColor, so
            // icons become solid silhouettes in the theme color.
            drawable = drawable.mutate();
            drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * 应用透明度到颜色
     * @param color 原始颜色
     * @param alpha 透明度
     * @return 应用透明度后的颜色
     */
    public static int applyAlpha(int color, float alpha) {
        // Multiplies the color's existing alpha instead of replacing it, and truncates the result.
        // Alpha 255 with 0.25 gives (int) 63.75 = 63, and alpha 128 with 0.5 gives 64.
        int alphaInt = (int) (Color.alpha(color) * alpha);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alphaInt, red, green, blue);
    }

    /**
     * 创建圆角背景
     * @param backgroundColor 背景颜色
     * @param strokeColor 边框颜色
     * @param strokeWidth 边框宽度
     * @param cornerRadius 圆角半径
     * @return GradientDrawable
     */
    public static Drawable createRoundDrawable(int backgroundColor, int strokeColor, int strokeWidth, float cornerRadius) {
        // Stroke width and radius are in pixels, so callers convert sizes first, as
        // applyRoundTextBackground does with Util.dipToPixel2.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }

    /**
     * 创建选中状态的背景
     * @param bgColor 背景色
     * @param selectedStrokeColor 选中状态边框色
     * @param normalStrokeColor 普通状态边框色
     * @param selectedStrokeWidth 选中状态边框宽度
     * @param normalStrokeWidth 普通状态边框宽度
     * @param cornerRadius 圆角半径
     * @return StateListDrawable
     */
    public static Drawable createStateDrawable(int bgColor, int selectedStrokeColor, 
                                                int normalStrokeColor, int selectedStrokeWidth, 
                                                int normalStrokeWidth, float cornerRadius) {
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setColor(bgColor);
        selectedDrawable.setStroke(selectedStrokeWidth, selectedStrokeColor);
        selectedDrawable.setCornerRadius(cornerRadius);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(bgColor);
        normalDrawable.setStroke(normalStrokeWidth, normalStrokeColor);
        normalDrawable.setCornerRadius(cornerRadius);

        // Order matters here. A StateListDrawable uses the first entry whose states match, and the
        // empty set matches every state, so the selected entry must come first or it would never
        // show.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        
        return stateListDrawable;
    }

    /**
     * 设置TextView的透明度
     * @param textView 目标TextView
     * @param alpha 透明度值
     */
    public static void setTextColorAlpha(TextView textView, float alpha) {
        if (textView == null) return;
        
        // Uses the fixed gray from getThemeTextColor, not the textColor field that this local
        // variable hides, so it applies even when no theme color is set.
        int textColor = getThemeTextColor(alpha);
        textView.setTextColor(textColor);
    }

    /**
     * 获取主题文字颜色（带透明度）
     * @param alpha 透明度
     * @return 主题文字颜色
     */
    public static int getThemeTextColor(float alpha) {
        return getGrayTextColor(ConfigMgr.getInstance().getReadConfig().mUseTheme, alpha);
    }

    public static void setTextColorWithDefault(TextView textView,int defColor,float alpha) {
        // Uses defColor when no theme text color is set, and scales the alpha in both cases.
        // textView must be non-null here, unlike in the other setters.
        if (textColor == THEME_NONE) {
            textView.setTextColor(applyAlpha(defColor, alpha));
        }else {
            textView.setTextColor(applyAlpha(textColor, alpha));
        }
    }


    /**
     * 获取默认文字颜色
     * @return 默认文字颜色
     */
    public static int getDefaultTextColor() {
        return getThemeTextColor(1.0f);
    }

    /**
     * 设置圆角背景并应用主题文字颜色
     * @param textView 目标TextView
     * @param lighter 是否设置圆角背景
     */
    public static void applyRoundTextBackground(TextView textView, boolean lighter) {
        if (textView == null) return;

        // Adds the rounded outline only when lighter is true: a transparent fill, a stroke of
        // Util.dipToPixel2(1) in the default gray, and a radius of Util.dipToPixel2(14).
        if (lighter) {
            Drawable drawable = createRoundDrawable(Color.TRANSPARENT, getDefaultTextColor(), Util.dipToPixel2(1), Util.dipToPixel2(14));
            textView.setBackground(drawable);
        }

        // The text color changes only if a theme text color is set; otherwise the view keeps its
        // current color.
        setTextColorByTheme(textView);
    }
    
    /**
     * 根据当前主题设置TextView的文本颜色
     * @param textView 目标TextView
     */
    public static void setTextColorByTheme(TextView textView) {
        if (textColor == THEME_NONE || textView == null) return;
        textView.setTextColor(textColor);
    }

    public static void setImageTint(ImageView targetImageView,int color) {
        if (targetImageView == null) return;
        // Applies the given color whether or not a theme is set.
        tintDrawableWithColor(targetImageView.getDrawable(), color);
    }
    
    public static void setImageAlpha(ImageView targetImageView,float alpha) {
        if (targetImageView == null) return;
        setDrawableTintAlpha(targetImageView.getDrawable(), alpha);
    }
    
    /**
     * Scales the theme text color's alpha before tinting. Does nothing if no theme color is set or
     * the drawable is null.
     */
    public static void setDrawableTintAlpha(Drawable drawable,float alpha) {
        if (textColor!=THEME_NONE && drawable != null) {
            // Like tintDrawable, this calls mutate() so the filter does not reach other drawables
            // that share this drawable's constant state. SRC_ATOP draws the colour only where the
            // drawable already has pixels.
            drawable = drawable.mutate();
            drawable.setColorFilter(applyAlpha(textColor, alpha), PorterDuff.Mode.SRC_ATOP);
        }
    }
    
    public static Drawable tintDrawableWithColor(Drawable drawable,int color) {
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
    
    
    public static void setViewBackgroundRound(View view,int color) {
        // Needs a theme text color to be set, even though the outline uses the color passed in.
        // Draws a transparent fill with a 2px stroke and the dp_16 radius.
        if (textColor == THEME_NONE || view == null) return;
        Drawable drawable = createRoundDrawable(Color.TRANSPARENT, color, 2, APP.getResources().getDimensionPixelSize(R.dimen.dp_16));
        view.setBackgroundDrawable(drawable);
    }
    
    public static void setSelectedBackground(View view) {
        if (textColor == THEME_NONE || view == null) return;
        // Selected state: a stroke in the accent color, shape_selected_stroke_width wide. Normal
        // state: a 2px stroke in the theme text color at a quarter of its alpha, which is 63 for
        // an opaque color.
        Drawable stateDrawable = createStateDrawable(Color.TRANSPARENT,APP.getResources().getColor(R.color.color_common_text_accent),
                applyAlpha(textColor,0.25f),APP.getResources().getDimensionPixelSize(R.dimen.shape_selected_stroke_width),2,APP.getResources().getDimensionPixelSize(R.dimen.dp_16));
        view.setBackgroundDrawable(stateDrawable);
    }

    public static void resetThemeColors() {
        // Sets both colors back to THEME_NONE, so setters that check for it skip their work until
        // new colors are assigned.
        textColor =0 ;
        backgroundColor = 0;
    }
    
    
    public static int getThemeBgColor(String themeId) {
        // TextUtils.equals accepts null, so a null id falls through to the read_menu_bg resource,
        // like any unknown id.
        if (TextUtils.equals(themeId, "theme_pager")) {
            return COLOR_PAGER;
        } else if (TextUtils.equals(themeId, "theme_bg2")) {
            return COLOR_BG2;
        } else if (TextUtils.equals(themeId, "theme_bg1")) {
            return COLOR_BG1;
        } else if (TextUtils.equals(themeId, "theme_bg_huyan")) {
            return COLOR_BG_HUYAN;
        } else if (TextUtils.equals(themeId, "theme_bg_yejian7")) {
            return COLOR_BG_YEJIAN7;
        } else if (TextUtils.equals(themeId, "theme_bg3")) {
            return COLOR_BG3;
        } else {
            return APP.getResources().getColor(R.color.read_menu_bg);
        }
 
    }
    
    public static Drawable createSeekbarThumbDrawable(Context context, int size) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int strokeWidth = Util.dipToPixel2(1);
        int bgColor = ReadMenuAdapter.getReadSettingSeekbarBgColor();

        GradientDrawable background = new GradientDrawable();
        background.setGradientType(GradientDrawable.OVAL);
        background.setBounds(0, 0, size, size);
        background.setColor(bgColor);
        background.setSize(size, size);
        background.setShape(GradientDrawable.OVAL);

        GradientDrawable thumb = new GradientDrawable();
        thumb.setColor(ReadMenuAdapter.getReadSettingSeekbarThumbColor());
        thumb.setShape(GradientDrawable.OVAL);
        // The thumb's bounds are shifted by one strokeWidth on each axis relative to the
        // background.
        thumb.setBounds(strokeWidth, strokeWidth, size + strokeWidth, size + strokeWidth);
        thumb.setSize(size, size);
        Drawable[] layerList = {background, thumb};
        // Both state entries are built from the same two layers, so the checked and default looks
        // are the same.
        LayerDrawable selectedDrawable = new LayerDrawable(layerList);
        LayerDrawable normalDrawable = new LayerDrawable(layerList);

        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);

        return stateListDrawable;
    }

    public static Drawable createDefaultThumbDrawable(Context context) {
        // The default thumb size is Util.dipToPixel2(20).
        return createSeekbarThumbDrawable(context, Util.dipToPixel2(20));
    }

    public static Drawable createSwitchDrawable(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int strokeWidth = Util.dipToPixel2(8);
        int size = Util.dipToPixel2(36);
        int width = Util.dipToPixel2(34);
        int height = Util.dipToPixel2(14);
        GradientDrawable background = new GradientDrawable();
        background.setColor(-1493209299);
        background.setStroke(strokeWidth, context.getResources().getColor(R.color.transparent));
        background.setSize(width, height);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(size);


        GradientDrawable defaultThumb = new GradientDrawable();
        defaultThumb.setColor(getPrimaryTextColor());
        defaultThumb.setStroke(strokeWidth, context.getResources().getColor(R.color.transparent));
        defaultThumb.setShape(GradientDrawable.RECTANGLE);
        defaultThumb.setCornerRadius(size);
        defaultThumb.setSize(width, height);
        defaultThumb.setBounds(0, 0, size, height);


        // Checked shows the fixed-color track and unchecked shows the primary text color, with the
        // transparent stroke padding both. The catch-all empty state is again added last so the
        // checked entry can match first.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, background);
        stateListDrawable.addState(new int[]{}, defaultThumb);

        return stateListDrawable;
    }

    public static int getNightBgColor(String themeId) {
        // Returns the same fixed color for every theme id.
        return -1450811;
    }

}
