package com.dj.qinxian.fee;

import org.json.JSONObject;

import java.util.ArrayList;

/** What an order came to, handed to the order's callback and ClubFeeHelper's listeners. */
public class FeeResult {
    public int bookId;
    public int albumId;
    public ArrayList<Integer> chapterIds;
    public Exception exception;
    public String feeUrl;
    public String orderUrl;
    public String feeInfo;
    public boolean paying;
    public boolean pending;
    public boolean downloading;
    public int payType;
    public int sourceType;
    /** The play right of a paid or free chapter the order's answer carries: its token, address and state. */
    public String token;
    public String tokenType;
    public String vipCode;
    public String mediaUrl;
    public int quality;
    public int status;
    public boolean idle;
    public int errorCode;

    /** The first chapter of the order, 0 when it has none. */
    public int getChapterId() {
        return chapterIds == null || chapterIds.isEmpty() ? 0 : chapterIds.get(0);
    }

    /** The play right in an order's answer body, null when the answer grants none. */
    static FeeResult fromAnswer(JSONObject body) {
        if (!body.has("token")) {
            return null;
        }
        FeeResult answer = new FeeResult();
        answer.token = body.optString("token");
        answer.tokenType = body.optString("type");
        answer.vipCode = body.optString("vipCode");
        answer.mediaUrl = body.optString("mediaUrl", null);
        answer.quality = body.optInt("quality");
        answer.status = body.optInt("status");
        return answer;
    }

    /** Takes the play right of the order's answer, if it had one. */
    void takeAnswer(FeeResult answer) {
        if (answer != null) {
            token = answer.token;
            tokenType = answer.tokenType;
            vipCode = answer.vipCode;
            mediaUrl = answer.mediaUrl;
            quality = answer.quality;
            status = answer.status;
        }
    }
}
