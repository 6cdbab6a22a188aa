/*
 * Keeps the "mine" page activity entry (its version, URL and description) in SPHelperTemp
 * preferences, refreshes it from discover JSON and exposes it as a Bundle. parseActivities is the
 * writer, buildActBundle reads the stored values back, and reset and notifyChanged post app
 * message 910031 so listeners can re-read. A stored version of -1 means there is no activity
 * entry.
 */
package com.dj.guaman.mine;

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

public class MineActivityConfig {
    private static final String redPointConfigKey = "sp_key_act_menu_red_point_config";
    private static final String urlKey = "mineActUrl";
    private static final String descKey = "mineActDesc";
    private static final String versionKey = "mineActVersion";
    private static boolean redPointEnabled;

    private static String buildActUrl() {
        String url = DiscoverUrls.discoverUrl;
        url += "&type=2";
        url = URL.appendURLParamNoSign(url);
        return url;
    }

    public static boolean hasRedPoint() {

        return SPHelperTemp.getInstance().getBoolean(redPointConfigKey, false);
    }

    /**
     * Treats the item as new when its version is 0, nothing is stored yet (-1), or it is higher
     * than the stored one; for example, stored 3 and item 5 gives true, while stored 5 and item 5
     * gives false.
     */
    private static boolean isNewerActivity(LineItemData item) {
        int version = SPHelperTemp.getInstance().getInt(versionKey, -1);

        int version2 = item.focus.version;
        return version2 == 0 || version == -1 || version2 > version;
    }

    /**
     * Clearing the description makes the next bundle report hasNew false, and it posts the same
     * message as notifyChanged.
     */
    public static void reset() {
        clearDesc();
        APP.sendMessage(910031, null);
    }

    private static void clearDesc() {
        SPHelperTemp.getInstance().setString(descKey, "");
    }

    /**
     * Returns null while no version is stored; otherwise hasNew is true exactly when a description
     * is stored, so a cleared description still yields a bundle with hasNew false.
     */
    public static Bundle buildActBundle() {
        int version = SPHelperTemp.getInstance().getInt(versionKey, -1);
        String desc = SPHelperTemp.getInstance().getString(descKey, "");
        String url = SPHelperTemp.getInstance().getString(urlKey, "");
        if (version == -1) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("desc", desc);
        bundle.putBoolean("hasNew", !TextUtils.isEmpty(desc));
        return bundle;
    }

    /**
     * Returns true once the JSON parses, even if no item matches, and false on any exception; code
     * errors show a toast only for network data, not cache.
     */
    private static boolean parseActivities(String json, boolean fromCache) {
        try {
            DiscoverData discover = new DiscoverData(json);
            if (discover.lineItems.size() != 0) {
                for (int i = 0; i < discover.lineItems.size(); i++) {
                    LineItemData item = discover.lineItems.get(i);
                    if (item == null || TextUtils.isEmpty(item.title)) {
                        continue;
                    }
                    if (item.title.equals("活动") && item.focus != null) {

                        // For a newer activity the description is overwritten, or cleared when the
                        // item has none. For an older one it is replaced only while a non-empty
                        // one is still stored, so a description cleared by reset stays cleared.
                        if (isNewerActivity(item)) {
                            if (!TextUtils.isEmpty(item.focus.desc)) {
                                SPHelperTemp.getInstance().setString(descKey, item.focus.desc);
                            } else {
                                SPHelperTemp.getInstance().setString(descKey, "");
                            }
                            notifyChanged();
                        } else {
                            if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(descKey, ""))
                                    && !TextUtils.isEmpty(item.focus.desc)) {
                                SPHelperTemp.getInstance().setString(descKey, item.focus.desc);

                            }
                        }
                        // The version is stored whether or not the item was newer, while the URL
                        // keeps its previous value when the item's URL is empty.
                        SPHelperTemp.getInstance().setInt(versionKey, item.focus.version);
                        if (!TextUtils.isEmpty(item.url)) {
                            SPHelperTemp.getInstance().setString(urlKey, item.url);
                        }
                    }
                }
            } else {
                // An empty item list wipes all three entries, so buildActBundle returns null
                // afterwards.
                SPHelperTemp.getInstance().setInt(versionKey, -1);
                SPHelperTemp.getInstance().setString(urlKey, "");
                SPHelperTemp.getInstance().setString(descKey, "");
                notifyChanged();
            }
            return true;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if (!fromCache) {
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void notifyChanged() {

        APP.sendMessage(910031, null);
    }

    public static void handlePluginCall(PluginRely.IPluginHttpListener listener, Object... args) {
    }
}
