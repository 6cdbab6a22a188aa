package com.torbedor.iReader.voice.util;

import com.torbedor.iReader.DB.SPHelperCommon;

/** What was listened to last: the audiobook's id, and whether listening is read-aloud or an audiobook. */
public class AudioRecoverUtils {
    private static final String KEY_LAST_BOOK = "sp_ting_last_book_id";
    /** 1: read-aloud (TTS), 2: an audiobook. */
    private static int curType;

    public static int getLastTingBookId() {
        return SPHelperCommon.getInstance().getInt(KEY_LAST_BOOK, -1);
    }

    public static void setLastTingBookId(int bookId) {
        SPHelperCommon.getInstance().setInt(KEY_LAST_BOOK, bookId);
    }

    public static void setCurType(int type) {
        curType = type;
    }

    public static String getCurSoundTypeStr() {
        return curType == 2 ? "ting" : "tts";
    }
}
