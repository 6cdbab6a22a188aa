package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Looper;

import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

/**
 * Helpers of the read-aloud screens.
 */
public class TtsUtils {

    /** The book being read aloud; null when nothing is. */
    private static volatile TTSSaveBean sSaveBean;

    public static TTSSaveBean getTTSSaveBean() {
        return sSaveBean;
    }

    public static void setTTSSaveBean(TTSSaveBean bean) {
        sSaveBean = bean;
    }

    /** What to keep of a book to read it aloud from the position. */
    public static TTSSaveBean createSaveBean(int bookId, String bookPath, String position, int chapIndex,
                                             String chapName, boolean isVoice, String coverPath) {
        return new TTSSaveBean(bookId, bookPath, position, chapIndex, chapName, isVoice, coverPath);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
