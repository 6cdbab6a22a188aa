/*
 * Process-wide holder of the reader configuration. It lazily loads and caches the read, general
 * and user-store settings, and builds three ordered maps of themes, font styles and layouts by
 * scanning the shared-preferences directory for theme files. load runs the scan first and then
 * loads the read and general configs. saveToZipFile packs the three main preference files into one
 * archive.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Zip;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigMgr {

    private static ConfigMgr instance;
    public boolean mBakDBBookOpening;
    private Config_Read readConfig;
    private ThemeSettings userStore;
    private Config_General generalConfig;
    /**
     * Keyed by preference file name without extension. These maps are filled by loadThemes and are
     * never cleared here, so a second load keeps entries from the first.
     */
    private Map<String, OrderedItem> themes = new LinkedHashMap<String, OrderedItem>();
    private Map<String, OrderedItem> styles = new LinkedHashMap<String, OrderedItem>();
    private Map<String, OrderedItem> layouts = new LinkedHashMap<String, OrderedItem>();
    /**
     * The only theme keys allowed into the themes map; isValidedThemes checks against this list.
     */
    private static final String[]
            THEME_NAMES =
            {"theme_pager", "theme_default", "theme_bg_green", "theme_vip_female", "theme_vip_male",
                    "theme_bg_brown", "theme_bg_yejian7", "theme_bg_yellow"};
    /**
     * Maps each built-in theme key to the value sent with analytics events. Its numbering order
     * differs from THEME_NAMES, for example theme_bg_green is "4" here but third in the list.
     */
    private static HashMap<String, String>
            THEME_EVENT_VALUES =
            new HashMap<String, String>() {
                {
                    put("theme_pager", "0");
                    put("theme_default", "1");
                    put("theme_vip_female", "2");
                    put("theme_vip_male", "3");
                    put("theme_bg_green", "4");
                    put("theme_bg_brown", "5");
                    put("theme_bg_yejian7", "6");
                    put("theme_bg_yellow", "7");
                }
            };

    private ConfigMgr() {
    }

    private void loadReadConfig() {
        readConfig = Config_Read.load();
    }

    /**
     * Each theme file is read once and may add an entry to any of the three lists, depending on
     * which name keys it holds. Each list is then sorted by OrderedItem's own ordering and copied
     * into its map, so a key already present is overwritten in place.
     */
    private synchronized void loadThemes() {
        final ArrayList<OrderedItem> tmepThemes = new ArrayList<OrderedItem>();
        final ArrayList<OrderedItem> tmepStyles = new ArrayList<OrderedItem>();
        final ArrayList<OrderedItem> tmepLayouts = new ArrayList<OrderedItem>();
        // The filter is used only to visit each file name: it always returns false, and the array
        // returned by list is ignored.
        new File(PATH.getSharePrefsDir()).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith("theme")) {
                    // The user theme file gets a fixed custom entry with order -1000 instead of
                    // being read for name keys.
                    if ("theme_user".equals(FILE.getNameNoPostfix(filename))) {
                        OrderedItem sortableItem = new OrderedItem();
                        sortableItem.key = sortableItem.key = FILE.getNameNoPostfix(filename);
                        sortableItem.label = "@string/custom";
                        sortableItem.thumbPath = "";
                        sortableItem.selected = false;
                        sortableItem.order = -1000;
                        LOG.E("lyy_theme", filename + " == " + sortableItem.key);
                        // theme_user is not in THEME_NAMES, so this check always keeps it out of
                        // themes; it lands only in styles and layouts.
                        if (isValidedThemes(sortableItem.key)) {
                            tmepThemes.add(sortableItem);
                        }
                        tmepStyles.add(sortableItem);
                        tmepLayouts.add(sortableItem);

                        return false;
                    }
                    // Files whose names start with "theme" are opened as preferences by base name,
                    // for example theme_default.xml becomes theme_default.
                    SharedPreferences sp = APP.getAppContext().getSharedPreferences(FILE.getNameNoPostfix(filename), APP.getPreferenceMode());
                    if (sp.contains("DayThemeName")) {
                        OrderedItem sortableItem = new OrderedItem();
                        sortableItem.key = FILE.getNameNoPostfix(filename);
                        sortableItem.label = sp.getString("DayThemeName", "@string/custom");
                        sortableItem.thumbPath = sp.getString("DayThumb", "");
                        sortableItem.selected = sp.getBoolean("privilegeStatus", false);
                        sortableItem.order = sp.getInt("ThemeWeight", 0);
                        LOG.E("lyy_theme", filename + " == " + sortableItem.key);
                        // Only theme entries are filtered by THEME_NAMES; style and layout entries
                        // from any theme file are kept.
                        if (isValidedThemes(sortableItem.key)) {
                            tmepThemes.add(sortableItem);
                        }
                    }
                    if (sp.contains("StyleName")) {
                        OrderedItem sortableItem = new OrderedItem();
                        sortableItem.key = FILE.getNameNoPostfix(filename);
                        sortableItem.label = sp.getString("StyleName", "@string/custom");
                        sortableItem.thumbPath = sp.getString("StyleThumb", "");
                        sortableItem.order = sp.getInt("StyleWeight", 0);
                        tmepStyles.add(sortableItem);
                    }
                    if (sp.contains("LayoutName")) {
                        OrderedItem sortableItem = new OrderedItem();
                        sortableItem.key = FILE.getNameNoPostfix(filename);
                        sortableItem.label = sp.getString("LayoutName", "@string/custom");
                        sortableItem.order = sp.getInt("LayoutWeight", 0);
                        tmepLayouts.add(sortableItem);
                    }
                }
                return false;
            }
        });
        // Each list is sorted before insertion, so the map order follows OrderedItem ordering for
        // newly added keys.
        Collections.sort(tmepThemes);
        // The null check skips empty slots, although the scan above never adds null.
        for (int i = 0, size = tmepThemes.size(); i < size; i++) {
            OrderedItem sortableItem = tmepThemes.get(i);
            if (sortableItem != null) {
                themes.put(sortableItem.key, sortableItem);
            }
        }
        Collections.sort(tmepStyles);
        for (int i = 0, size = tmepStyles.size(); i < size; i++) {
            OrderedItem sortableItem = tmepStyles.get(i);
            if (sortableItem != null) {
                styles.put(sortableItem.key, sortableItem);
            }
        }
        Collections.sort(tmepLayouts);
        for (int i = 0, size = tmepLayouts.size(); i < size; i++) {
            OrderedItem sortableItem = tmepLayouts.get(i);
            if (sortableItem != null) {
                layouts.put(sortableItem.key, sortableItem);
            }
        }
    }

    private void loadGeneralConfig() {
        generalConfig = Config_General.load();
    }

    /**
     * Each read-config accessor loads Config_Read on first use, so callers need not call load
     * first.
     */
    public LayoutStyle getConfigReadLayout(String layout) {
        if (readConfig == null) {
            loadReadConfig();
        }
        return readConfig.getConfigReadLayout(layout);
    }

    /**
     * 获取字体排版配置项设置对象
     *
     * @param style 样式ID
     */
    public ReadStyle getConfigReadStyle(String style) {
        if (readConfig == null) {
            loadReadConfig();
        }
        return readConfig.getConfigReadStyle(style);
    }

    /**
     * 获取主题配置项设置对象
     *
     * @param theme 主题ID
     */
    public Config_Read_Theme getConfigReadTheme(String theme) {
        if (readConfig == null) {
            loadReadConfig();
        }
        return readConfig.getConfigReadTheme(theme);
    }

    /**
     * Created on first call and reused afterwards; there is no locking around creation.
     */
    public static ConfigMgr getInstance() {
        if (instance == null) {
            instance = new ConfigMgr();
        }
        return instance;
    }

    /**
     * Unknown, null or empty theme keys map to "0", the same value as theme_pager.
     */
    public static String getThemeEventValue(String theme) {
        if (!TextUtils.isEmpty(theme) && THEME_EVENT_VALUES.containsKey(theme)) {
            return THEME_EVENT_VALUES.get(theme);
        }
        return "0";
    }

    public ThemeSettings getConfig_UserStore() {
        if (userStore == null) {
            loadUserStore();
        }
        return userStore;
    }

    private void loadUserStore() {
        userStore = ThemeSettings.load();
    }

    /**
     * 获取读书配置项设置对象
     */
    public Config_Read getReadConfig() {
        if (readConfig == null) {
            loadReadConfig();
        }
        return readConfig;
    }

    /**
     * 获取通用配置项设置对象
     */
    public Config_General getGeneralConfig() {
        if (generalConfig == null) {
            loadGeneralConfig();
        }
        return generalConfig;
    }

    /**
     * 获取主题配置项集合
     */
    public Map<String, OrderedItem> getThemes() {
        return themes;
    }

    /**
     * 获取字体配置项集合
     */
    public Map<String, OrderedItem> getStyles() {
        return styles;
    }

    /**
     * @return 排版配置项集合
     */
    public Map<String, OrderedItem> getLayouts() {
        return layouts;
    }

    /**
     * Exact, case-sensitive match against the eight built-in names.
     */
    public static boolean isValidedThemes(String name) {
        return Arrays.asList(THEME_NAMES).contains(name);
    }

    /**
     * loadThemes does not depend on the other two loads. Each call reloads the read and general
     * configs and replaces the cached objects.
     */
    public void load() {
        loadThemes();
        loadReadConfig();
        loadGeneralConfig();
    }

    /**
     * File names are appended directly to the shared-preferences directory path. Any exception
     * from zipping, such as a missing file, makes this return false instead of throwing.
     */
    public boolean saveToZipFile(String path) {
        List<String> files = new ArrayList<String>();
        files.add(PATH.getSharePrefsDir() + "ReadSetting.xml");
        files.add(PATH.getSharePrefsDir() + "theme_user.xml");
        files.add(PATH.getSharePrefsDir() + "GeneralSetting.xml");
        try {
            Zip.ZipFiles(files, path);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
