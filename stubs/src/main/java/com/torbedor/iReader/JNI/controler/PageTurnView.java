// Stands in for the native layout engine (com.torbedor.iReader.JNI): the layer of the engine's view
// that holds the PageViews while a page turns.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.widget.FrameLayout;

public class PageTurnView extends FrameLayout {
    public PageTurnView(Context context) {
        super(context);
    }
}
