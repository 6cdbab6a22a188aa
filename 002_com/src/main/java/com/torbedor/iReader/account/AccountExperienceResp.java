/*
 * Loads reading statistics from a JSON file on disk into public fields and two lists. init reads
 * the whole file at ReadStatsFile.pendingDatePath as UTF-8 and takes the "res" object. It copies
 * that object's string fields and turns its bookTypeStat and timeline arrays into new
 * ExperienceRespBookType and ExperienceRespTimeLine lists. Callers read the fields after init
 * returns. The fields stay unset when the file is missing or empty, and parsing failures are
 * swallowed.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountExperienceResp implements Serializable {
    private static final long serialVersionUID = 6967006992395585860L;

    public String mUserName;
    public String mReadNum;
    public String mReadCompleteName;
    public String mDayNum;
    public String mSecondNum;

    public String mBeatRate;
    public String mFirstReadTime;

    public ArrayList<ExperienceRespBookType> mBookTypes;

    public ArrayList<ExperienceRespTimeLine> mTimeLines;

    /**
     * Synchronized, so concurrent callers fill the fields one at a time. Any exception, such as a
     * missing "res" key, a missing array or a non-object array element, ends the method silently
     * and keeps whatever fields were already assigned.
     */
    public synchronized void init() {
        File dataFile = new File(ReadStatsFile.pendingDatePath);
        // A missing or zero-length file returns before any field is touched, so earlier values
        // survive.
        if (!dataFile.exists() || dataFile.length() <= 0) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(dataFile);
            byte[] b = new byte[1024];
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            int length = 0;

            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((length = in.read(b, 0, 1024)) > 0) {
                bs.write(b, 0, length);
            }
            String data = null;
            if (bs.size() > 0) {
                data = new String(bs.toByteArray(), "UTF-8");
            }

            in.close();
            if (TextUtils.isEmpty(data)) {
                return;
            }
            JSONObject jSONObjectRoot = new JSONObject(data);
            JSONObject jSONObjectRes = jSONObjectRoot.getJSONObject("res");
            this.mUserName = jSONObjectRes.optString("userName", "");
            this.mReadNum = jSONObjectRes.optString("readNum", "");
            // The field mReadCompleteName takes its value from the readCompleteNum key.
            this.mReadCompleteName = jSONObjectRes.optString("readCompleteNum", "");
            this.mDayNum = jSONObjectRes.optString("dayNum", "");
            this.mSecondNum = jSONObjectRes.optString("secondNum", "");
            this.mBeatRate = jSONObjectRes.optString("beatRate", "");
            this.mFirstReadTime = jSONObjectRes.optString("firstReadTime", "");

            JSONArray jsonObjectBookTypeStat = jSONObjectRes.getJSONArray("bookTypeStat");
            int bookTypeLength = jsonObjectBookTypeStat == null ? 0 : jsonObjectBookTypeStat.length();
            this.mBookTypes = new ArrayList<ExperienceRespBookType>();
            for (int i = 0; i < bookTypeLength; i++) {
                JSONObject tempBookType = (JSONObject) jsonObjectBookTypeStat.get(i);
                // Missing keys default to an empty typeName and a count of "0"; e.g.
                // {"typeName":"x"} becomes an entry with name x and count "0".
                ExperienceRespBookType obj = new ExperienceRespBookType(tempBookType.optString("typeName", ""),
                        tempBookType.optString("count", "0"));
                this.mBookTypes.add(obj);
            }

            JSONArray jsonObjectTimeLine = jSONObjectRes.getJSONArray("timeline");
            int timeLineLength = jsonObjectTimeLine == null ? 0 : jsonObjectTimeLine.length();
            // Each successful init builds new lists rather than appending to the earlier ones.
            this.mTimeLines = new ArrayList<ExperienceRespTimeLine>();
            for (int i = 0; i < timeLineLength; i++) {
                JSONObject tempTimeLine = (JSONObject) jsonObjectTimeLine.get(i);
                ExperienceRespTimeLine obj = new ExperienceRespTimeLine(tempTimeLine.optString("hours", ""),
                        tempTimeLine.optString("count", "0"));
                this.mTimeLines.add(obj);
            }

        } catch (Exception e) {
            return;
        }

    }

}
