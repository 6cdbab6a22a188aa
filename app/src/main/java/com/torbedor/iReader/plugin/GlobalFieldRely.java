package com.torbedor.iReader.plugin;

/**
 * App-wide flags of the dialogs that must not overlap.
 */
public class GlobalFieldRely {
    /** A global (ad module or task) dialog is showing. */
    public static boolean isShowingGlobalDialog;
    /** The bookshelf guide is showing. */
    public static boolean isShowShelfGuide;
    /** The bookshelf sync dialog is showing. */
    public static boolean isShowShelfSync;

    public static boolean isShowingDialogOnBookshelf() {
        return isShowShelfGuide || isShowShelfSync;
    }
}
