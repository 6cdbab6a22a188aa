package com.torbedor.iReader.app.ui;

import android.content.res.Resources;
import android.os.Build;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/** The app's menus, and the sizes and texts the menus are laid out with. */
public class IMenu {

    /** The height the reader's top menu keeps free for the status bar. */
    public static int MENU_HEAD_HEI = statusBarHeight();

    private static int statusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    /** The reader's bottom menu: catalogue, progress, brightness, the settings panel, day/night. */
    public static ArrayList<MenuItem> initReadMenu() {
        ArrayList<MenuItem> menus = new ArrayList<>();
        menus.add(new MenuItem("\u76ee\u5f55", 0, 5));
        menus.add(new MenuItem("\u8fdb\u5ea6", 0, 6));
        menus.add(new MenuItem("\u4eae\u5ea6", 0, 3));
        menus.add(new MenuItem("\u8bbe\u7f6e", 0, 1));
        menus.add(new MenuItem("\u591c\u95f4", 0, 14));
        return menus;
    }

    /** The long-press menu of a message: delete. */
    public static ArrayList<MenuItem> initMessageMenu() {
        ArrayList<MenuItem> menus = new ArrayList<>();
        menus.add(new MenuItem("\u5220\u9664", 0, 3));
        return menus;
    }

    /** The text with the count put in its place holder. */
    public static String file2ShelfHTML(String format, int count) {
        return String.format(format, count);
    }

    /**
     * What a raw (screen) y lies below the window's top: the status bar height, unless the window
     * draws under a transparent status bar (see {@link ActivityBase#isTransparentStatusBarAble()}).
     */
    public static int getDetaStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0 : statusBarHeight();
    }
}
