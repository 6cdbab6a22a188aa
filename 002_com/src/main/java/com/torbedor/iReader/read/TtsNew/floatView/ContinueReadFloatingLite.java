/*
 * Floating continue-reading view that calls initLayout(false), becomes visible at construction,
 * and makes refreshView do nothing.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.view.View;

public class ContinueReadFloatingLite extends ContinueReadFloatingView{
    public ContinueReadFloatingLite(Context context) {
        super(context);
        initLayout(false);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshView() {
        //do nothing
    }

}
