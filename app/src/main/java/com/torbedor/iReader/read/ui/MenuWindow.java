package com.torbedor.iReader.read.ui;

import android.app.Dialog;

/** The dialogs the reading screen shows over the page hand their closing back through this listener. */
public class MenuWindow {

    public interface MenuWindowListener {
        void closeDialog(Dialog dialog);

        void onDismiss();

        void onPrivilegeClick();

        /** The dialog is done: shown is whether it was shown, resume whether auto-scroll goes on. */
        void resumeAfterDialog(boolean shown, boolean resume, Dialog dialog);
    }
}
