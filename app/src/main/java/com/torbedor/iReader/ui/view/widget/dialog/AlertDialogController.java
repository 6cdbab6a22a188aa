/*
 * Every public show method goes through show, which closes the current alert, builds a new
 * AlertDialog from the title, the message or view and the button texts, wires the cancel, dismiss
 * and key listeners, and keeps the dialog in mDialog. Presses and cancels go through notifyEvent
 * and dismisses go to the dismiss listener; both read their fields when the event happens, so new
 * listeners also serve an alert already showing. The key listener, by contrast, is read only when
 * an alert is built.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the app's alerts: a title, a message or a content view, and up to three buttons. The
 * buttons run left to right (a button array resource lists them in that order; an empty text
 * leaves a button out) and report to the {@link IDefaultFooterListener} set at the time of the
 * press: the right one 11, the left one 12, the middle one 13; a cancel (back key, touch outside)
 * reports 1. One controller shows one alert at a time: a new one replaces the old.
 */
public class AlertDialogController {

    private static final int EVENT_CANCEL = 1;
    private static final int EVENT_RIGHT = 11;
    private static final int EVENT_LEFT = 12;
    private static final int EVENT_MIDDLE = 13;

    /**
     * Receives onEvent with one of the codes above and a null second argument.
     */
    private IDefaultFooterListener mListener;
    private IDismissListener mDismissListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    /**
     * Last alert built; it is kept after dismissal, and isShowing checks its state.
     */
    private AlertDialog mDialog;

    public void setListenerResult(IDefaultFooterListener listener) {
        mListener = listener;
    }

    public void setDismissListener(IDismissListener listener) {
        mDismissListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Always cancelable by the back key and by a touch outside; a buttonsRes of 0 gives no
     * buttons.
     */
    public void showDialog(Context context, String message, String title, int buttonsRes) {
        show(context, title, message, null, buttons(context, buttonsRes), true, true);
    }

    public void showDialog(Context context, View content, String title, int buttonsRes, boolean cancelable,
                           boolean canceledOnTouchOutside) {
        show(context, title, null, content, buttons(context, buttonsRes), cancelable, canceledOnTouchOutside);
    }

    /**
     * The single flag governs both the back key and outside touches.
     */
    public void showDefaultDialog(Context context, String title, String message, int buttonsRes, boolean cancelable) {
        show(context, title, message, null, buttons(context, buttonsRes), cancelable, cancelable);
    }

    /**
     * Texts are passed as left then right, matching the order show expects.
     */
    public void showDialog(Context context, View content, String title, String left, String right, boolean cancelable) {
        show(context, title, null, content, new String[]{left, right}, cancelable, cancelable);
    }

    public void showDialog(Context context, View content, String title, String left, String right, boolean cancelable,
                           boolean canceledOnTouchOutside) {
        show(context, title, null, content, new String[]{left, right}, cancelable, canceledOnTouchOutside);
    }

    public void showDialog(Context context, String message, String title, String left, String right, boolean cancelable,
                           boolean canceledOnTouchOutside) {
        show(context, title, message, null, new String[]{left, right}, cancelable, canceledOnTouchOutside);
    }

    public void showDialog(Context context, String message, String title, String left, String middle, String right,
                           boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, title, message, null, new String[]{left, middle, right}, cancelable, canceledOnTouchOutside);
    }

    /** Like showDialog, but nothing new shows while this controller's alert is up. */
    public void showDialogSingle(Context context, View content, String title, String left, String middle, String right,
                                 boolean cancelable, boolean canceledOnTouchOutside) {
        // Unlike the other show methods, this one leaves the current alert up and shows nothing.
        if (isShowing()) {
            return;
        }
        show(context, title, null, content, new String[]{left, middle, right}, cancelable, canceledOnTouchOutside);
    }

    /**
     * The activity serves only as the context the alert is built with.
     */
    public void showPrivacyDialog(Activity activity, View content, String title, String left, String right,
                                  boolean cancelable, boolean canceledOnTouchOutside) {
        show(activity, title, null, content, new String[]{left, right}, cancelable, canceledOnTouchOutside);
    }

    private static String[] buttons(Context context, int buttonsRes) {
        // 0 means no resource and gives an empty array, so no buttons.
        return buttonsRes == 0 ? new String[0] : context.getResources().getStringArray(buttonsRes);
    }

    private void show(Context context, String title, String message, View content, String[] buttons,
                      boolean cancelable, boolean canceledOnTouchOutside) {
        // Dismissing the old alert fires its dismiss listener, so the dismiss listener also hears
        // about an alert being replaced.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (content != null) {
            // A view that already has a parent cannot be added to another (Android throws
            // IllegalStateException), so a reused content view is detached from its previous
            // alert.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            builder.setView(content);
        } else {
            // A null message leaves the alert without a message.
            builder.setMessage(message);
        }
        // one button is the right one; with two, the first is the left one; with three, the
        // middle one sits between them
        int count = buttons.length;
        // Example: {"No","Yes"} makes Yes the positive button (11) and No the negative (12);
        // {"A","B","C"} makes C right, A left and B the neutral button (13).
        if (count > 0) {
            setButton(builder, buttons[count - 1], EVENT_RIGHT);
        }
        if (count > 1) {
            setButton(builder, buttons[0], EVENT_LEFT);
        }
        if (count > 2) {
            setButton(builder, buttons[1], EVENT_MIDDLE);
        }
        // A cancel reports 1 and then also dismisses the alert, so the dismiss listener runs after
        // it.
        builder.setOnCancelListener(dialog -> notifyEvent(EVENT_CANCEL));
        builder.setOnDismissListener(dialog -> {
            if (mDismissListener != null) {
                mDismissListener.onDismiss(dialog, null);
            }
        });
        // Read only here, so a key listener set later applies from the next alert on.
        if (mOnKeyListener != null) {
            builder.setOnKeyListener(mOnKeyListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        // Outside touches cancel only when the back key may too: cancelable false with outside
        // true allows neither.
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        // Stored before show so that isShowing and dismiss act on this alert.
        mDialog = dialog;
        dialog.show();
    }

    private void setButton(AlertDialog.Builder builder, String text, int event) {
        // A null or empty text leaves that button out, and its code is never reported.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        DialogInterface.OnClickListener click = (dialog, which) -> notifyEvent(event);
        // Right is the positive button, left the negative, and middle the neutral.
        if (event == EVENT_RIGHT) {
            builder.setPositiveButton(text, click);
        } else if (event == EVENT_LEFT) {
            builder.setNegativeButton(text, click);
        } else {
            builder.setNeutralButton(text, click);
        }
    }

    private void notifyEvent(int event) {
        if (mListener != null) {
            // The second argument is always null here.
            mListener.onEvent(event, null);
        }
    }
}
