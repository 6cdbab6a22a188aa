/*
 * Receives pendant fetch results for a BookLibraryFragment. A loaded pendant is posted to the
 * application's handler as a PendantShowRunnable. A failed fetch turns pendants off in
 * PendantFetcher so that a cached pendant is not shown.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.FloatPendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantFetcher;

class PendantFetchListener implements PendantFetcher.PendantListener {

    final BookLibraryFragment fragment;

    PendantFetchListener(BookLibraryFragment fragment) {
        this.fragment = fragment;
    }

   //书架-挂件

    @Override
    public void onPendantLoaded(FloatPendantInfo info) {
        // Posting defers the view work to the handler's thread. info may be null, and the runnable
        // treats null as a request to remove the pendant.
        IreaderApplication.getInstance().getHandler().post(new PendantShowRunnable(this, info));
    }

    @Override
    public void onFail(int code, String message) {
        // 请求失败缓存挂件不显示
        PendantFetcher.getInstance().setPendantEnabled(false);
    }
}
