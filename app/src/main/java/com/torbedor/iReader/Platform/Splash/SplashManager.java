package com.torbedor.iReader.Platform.Splash;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start screen's pictures. update() fetches the backend's list, keeps it, and has each entry
 * (SplashInfor) download its picture for a later start or delete it once expired; getSplash() gives
 * the entry to show at this start: the first one in its days whose picture is there.
 */
public class SplashManager {
    private static final String KEY_SPLASH_LIST = "splash_list";

    public static void update() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, data) -> {
            if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                return;
            }
            try {
                JSONObject json = new JSONObject((String) data);
                JSONArray list = json.optInt("code", -1) == 0 ? json.optJSONArray("body") : null;
                if (list != null) {
                    SPHelperTemp.getInstance().setString(KEY_SPLASH_LIST, list.toString());
                    load(list);
                }
            } catch (Exception e) {
                // an unreadable list leaves the kept one
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_SPLASH_LIST));
    }

    /** The picture to show now, or null; expired ones kept from before are deleted on the way. */
    public static SplashInfor getSplash() {
        try {
            for (SplashInfor splash : load(new JSONArray(SPHelperTemp.getInstance().getString(KEY_SPLASH_LIST, "[]")))) {
                if (!splash.isExpired && FILE.isExist(splash.mFilePath)) {
                    return splash;
                }
            }
        } catch (Exception e) {
            // nothing kept
        }
        return null;
    }

    private static SplashInfor[] load(JSONArray list) {
        SplashInfor[] splashes = new SplashInfor[list.length()];
        for (int i = 0; i < list.length(); i++) {
            splashes[i] = new SplashInfor();
            splashes[i].init(list.optString(i));
        }
        return splashes;
    }
}
