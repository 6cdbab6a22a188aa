package com.dj.guaman.attr;

/**
 * 声明属性名称
 */
public class AttrNames {
    /**
     * 主题模式
     */
    public static final String THEME_MODE         = "themeMode";
    /**
     * 是否启用动态尺寸
     */
    public static final String ENABLE_DYNC_DIMEN  = "enableDyncDimen";
    /**
     * 设置是否可动态显示View
     */
    public static final String DYNC_VISIBLE       = "dyncVisible";
    /**
     * 动态设置背景颜色
     */
    public static final String DYNC_BACKGROUND    = "dyncBackground";
    /**
     * namespace前缀
     */
    public static final String THEME_NAMESPACE    = "http://schemas.android.com/android/theme";
}
