package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The brightness panel with an eye-protection button whose click and long click the reading
 * screen handles (toggle, and the eye-protection settings).
 */
public class WindowReadBright extends WindowReadBrightNew {
    private View.OnClickListener eyeClickListener;
    private View.OnLongClickListener eyeLongClickListener;
    private TextView eyeButton;

    public WindowReadBright(Context context) {
        super(context);
    }

    public void init(int max, int min, int value, int step, boolean auto) {
        init(max, min, value, step, auto, false);
    }

    @Override
    public void build(int id) {
        super.build(id);
        ((View) eyeBox.getParent()).setVisibility(GONE);
        LinearLayout row = addRow();
        eyeButton = addButton(row, "\u62a4\u773c\u6a21\u5f0f", "PROTECT_EYES", eyeClickListener);
        eyeButton.setOnLongClickListener(eyeLongClickListener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        eyeClickListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        eyeLongClickListener = listener;
    }

    /** The eye-protection button's icon and text colour (#rrggbb or #aarrggbb). */
    public void setEyeProctectBg(int iconRes, String color) {
        if (eyeButton != null) {
            eyeButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            eyeButton.setTextColor(Color.parseColor(color));
        }
    }
}
