package com.torbedor.iReader.tools;

/**
 * Screens of odd shape (a notch or a cut-out): whether this is one, and the padding the reader
 * keeps clear of it. The cut-out is known only to a window, and none reports one to this class,
 * so the screen counts as a plain rectangle and the padding is 0.
 */
public class DiffShapeScreenUtil {

    public static boolean mIsDiffScreen = false;
    /** The cut-out's depth: the padding kept at the edge where it stands. */
    public static int mDefaultPadding = 0;
    /** The info bar's side padding on such a screen. */
    public static int mInforBarLRPadding = 0;

    /** The padding left, top, right, bottom that keeps content clear of the cut-out. */
    public static int[] getPaddingArray() {
        int padding = mIsDiffScreen ? mDefaultPadding : 0;
        return new int[]{padding, padding, padding, 0};
    }

    public static boolean isNeedTopPadding() {
        return mIsDiffScreen;
    }
}
