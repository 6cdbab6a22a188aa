package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row of the font window that shows the screen direction to switch to and the page-turn effect
 * in use.
 */
public class WindowReadType extends LinearLayout {
    private final TextView screenText;
    private final TextView effectText;

    public WindowReadType(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        screenText = new TextView(context);
        screenText.setTextColor(WindowBase.TEXT_COLOR);
        effectText = new TextView(context);
        effectText.setTextColor(WindowBase.TEXT_COLOR);
        addView(screenText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(effectText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** The direction the screen button switches to: its icon and text. */
    public void setAdjustScreenStatus(boolean portrait, int iconRes, String text) {
        screenText.setText(text);
        screenText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setPageItemSelector(int effectMode) {
        String[] names = {"\u65e0\u7ffb\u9875\u6548\u679c", "\u4eff\u771f\u7ffb\u9875", "\u8986\u76d6\u7ffb\u9875", "\u4e0a\u4e0b\u7ffb\u9875"};
        effectText.setText(effectMode >= 0 && effectMode < names.length ? names[effectMode] : "");
    }
}
