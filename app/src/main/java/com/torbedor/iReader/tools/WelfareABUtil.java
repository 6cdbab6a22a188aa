package com.torbedor.iReader.tools;

/**
 * Where a new user starts: the welfare (earn-money) tab, or the shelf with the book an ad brought
 * them for. Neither the experiment nor the ad's book reaches this app, so both are off.
 */
public class WelfareABUtil {

    public static final WelfareABUtil INSTANCE = new WelfareABUtil();

    private WelfareABUtil() {
    }

    /** Whether a new user goes to the welfare tab first. */
    public static boolean goTab() {
        return false;
    }

    /** Whether the user came through an ad for a book. */
    public boolean getHasToufangBook() {
        return false;
    }
}
