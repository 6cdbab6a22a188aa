/*
 * Builds an alert's content as a vertical column created on the application context: the message
 * at 16sp, then the note at 13sp only when the note is not null or empty.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;

/** The plain content of an alert: its message, and a smaller note under it when one is given. */
public class DefaultView {

    public static LinearLayout getDefaultContent(CharSequence message, CharSequence note) {
        LinearLayout layout = new LinearLayout(IreaderApplication.getInstance());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp in pixels for this screen, truncated to an int; at density 2.0 that is 40px on
        // three sides and 20px at the bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                layout.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding / 2);
        layout.addView(text(layout, message, 16));
        if (!TextUtils.isEmpty(note)) {
            layout.addView(text(layout, note, 13));
        }
        return layout;
    }

    private static TextView text(LinearLayout layout, CharSequence text, int sizeSp) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }
}
