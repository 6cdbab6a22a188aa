package com.torbedor.iReader.ad.window;

/**
 * A window that shows an ad of type T over an activity; ActivityCallbackRegistrar watches that
 * activity for it. Nothing in the app opens one.
 */
public class AdWindow<T> {

    /** Whether the window's ad has been shown at a chapter's end. */
    private boolean chapterEndShown;

    public boolean chapterEndShown() {
        return chapterEndShown;
    }
}
