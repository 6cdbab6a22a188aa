package com.torbedor.iReader.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * The reading screen's guides: a dimmed layer over the page (or the window) that shows once per
 * guide key; a tap on it closes it, marks the guide seen and tells the callback. The guide's type
 * is the number its key ends with (guideOld19: 19).
 */
public class GuideHelper {

    /** Hears a guide closed. */
    public interface GuideCallback {
        void onGuideFinished(String key);
    }

    /** Non-zero while a guide shows (its type); the shelf's popups wait meanwhile. */
    public static int GuideCallback;

    private FrameLayout layer;
    private String key;
    private int type;
    private GuideCallback callback;

    public void setCallback(GuideCallback callback) {
        this.callback = callback;
    }

    public void showGuide(Activity activity, String key) {
        ViewGroup root = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        showGuide(activity, root, key);
    }

    public void showGuide(Activity activity, ViewGroup parent, String key) {
        show(activity, parent, key);
    }

    /** Shows the guide over the parent unless it was seen or another one shows. */
    public void show(Activity activity, ViewGroup parent, String key) {
        if (activity == null || parent == null || key == null || isShowing() || SPHelperTemp.getInstance().getBoolean(key, false)) {
            return;
        }
        this.key = key;
        this.type = typeOf(key);
        layer = new FrameLayout(activity);
        layer.setBackgroundColor(0xB3000000);
        TextView hint = new TextView(activity);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        hint.setText("\u70b9\u51fb\u5c4f\u5e55\u4e2d\u95f4\u547c\u51fa\u83dc\u5355\uff0c\u70b9\u51fb\u4e24\u4fa7\u7ffb\u9875");
        layer.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layer.setOnClickListener(v -> dismiss());
        parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GuideCallback = type == 0 ? -1 : type;
    }

    static int typeOf(String key) {
        int i = key.length();
        while (i > 0 && Character.isDigit(key.charAt(i - 1))) {
            i--;
        }
        try {
            return i < key.length() ? Integer.parseInt(key.substring(i)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    /** The back key only closes the guide while it shows. */
    public boolean isBackLocked() {
        return isShowing();
    }

    /** The type of the guide showing (0 none). */
    public int getGuideType() {
        return isShowing() ? type : 0;
    }

    public int getGuideId() {
        return getGuideType();
    }

    public int getShowingGuideType() {
        return getGuideType();
    }

    /** Closes the guide, marks it seen and tells the callback. */
    public void dismiss() {
        if (layer == null) {
            return;
        }
        if (layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
        GuideCallback = 0;
        SPHelperTemp.getInstance().setBoolean(key, true);
        if (callback != null) {
            callback.onGuideFinished(key);
        }
    }

    public void hideGuide() {
        dismiss();
    }

    public void dismissGuide() {
        dismiss();
    }
}
