// Stands in for the native layout engine (com.torbedor.iReader.JNI): an HTML page (fee page, ad
// page) the app gives the engine to lay out; the engine reserves in it the area of the app's view
// that the page names (a fee page: 1024 the order form, 1025 / 1026 the unlock forms).
package com.torbedor.iReader.JNI.ui;

public class JNIHtmlItem {
    public final int adId;

    public JNIHtmlItem(int adId) {
        this.adId = adId;
    }
}
