package com.torbedor.iReader.ui.view.widget;

import com.torbedor.iReader.app.APP;

/** A short message on screen. */
public class ToastUtil {

    public static void show(String message) {
        APP.showToast(message);
    }
}
