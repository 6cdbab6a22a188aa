/*
 * Reports the result of a rename-dialog submission back into that dialog.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.UiUtil;

class AutoCreateDialogSubmitCallback implements
        ActivityBookListCreater.CreateCallback {

    final AutoCreateDialogCallback dialogCallback;

    AutoCreateDialogSubmitCallback(AutoCreateDialogCallback callback) {
        dialogCallback = callback;
    }

    @Override
    public void onError(int code, String message) {
        // Codes 31213 to 31220 are shown in the dialog's own prompt view and the dialog stays open
        // for another name; other codes become a toast.
        if (code >= 31213 && code <= 31220) {
            dialogCallback.clickListener.adapter.creater.showPrompt(
                    dialogCallback.dialogView.getPromptView(),
                    message);
        } else {
            APP.showToast(
                    message);
        }
    }

    @Override
    public void onSucess() {
        // The listener is detached before the dialog is dismissed so a late tap cannot submit
        // again. The keyboard is hidden next, then the dialog closes, all before
        // CreateSuccessRunnable finishes the activity.
        dialogCallback.dialogView.setOnSubmitListener(null);
        UiUtil.hideVirtualKeyboard(APP.getAppContext(),
                dialogCallback.dialogView.getInputView());
        dialogCallback.dialog.dismiss();
    }
}
