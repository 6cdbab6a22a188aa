package com.torbedor.iReader.core.valviVio.task;

import android.util.Base64;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Fetches the DRM token of a book's chapter from the server (URL_DRM_TOKEN), synchronously; null
 * when the server gives none, so a DRM chapter without its token is not opened.
 */
public class TokenFetcher {

    public static byte[] fetchToken(int bookId, int chapterId, StringBuilder log) {
        return token(request(bookId, chapterId, log));
    }

    /** The server's answer to the chapter's token request; null when none came. */
    static JSONObject request(int bookId, int chapterId, StringBuilder log) {
        final String[] reply = new String[1];
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((c, event, data) -> {
            if (event == HttpChannel.EVENT_ON_FINISH_STRING) {
                reply[0] = (String) data;
            }
        });
        String url = URL.appendURLParam(URL.URL_DRM_TOKEN + "?bid=" + bookId + "&cid=" + chapterId);
        channel.getUrlStringSync(url, null);
        if (log != null) {
            log.append("token ").append(bookId).append('/').append(chapterId).append(": ").append(reply[0] == null ? "none" : "reply");
        }
        try {
            return reply[0] == null ? null : new JSONObject(reply[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /** The token the answer gives (code 0), else null. */
    static byte[] token(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
            String token = body == null ? null : body.optString("token", null);
            return token == null || token.isEmpty() ? null : Base64.decode(token, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }
}
