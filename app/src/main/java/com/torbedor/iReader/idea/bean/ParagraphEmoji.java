package com.torbedor.iReader.idea.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A reaction that a reader can leave on a paragraph. The list comes with the app's start config
 * ("emojiConfig": id, desc, icon); each icon is fetched once into the idea folder, and an emoji
 * shows only once its icon is there.
 */
public class ParagraphEmoji {
    private static volatile List<ParagraphEmoji> sEmojis = new ArrayList<>();

    public int id;
    public String desc;
    public String icon;
    private Bitmap bitmap;

    public static List<ParagraphEmoji> getEmojiList() {
        return sEmojis;
    }

    public static void parseEmojiConfig(JSONArray config) {
        List<ParagraphEmoji> emojis = new ArrayList<>();
        for (int i = 0; config != null && i < config.length(); i++) {
            JSONObject item = config.optJSONObject(i);
            if (item == null || item.optInt("id") <= 0) {
                continue;
            }
            ParagraphEmoji emoji = new ParagraphEmoji();
            emoji.id = item.optInt("id");
            emoji.desc = item.optString("desc");
            emoji.icon = item.optString("icon");
            emoji.fetchIcon();
            emojis.add(emoji);
        }
        sEmojis = emojis;
    }

    private String getIconPath() {
        return PATH.getIdeaDir() + "emoji_" + id + ".png";
    }

    private void fetchIcon() {
        if (TextUtils.isEmpty(icon) || new File(getIconPath()).exists()) {
            return;
        }
        new File(getIconPath()).getParentFile().mkdirs();
        new HttpChannel().getUrlFile(icon.startsWith("/") ? URL.URL_BASE_PHP + icon : icon, getIconPath());
    }

    public Bitmap getBitmap() {
        if (bitmap == null && new File(getIconPath()).exists()) {
            bitmap = BitmapFactory.decodeFile(getIconPath());
        }
        return bitmap;
    }

    public boolean isValid() {
        return getBitmap() != null;
    }
}
