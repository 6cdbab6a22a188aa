/*
 * Finishes a successful sync on the main thread: it marks sync done, reloads the visible list, and
 * may show the resume tip.
 */
package com.dj.qinxian.cloudbook2;

import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.CloudListPresenter;

class SyncDoneTask implements Runnable {

    final SyncCallback syncCallback;
    final int count;

    SyncDoneTask(SyncCallback syncCallback, int count) {
        this.syncCallback = syncCallback;
        this.count = count;
    }

    @Override
    public void run() {
        syncCallback.manager.syncDone = true;
        // Without a live view nothing is reloaded and no tip is shown, though syncDone is still
        // set.
        if (syncCallback.presenter != null && syncCallback.presenter.getView() != null) {
            if (syncCallback.presenter.getView().isSearching()) {
                syncCallback.manager.searchBooks(CloudListPresenter.DEFAULT_KEYWORD, syncCallback.presenter, syncCallback.presenter.getView().booksMode,syncCallback.presenter.getView().getBookType());
            } else {
                // With zero books, onCursor is called with nulls instead of loading an empty list;
                // in search mode the book search is rerun with the default keyword.
                if (count == 0) {
                    syncCallback.callback.onCursor(null, null);
                } else {
                    syncCallback.manager.loadBooks(syncCallback.presenter.getView().getBookType(), syncCallback.callback);
                }
            }

            if (syncCallback.manager.shouldShowResumeTip()) {
                String resumeTip = SPHelper.getInstance().getString("cloud_resume_tip", null);
                // The event is logged only when a tip was shown, so an empty stored tip leaves the
                // window open.
                if (!TextUtils.isEmpty(resumeTip)) {
                    PluginRely.showToast(resumeTip);
                    CommonDBAdapter.getInstance().insertEvent("cloud_resume_tip");
                }
            }
        }
    }

}
