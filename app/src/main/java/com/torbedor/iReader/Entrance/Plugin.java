package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;

/** Opens the pages of the reader's plugins: the font store and the dictionary's install page. */
public class Plugin {

    public static final String FONT_PLUGIN = "plugin_font";
    public static final String DICT_PLUGIN = "plugin_dict2";

    /** The font store; fontName: the font to show first, or null; readEnd: opened from a book's end. */
    public static void startFont(Activity activity, String fontName, int requestCode, boolean readEnd) {
        Bundle arguments = new Bundle();
        arguments.putString("fontName", fontName);
        arguments.putBoolean("readEnd", readEnd);
        DynamicPageLauncher.openPage(activity, DynamicPageLauncher.getPluginPath(FONT_PLUGIN) + "/FontFragment",
                arguments, requestCode, true);
    }

    /** The dictionary plugin's page, where it is installed. */
    public static void startPluginDICT(Activity activity) {
        DynamicPageLauncher.openPage(activity, DynamicPageLauncher.getPluginPath(DICT_PLUGIN) + "/DictFragment",
                null, -1, true);
    }
}
