package com.dj.qinxian.floatwindow;

/** The listening bubble shows while a book is read aloud (FloatWindowRely). */
public class FloatWindowManager {

    public static boolean isFloatWindowShown() {
        return FloatWindowRely.isSpeaking();
    }
}
