package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's free-form dialog: its content, place and window look come from a
 * {@link ZYDialogBuilder} ({@link #newDialog(Context)}).
 */
public class ZYDialog extends Dialog {

    private OnZYShowListener mOnZYShowListener;

    ZYDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ZYDialogBuilder newDialog(Context context) {
        return new ZYDialogBuilder(context);
    }

    void setOnZYShowListener(OnZYShowListener listener) {
        mOnZYShowListener = listener;
    }

    @Override
    public void show() {
        if (mOnZYShowListener != null) {
            mOnZYShowListener.onBeforeShow(this);
        }
        super.show();
        if (mOnZYShowListener != null) {
            mOnZYShowListener.onAfterShow(this);
        }
    }
}
