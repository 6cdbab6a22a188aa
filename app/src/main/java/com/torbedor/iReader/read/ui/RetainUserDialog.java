/*
 * Builds a ReaderWindow with one text line taken from the bean's showLocation and two buttons.
 * Each button first tells the listener, passing this dialog, and then dismisses. That dismissal in
 * turn reaches the listener's onDismiss, so a button tap yields two callbacks in that order.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.read.ui.bean.RetainUserBean;

/** The reward offered to keep a reader (RetainUsersManager): its text; "take it" or close, each closing it. */
public class RetainUserDialog extends ReaderWindow {

    public interface OnRetainDialogListener {
        void onCloseClick(RetainUserDialog dialog);

        void onDismiss();

        void onReceiveClick(RetainUserDialog dialog);
    }

    private final RetainUserBean bean;
    private OnRetainDialogListener listener;
    private int scene;

    public RetainUserDialog(Activity activity, RetainUserBean bean) {
        super(activity);
        this.bean = bean;
        // With a null bean or a null showLocation the line is still added but hidden, since
        // addLine hides empty text.
        addLine(bean == null ? null : bean.showLocation);
        addButton("\u9886\u53d6", v -> {
            if (listener != null) {
                listener.onReceiveClick(this);
            }
            dismiss();
        });
        addButton("\u5173\u95ed", v -> {
            if (listener != null) {
                listener.onCloseClick(this);
            }
            dismiss();
        });
        // Runs on every dismissal, whether from a button or otherwise, so onDismiss is heard
        // however the dialog closes.
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    public RetainUserBean getRetainUserBean() {
        return bean;
    }

    /**
     * The lambdas read this field when they run, so a listener set after construction still hears
     * every click.
     */
    public void setListener(OnRetainDialogListener listener) {
        this.listener = listener;
    }

    /** Where it shows (see RetainUsersManager.getSceneName). */
    public void setScene(int scene) {
        this.scene = scene;
    }

    /**
     * Paints only the content column, not the dialog's window.
     */
    public void setDialogBackground(Drawable background) {
        column.setBackground(background);
    }
}
