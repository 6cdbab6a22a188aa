/*
 * Handles the reply when a row's button submits directly. Nothing is needed on success, because
 * CreateSuccessRunnable finishes the screen.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;

class AutoCreateItemErrorListener implements
        ActivityBookListCreater.CreateCallback {
    final AutoCreateClickListener clickListener;

    AutoCreateItemErrorListener(AutoCreateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onError(int code, String message) {
        // For codes 31213 to 31220 the row is recorded with the message as its prompt and the same
        // index in all three fields, so its next click opens the rename dialog. markCreated then
        // repeats the remove and add, still leaving one entry for the row. It also redraws the
        // list.
        if (code >= 31213 && code <= 31220) {
            ActivityBookListCreater.CreatedItem item = clickListener.adapter.creater.new CreatedItem();
            item.folderName = message;
            item.position = clickListener.position;
            item.updateIndex = clickListener.position;
            item.folderIndex = clickListener.position;
            clickListener.adapter.creater.createdItems.remove(item);
            clickListener.adapter.creater.createdItems.add(item);
            clickListener.adapter.notifyDataSetChanged();
            clickListener.adapter.creater.markCreated(message,
                    clickListener.position);
        } else {
            APP.showToast(message);
        }
    }

    @Override
    public void onSucess() {
    }
}
