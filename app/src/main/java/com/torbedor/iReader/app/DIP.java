package com.torbedor.iReader.app;

/**
 * Lengths in dp converted to pixels for this device's density.
 */
public class DIP {
    public static final int DIP6 = Math.round(6 * APP.getResources().getDisplayMetrics().density);
}
