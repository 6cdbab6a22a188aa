/*
 * Turns a JSON string into an AvatarFrame and builds a storage key for frame info. The key is
 * specific to the current account user name and the app package.
 */
package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

public class AvatarFrameParser {


    static final String FRAME_INFO_KEY = "avatarFrameInfo";

     /**
      * Invalid JSON makes the constructor throw before any AvatarFrame exists, so null is
      * returned. Missing keys give 0 or an empty string. isFree is true only when "isFree" is the
      * integer 1.
      */
     static AvatarFrame parseFrameInfo(String origin) {
        AvatarFrame frameInfo = null;
        try {
            JSONObject frameJson = new JSONObject(origin);
            frameInfo = new AvatarFrame();
            frameInfo.deadline = frameJson.optLong("deadline");
            frameInfo.avatarId = frameJson.optString("avatarId");
            frameInfo.isFree = frameJson.optInt("isFree", 0) == 1;
            frameInfo.iconUrl = frameJson.optString("avatarIcon");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameInfo;
    }

    /**
     * The key is the prefix, then the user name, then the package-name hash digits. For user
     * "abc", it begins "avatarFrameInfoabc".
     */
    static String buildCacheKey() {
        StringBuilder key = new StringBuilder();
        key.append(FRAME_INFO_KEY);
        key.append(Account.getInstance().getUserName());
        key.append(APP.getPackageName().hashCode());
        return key.toString();
    }

}
