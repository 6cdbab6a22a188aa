/*
 * Handles the create button of one auto-create row, after a network check. A row already in
 * createdItems with a matching updateIndex opens a bottom dialog to take a new name, and its
 * submit goes through AutoCreateDialogCallback. Any other row is submitted at once under the
 * folder name stored as the button's tag, with AutoCreateItemErrorListener handling the reply.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class AutoCreateClickListener implements View.OnClickListener {
    /**
     * This is the row index fixed when getView built the listener.
     */
    final int position;
    final BookListAutoCreateAdapter adapter;

    AutoCreateClickListener(BookListAutoCreateAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        // While createdItems is still null, the row goes straight to submission.
        if (adapter.creater.createdItems != null) {
            for (ActivityBookListCreater.CreatedItem item : adapter.creater.createdItems) {
                if (item.position == position && item.updateIndex == position) {
                    String folderName = (String) ((BaseAdapter) adapter.creater.folderListView.getAdapter()).getItem(position);
                    final BookListNameDialogView dialogView = new BookListNameDialogView(adapter.creater, null, null, folderName);
                    // The dialog slides in at the bottom and holds the name view built for this
                    // folder.
                    final Dialog dialog = ZYDialog.newDialog(APP.getCurrActivity()).setTheme(R.style.search_Dialog).setAnimationId(R.style.Animation_ZYDialog_Bottom).setGravity(Gravity.BOTTOM).setContent(dialogView.getContentView()).create();

                    dialogView.setOnSubmitListener(new AutoCreateDialogCallback(this, folderName, dialogView, dialog));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    return;
                }
            }
        }
        // The tag holds the folder name set in getView, and it is used both as the list name and
        // as the shelf class.
        adapter.creater.submitBookList((String) v.getTag(),
                (String) v.getTag(), true,
                new AutoCreateItemErrorListener(this));
    }
}
