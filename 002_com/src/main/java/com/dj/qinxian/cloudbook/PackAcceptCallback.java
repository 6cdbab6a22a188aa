/*
 * Observes the pack-download outcome for PackDownloadTask: a failure shows the pack acceptance
 * failure toast, and success does nothing.
 */
package com.dj.qinxian.cloudbook;

import com.dj.qinxian.R;
import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.app.APP;

class PackAcceptCallback implements StatusObserver {
    final PackDownloadTask outer;

    PackAcceptCallback(PackDownloadTask task) {
        this.outer = task;
    }

    @Override
    public void update(ObservableSource source, boolean success, Object args) {
        if (!success) {
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
