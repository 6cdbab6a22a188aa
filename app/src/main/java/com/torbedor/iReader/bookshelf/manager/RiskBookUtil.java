package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The books the server holds back from a risky user (the task config's "riskUserBlackBook"):
 * their ids, as plain values or objects with a "bookId".
 */
public class RiskBookUtil {

    private static final String KEY_RISK_BOOKS = "risk_user_black_books";

    /** The ids of the list; with keep, they are also kept for the next launches. */
    public static Set<String> parseData(JSONArray data, boolean keep) {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            String id = item != null ? item.optString("bookId") : data.optString(i);
            if (id != null && !id.isEmpty()) {
                ids.add(id);
            }
        }
        if (keep) {
            SPHelper.getInstance().setString(KEY_RISK_BOOKS, new JSONArray(ids).toString());
        }
        return ids;
    }
}
