package com.torbedor.iReader.globalDialog;

/**
 * Whether one of the app-wide dialogs (shown over any screen) is up; the shelf's popups wait
 * while it is.
 */
public class GlobalDialogManager {
    public static boolean isShowing;
}
