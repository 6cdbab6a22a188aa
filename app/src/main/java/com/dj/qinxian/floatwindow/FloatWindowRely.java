package com.dj.qinxian.floatwindow;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;

/**
 * The state the listening bubble (the floating window of read-aloud) follows: whether a book is
 * being read aloud, and which.
 */
public class FloatWindowRely {

    private static boolean sSpeaking;
    private static String sBookId;

    /** speaking: read-aloud of the book goes on (or stopped); a stop for the book read aloud ends its read-aloud. */
    public static synchronized void updateSpeakState(boolean speaking, String bookId) {
        sSpeaking = speaking;
        sBookId = speaking ? bookId : null;
        if (!speaking && TtsPlayerHelper.isActive() && TtsPlayerHelper.isSameBook(null, bookId)) {
            TtsPlayerHelper.stopPlaying(BID.TTSStopBy.menu);
        }
    }

    public static synchronized boolean isSpeaking() {
        return sSpeaking;
    }
}
