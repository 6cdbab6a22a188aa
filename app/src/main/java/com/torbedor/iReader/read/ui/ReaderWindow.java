package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small dialog of the reading screen: lines of text and up to two buttons (left, right); the
 * DialogListener hears the buttons and the dismissal. The reader's other prompts build on it.
 */
public class ReaderWindow extends Dialog {

    public interface DialogListener {
        void onDismiss();

        void onLeftClick();

        void onRightClick();
    }

    protected final LinearLayout column;

    public ReaderWindow(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(48, 48, 48, 48);
        setContentView(column);
    }

    /** Adds a line (none for empty text). */
    protected TextView addLine(CharSequence text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setPadding(0, 12, 0, 12);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        column.addView(view);
        return view;
    }

    protected TextView addButton(CharSequence text, View.OnClickListener listener) {
        TextView view = addLine(text);
        view.setOnClickListener(listener);
        return view;
    }
}
