package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/** Told when an alert of an {@link AlertDialogController} has gone, whatever closed it. */
public interface IDismissListener {
    void onDismiss(DialogInterface dialog, Object data);
}
