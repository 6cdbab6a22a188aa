/*
 * Shows at most one waiting dialog at a time: a spinner beside a message on white, which a touch
 * outside does not close.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/** A small waiting dialog: a spinner and a message; the back key cancels it. */
public class ProgressDialogHelper {

    private final Activity mActivity;
    private ZYDialog mDialog;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void showDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        // Any dialog shown earlier is closed first, so it is not left open without a reference.
        dismissDialog();
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                mActivity.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.addView(new ProgressBar(mActivity));
        TextView text = new TextView(mActivity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        mDialog = ZYDialog.newDialog(mActivity).setCanceledOnTouchOutside(false).setContent(layout).create();
        // The listener runs when the back key cancels the dialog; dismissDialog dismisses without
        // cancelling, so it does not call it.
        mDialog.setOnCancelListener(cancelListener);
        mDialog.show();
    }

    public void dismissDialog() {
        // Dismissed only while still showing; the field is cleared either way, so a repeat call
        // does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
