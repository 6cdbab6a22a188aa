package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The windows open over a screen, each under an id (900000000 the reading menu, 900000001 the
 * setting panels, 900000002 the tips ...). Showing a window under an id replaces the one there;
 * the back key closes the last one opened.
 */
public class WindowControl {
    /** The id of the reading menu. */
    public static final int ID_MENU = 900000000;

    private final Activity activity;
    private final LinkedHashMap<Integer, AbsWindow> windows = new LinkedHashMap<>();

    public WindowControl(Activity activity) {
        this.activity = activity;
    }

    private ViewGroup root() {
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public void show(int id, AbsWindow window) {
        ViewGroup root = root();
        if (window == null || root == null) {
            return;
        }
        dismissWithoutAnimation(id);
        window.setId(id);
        window.mControl = this;
        window.build(id);
        root.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        windows.put(id, window);
        if (window.mAnimationEnabled) {
            window.onEnterAnimation();
        }
        if (window.mListenerWindowStatus != null) {
            window.mListenerWindowStatus.onOpened(id);
        }
    }

    public void dissmiss(int id) {
        remove(id, true);
    }

    public void dismissWithoutAnimation(int id) {
        remove(id, false);
    }

    private void remove(int id, boolean animated) {
        AbsWindow window = windows.remove(id);
        if (window == null) {
            return;
        }
        if (animated && window.mAnimationEnabled) {
            window.onCloseAnimation();
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        if (window.mListenerWindowStatus != null) {
            window.mListenerWindowStatus.onClosed(id);
        }
    }

    public AbsWindow getWindow(int id) {
        return windows.get(id);
    }

    public boolean isShowing(int id) {
        return windows.containsKey(id);
    }

    public boolean hasShowWindow() {
        return !windows.isEmpty();
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    /** The menu opens only over the bare page. */
    public boolean canOpenMenu() {
        return windows.isEmpty();
    }

    public boolean canCloseMenu() {
        return isShowing(ID_MENU);
    }

    public AbsWindow getMenuWindows() {
        return getWindow(ID_MENU);
    }

    /** The back key closes the window opened last: true when one was closed. */
    public boolean dispathKey(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || windows.isEmpty()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dissmiss(new ArrayList<>(windows.keySet()).get(windows.size() - 1));
        }
        return true;
    }

    public void clear() {
        for (Integer id : new ArrayList<>(windows.keySet())) {
            remove(id, false);
        }
    }

    /** The windows are laid out again for the new window size. */
    public void resetByMultiWindow(boolean inMultiWindow) {
        for (AbsWindow window : windows.values()) {
            window.requestLayout();
        }
    }

    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        resetByMultiWindow(inMultiWindow);
    }
}
