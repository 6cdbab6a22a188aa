package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;

/** A menu bar window: its entries can carry a red dot, and it shows the eye-protection state. */
public class WindowMenu_Bar extends WindowBase {

    /** An entry of the bar appeared: the listener shows or hides its red dot (the view given). */
    public interface IRedPointListener {
        void onViewShow(int id, View subItem);
    }

    public WindowMenu_Bar(Context context) {
        super(context);
    }

    /** Eye protection was switched: the bar shows the new state. */
    public void refreshEyeProtectImage() {
        updateEyeStatus();
    }

    public void updateEyeStatus() {
    }
}
