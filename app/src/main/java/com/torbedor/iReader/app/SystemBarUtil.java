package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.app.ui.SystemBarTintManager;

/**
 * The system bars of the reader's immersive screens: the navigation bar hidden and shown, the
 * status bar's tint, and dialogs that show over a hidden navigation bar without bringing it back.
 */
public class SystemBarUtil {
    private static final int HIDE_NAVIGATION_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    public static void closeNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION_FLAGS);
    }

    public static void openNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~HIDE_NAVIGATION_FLAGS);
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /**
     * After the day or night mode changed: the navigation bar takes the colour of the layout that
     * lies over it, its day or its night colour.
     */
    public static void adjustNavigationBarColorForDayOrNightMode(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && view.getBackground() instanceof ColorDrawable) {
            setNavigationBarColor(((Activity) context).getWindow(), ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    /** A tint manager for the activity's status bar, its tint on or off. */
    public static SystemBarTintManager getSystemBar(Activity activity, boolean enabled) {
        SystemBarTintManager manager = new SystemBarTintManager(activity);
        manager.setStatusBarTintEnabled(enabled);
        return manager;
    }

    public static void setSystemBarEnabled(SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    /** Leaves full screen: the status bar shows again. */
    public static void setSystemBarNoFull(Activity activity) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Before a dialog shows: its window takes no focus, so showing it does not bring back the
     * navigation bar.
     */
    public static void dialogWindowFocusNotAle(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /** Once the dialog shows: its window hides the navigation bar as the screen under it does. */
    public static void dialogWindowHideNavigationBar(Window window) {
        if (window != null) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION_FLAGS);
        }
    }

    /** Then the dialog takes focus again, so that it hears keys and touches. */
    public static void dialogWindowClearFocusNotAle(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
