package com.torbedor.iReader.account;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One book of the reading-experience log (a line of ExperienceReadLog's file, an item of its
 * upload): the book, whether it was read to its end, when it was opened and closed, and its
 * reading sessions (each its start and end, ms).
 */
public class ExperienceReqReadBook {
    public String mBookName;
    /** "1" once the book was read to its end. */
    public String mEndFlag = "0";
    public String mOpenBookTime;
    public String mEndBookTime;
    public ArrayList<long[]> mActions = new ArrayList<>();

    public ExperienceReqReadBook() {
    }

    public ExperienceReqReadBook(String bookName, String endFlag, String openBookTime, String endBookTime) {
        mBookName = bookName;
        mEndFlag = endFlag;
        mOpenBookTime = openBookTime;
        mEndBookTime = endBookTime;
    }

    public void addReadAction(long startTime, long endTime) {
        mActions.add(new long[]{startTime, endTime});
    }

    public void addReadActions(ArrayList<long[]> actions) {
        mActions.addAll(actions);
    }

    /** The JSON of the book; null when it has no name. */
    public JSONObject obj2Json() {
        if (TextUtils.isEmpty(mBookName)) {
            return null;
        }
        try {
            JSONArray actions = new JSONArray();
            for (long[] action : mActions) {
                actions.put(new JSONObject().put(ReadStatsFile.OPEN_DATE, action[0]).put(ReadStatsFile.CLOSE_DATE, action[1]));
            }
            return new JSONObject().put(ReadStatsFile.BOOK_NAME, mBookName)
                    .put(ReadStatsFile.END_FLAG, mEndFlag)
                    .put(ReadStatsFile.OPEN_DATE, mOpenBookTime == null ? "" : mOpenBookTime)
                    .put(ReadStatsFile.CLOSE_DATE, mEndBookTime == null ? "" : mEndBookTime)
                    .put(ReadStatsFile.READ_ACTIONS, actions);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a line of the log; false when it has no name or no session. */
    public boolean json2Obj(JSONObject json) {
        mBookName = json.optString(ReadStatsFile.BOOK_NAME);
        mEndFlag = json.optString(ReadStatsFile.END_FLAG, "0");
        mOpenBookTime = json.optString(ReadStatsFile.OPEN_DATE);
        mEndBookTime = json.optString(ReadStatsFile.CLOSE_DATE);
        JSONArray actions = json.optJSONArray(ReadStatsFile.READ_ACTIONS);
        if (TextUtils.isEmpty(mBookName) || actions == null || actions.length() == 0) {
            return false;
        }
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null) {
                addReadAction(action.optLong(ReadStatsFile.OPEN_DATE), action.optLong(ReadStatsFile.CLOSE_DATE));
            }
        }
        return true;
    }
}
