package com.dj.guaman.util;

import android.widget.Toast;

/**
 * Shows toasts the app built itself (a custom view).
 */
public class ToastUtils {

    public static void show(Toast toast) {
        toast.show();
    }
}
