package com.torbedor.iReader.ad.window;

/**
 * A floating ad window's display report, handed with its listener to WindowStateHelper.
 */
public class DisplayReport {

    /** Listens to a floating ad window's state. */
    public interface AdWindowListener {
    }
}
