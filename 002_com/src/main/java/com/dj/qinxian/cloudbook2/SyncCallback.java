/*
 * Receives the result of a cloud sync started by syncBooks. It re-enables syncing, counts local
 * books, and posts SyncDoneTask or SyncFailTask with that count to the main handler.
 */
package com.dj.qinxian.cloudbook2;

import com.dj.qinxian.cloudbook.BookStore;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudSyncCallback;
import com.torbedor.iReader.ui.presenter.CloudListPresenter;

import java.util.List;

class SyncCallback implements CloudSyncCallback<CloudBook> {

    final CloudBookManager manager;
    final CloudListPresenter presenter;
    final CloudBookManager.LoadCallback callback;

    SyncCallback(CloudBookManager manager, CloudListPresenter presenter, CloudBookManager.LoadCallback callback) {
        this.manager = manager;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public void onError(String errStr) {
        manager.canSync = true;
        // The count lets SyncFailTask still load local books when some exist.
        final int count = BookStore.getInstance().getBookCount();
        manager.mainHandler.post(new SyncFailTask(this, count));
    }

    @Override
    public void onSuccess(int offset, List<CloudBook> result, int totalCount, int loadedCount) {
        manager.canSync = true;
        // Only a non-empty result is saved and records the book directory, which lets the next
        // syncBooks pass an incremental sync time.
        if (result != null && result.size() > 0) {
            BookStore.getInstance().saveBooks(result);
            SPHelper.getInstance().setString("key_last_sync_cloud_path", PATH.getBookDir());
        }
        final int count = BookStore.getInstance().getBookCount();
        manager.mainHandler.post(new SyncDoneTask(this, count));
    }

}
