/*
 * Delivers a create error on the main thread.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

class CreateErrorRunnable implements Runnable {
    final CreateBookListCallback bookListCallback;
    final int code;
    final String message;

    CreateErrorRunnable(CreateBookListCallback bookListCallback, int code, String message) {
        this.bookListCallback = bookListCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // Code 0 with a message equal to the network-error text is only shown as a toast and never
        // reaches the callback, so inline prompts and row marks are not filled with it.
        if (code == 0 && APP.getString(R.string.tip_net_error).equals(message)) {
            APP.showToast(message);
            return;
        }
        if (bookListCallback.callback != null) {
            bookListCallback.callback.onError(code, message);
        }
    }
}
