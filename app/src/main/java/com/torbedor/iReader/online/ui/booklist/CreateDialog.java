/*
 * Builds, in code, a vertical white panel for a dialog: a title, a one-line name field prefilled
 * with folderName, a hidden red tip line and a confirm text. The caller places getContentView in
 * its own dialog, sets a Callback, and may fill and show the tip view itself. Confirming neither
 * closes nor clears anything here.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;

/**
 * The content of the dialog that asks a book list's name: the field (the folder's name in it),
 * a line for the server's objection, and the confirm button, which hands the name typed on.
 */
public class CreateDialog {
    /**
     * Receives the typed name, trimmed and never empty.
     */
    public interface Callback {
        void onConfirm(String name);
    }

    private final LinearLayout mContentView;
    private final EditText mInputView;
    private final TextView mTipView;
    /**
     * Stays null until setCallback; a confirm before then is dropped.
     */
    private Callback mCallback;

    /** title and hint may be null: the new-list title and the name hint then. */
    public CreateDialog(Context context, CharSequence title, CharSequence hint, String folderName) {
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setBackgroundColor(0xFFFFFFFF);
        // Paddings here are raw pixels, not density-scaled.
        mContentView.setPadding(32, 32, 32, 32);
        TextView titleView = new TextView(context);
        titleView.setText(title != null ? title : APP.getString(R.string.book_list_add_to_book_list_dialog__create_new));
        titleView.setTextColor(0xFF222222);
        mContentView.addView(titleView);
        mInputView = new EditText(context);
        mInputView.setSingleLine();
        mInputView.setHint(hint != null ? hint : APP.getString(R.string.book_list_create_name_hint));
        mInputView.setText(folderName);
        mContentView.addView(mInputView);
        mTipView = new TextView(context);
        mTipView.setTextColor(0xFFE8554D);
        // Hidden until the caller fills it, and GONE so it takes no room.
        mTipView.setVisibility(View.GONE);
        mContentView.addView(mTipView);
        TextView confirm = new TextView(context);
        confirm.setText(R.string.book_list_create_confirm);
        confirm.setTextColor(0xFFE8554D);
        confirm.setPadding(0, 24, 0, 0);
        confirm.setOnClickListener(v -> {
            // Trims first, so a name of only spaces counts as empty: it gets the toast and the
            // callback is never reached.
            String name = mInputView.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                APP.showToast(R.string.book_list_general__input_null);
            } else if (mCallback != null) {
                mCallback.onConfirm(name);
            }
        });
        mContentView.addView(confirm);
    }

    public View getContentView() {
        return mContentView;
    }

    public EditText getInputView() {
        return mInputView;
    }

    public TextView getTipView() {
        return mTipView;
    }

    /**
     * May be called after construction: the click reads mCallback at tap time, so the latest
     * callback wins.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
