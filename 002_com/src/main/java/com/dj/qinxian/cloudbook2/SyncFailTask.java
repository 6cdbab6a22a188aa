/*
 * Handles a failed sync on the main thread: it clears syncDone, then either reports failure or
 * falls back to the books already stored locally.
 */
package com.dj.qinxian.cloudbook2;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

class SyncFailTask implements Runnable {

    final SyncCallback syncCallback;
    final int count;

    SyncFailTask(SyncCallback syncCallback, int count) {
        this.syncCallback = syncCallback;
        this.count = count;
    }

    @Override
    public void run() {
        syncCallback.manager.syncDone = false;
        if (syncCallback.callback != null) {
            // With no local books (count 0), onFail is called, and when the network type is not -1
            // a show event with status unload is logged.
            if (count < 1) {
                syncCallback.callback.onFail();
                if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) != -1) {
                    //联网
                    EventMapData data = new EventMapData();
                    data.page_type = "my_book";
                    data.page_name = "我的书籍";
                    data.page_key = "";
                    data.cli_res_type = "show";
                    ArrayMap<String, String> ext = new ArrayMap<String, String>();
                    ext.put("status","unload");
                    data.ext = ext;
                    Util.showEvent(data);
                }
            } else {
                // With local books, the list for the view's type is loaded even though sync
                // failed; without a view nothing happens.
                if (syncCallback.presenter != null && syncCallback.presenter.getView() != null) {
                    syncCallback.manager.loadBooks(syncCallback.presenter.getView().getBookType(), syncCallback.callback);
                }
            }
        }
    }

}
