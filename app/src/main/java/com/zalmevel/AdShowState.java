package com.zalmevel;

/**
 * Whether a dialog covers the reading page: the dialog hooks set it when one shows there (and hold
 * the page's mid-draw ad back) and clear it when it is dismissed.
 */
public class AdShowState {
    public static boolean dialogShowingInReading;
}
