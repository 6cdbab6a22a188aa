/*
 * Static entry points for an ad window's show, hide, resize, attach and detach events. Each one
 * takes the window listener and its DisplayReport, and resize also receives an integer state.
 */
package com.torbedor.iReader.ad.window;

public final class WindowStateHelper {

    public static void show(DisplayReport.AdWindowListener listener, DisplayReport displayReport) {
    }

    public static void hide(DisplayReport.AdWindowListener listener, DisplayReport displayReport) {
    }

    public static void resize(DisplayReport.AdWindowListener listener, DisplayReport displayReport, int state) {
    }

    public static void attach(DisplayReport.AdWindowListener listener, DisplayReport displayReport) {
    }

    public static void detach(DisplayReport.AdWindowListener listener, DisplayReport displayReport) {
    }
}
