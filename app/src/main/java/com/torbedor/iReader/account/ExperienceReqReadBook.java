package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One book of the reading-experience log (a line of ExperienceLogStore's file, an item of its
 * upload): the book and its reading sessions, each its open and close time (ms).
 */
public class ExperienceReqReadBook {
    public String mBookName;
    public String mBookId;
    public String mAuthorName;
    public String mFileType;
    /** "1" once the book was read to its end. */
    public String mEndFlag = "0";
    public ArrayList<long[]> mActions = new ArrayList<>();

    public ExperienceReqReadBook() {
    }

    public ExperienceReqReadBook(String bookName, String bookId, String authorName, String orgPath) {
        mBookName = bookName;
        mBookId = bookId;
        mAuthorName = authorName;
        mFileType = FILE.getExt(orgPath);
    }

    public void addReadAction(long beginTime, long endTime) {
        mActions.add(new long[]{beginTime, endTime});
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
                actions.put(new JSONObject().put(ReadStatConstants.openDateKey, action[0])
                        .put(ReadStatConstants.closeDateKey, action[1]));
            }
            return new JSONObject().put(ReadStatConstants.bookNameKey, mBookName)
                    .put(ReadStatConstants.bookIdKey, mBookId == null ? "" : mBookId)
                    .put(ReadStatConstants.fileTypeKey, mFileType == null ? "" : mFileType)
                    .put(ReadStatConstants.endFlagKey, mEndFlag)
                    .put(ReadStatConstants.readActionsKey, actions);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads a line of the log; false when it has no name or no session. */
    public boolean json2Obj(JSONObject json) {
        mBookName = json.optString(ReadStatConstants.bookNameKey);
        mBookId = json.optString(ReadStatConstants.bookIdKey);
        mFileType = json.optString(ReadStatConstants.fileTypeKey);
        mEndFlag = json.optString(ReadStatConstants.endFlagKey, "0");
        JSONArray actions = json.optJSONArray(ReadStatConstants.readActionsKey);
        if (TextUtils.isEmpty(mBookName) || actions == null || actions.length() == 0) {
            return false;
        }
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action != null) {
                addReadAction(action.optLong(ReadStatConstants.openDateKey), action.optLong(ReadStatConstants.closeDateKey));
            }
        }
        return true;
    }
}
