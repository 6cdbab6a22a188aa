package com.dj.qinxian.floatwindow;

/**
 * The state the listening bubble (the floating window of read-aloud) follows: whether a book is
 * being read aloud, and which.
 */
public class FloatWindowRely {

    private static boolean sSpeaking;
    private static String sBookId;

    /** speaking: read-aloud of the book goes on (or stopped). */
    public static synchronized void updateSpeakState(boolean speaking, String bookId) {
        sSpeaking = speaking;
        sBookId = speaking ? bookId : null;
    }

    public static synchronized boolean isSpeaking() {
        return sSpeaking;
    }
}
