/*
 * Receives the float ad result for BookLibraryFragment. A failure marks the shelf as not ready,
 * and a success posts a PendantShowTask to the application handler so the view work runs there.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.FloatAdManager;
import com.torbedor.iReader.ui.fetcher.FloatItem;

class PendantCallback implements FloatAdManager.FloatCallback {
    final BookLibraryFragment fragment;

    PendantCallback(BookLibraryFragment owner) {
        fragment = owner;
    }

    @Override
    public void onFail(int type, String cacheMsg) {
        FloatAdManager.getInstance().setShelfReady(false);
    }

    @Override
    public void onSuccess(FloatItem item) {
        IreaderApplication.getInstance().getHandler().post(new PendantShowTask(this, item));
    }
}
