/*
 * Keeps the profile page's activity-menu entry in storage through SPHelperTemp and asks the UI to
 * redraw by sending a fixed app message. parseMenu reads a DiscoverData response and stores the
 * matching item's version, description and URL. getMenuBundle later turns those stored values into
 * a Bundle for the view. A stored version of -1 means no menu, so getMenuBundle returns null until
 * a parse stores a version. refresh only clears the description, which turns hasNew off while
 * keeping version and URL.
 */
package com.dj.qinxian.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.DiscoverUrls;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;

public class MineActivityMenu {
    // SharedPreferences文件中属性名
    private static final String RED_POINT_KEY = "sp_key_act_menu_red_point_config";
    // 记录上一次的活动版本,用于比较是否需要更新
    private final static String VERSION_KEY = "mineActVersion";
    // 活动描述与链接
    private static final String DESC_KEY = "mineActDesc";
    private static final String URL_KEY = "mineActUrl";

    private static boolean redPointShown = false;

    public static void refresh() {
        clearDesc();
        notifyMenuChanged();
    }

    private static void notifyMenuChanged() {
        APP.sendMessage(910031, null);
    }

    public static void requestPlugin(PluginRely.IPluginHttpListener listener, Object... params) {
    }

    /**
     * containError true suppresses the toast for a server error code; returns true when the
     * response parsed and false on any exception.
     */
    private static boolean parseMenu(String response, boolean containError) {
        try {
            DiscoverData menu = new DiscoverData(response);
            // An empty menu resets all three keys, with version -1, so getMenuBundle returns null.
            if (menu.lineItems.size() == 0) {
                SPHelperTemp.getInstance()
                            .setInt(VERSION_KEY, -1);
                SPHelperTemp.getInstance()
                            .setString(URL_KEY, "");
                SPHelperTemp.getInstance()
                            .setString(DESC_KEY, "");
                notifyMenuChanged();
                return true;
            }

            for (int i = 0; i < menu.lineItems.size(); i++) {
                LineItemData itemData = menu.lineItems.get(i);
                // Only items with exactly this title and a focus object are used; if several
                // match, later ones overwrite the values stored by earlier ones.
                if (itemData != null && !TextUtils.isEmpty(itemData.title) && itemData.title.equals("活动") && itemData.focus != null) {
                    if (shouldUpdate(itemData)) {
                        if (!TextUtils.isEmpty(itemData.focus.desc)) {
                            SPHelperTemp.getInstance().setString(DESC_KEY, itemData.focus.desc);
                        } else {
                            SPHelperTemp.getInstance().setString(DESC_KEY, "");
                        }
                        notifyMenuChanged();
                    } else if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(DESC_KEY, "")) && !TextUtils.isEmpty(itemData.focus.desc)) {
                        SPHelperTemp.getInstance().setString(DESC_KEY, itemData.focus.desc);
                    }
                    // Stored even when unchanged, so the next shouldUpdate compares against this
                    // value.
                    SPHelperTemp.getInstance().setInt(VERSION_KEY, itemData.focus.version);
                    if (!TextUtils.isEmpty(itemData.url)) {
                        SPHelperTemp.getInstance().setString(URL_KEY, itemData.url);
                    }
                }
            }
            return true;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if (!containError) {
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Version 0 always counts as new, as does having no stored version; otherwise only a strictly
     * higher number. E.g. with 3 stored, 3 gives false, 4 gives true and 0 gives true.
     */
    private static boolean shouldUpdate(LineItemData itemData) {
        int oldVersion = SPHelperTemp.getInstance().getInt(VERSION_KEY, -1);
        int newVersion = itemData.focus.version;
        return newVersion == 0 || oldVersion == -1 || newVersion > oldVersion;
    }

    public static Bundle getMenuBundle() {

        int configLoadingVersion = SPHelperTemp.getInstance().getInt(VERSION_KEY, -1);
        String desc = SPHelperTemp.getInstance().getString(DESC_KEY, "");
        String iconUrl = SPHelperTemp.getInstance().getString(URL_KEY, "");

        if (configLoadingVersion == -1) return null;

        Bundle bundle = new Bundle();
        bundle.putString("url", iconUrl);
        bundle.putString("desc", desc);
        // hasNew is derived from the stored description, so clearDesc alone hides the new marker.
        bundle.putBoolean("hasNew", !TextUtils.isEmpty(desc));

        return bundle;
    }

    public static boolean hasRedPoint() {
        return SPHelperTemp.getInstance().getBoolean(RED_POINT_KEY, false);
    }

    private static String buildMenuUrl() {
        return URL.appendURLParamNoSign(DiscoverUrls.URL_DISCOVER + "&type=2");
    }

    private static void clearDesc() {
        SPHelperTemp.getInstance().setString(DESC_KEY, "");
    }
}
