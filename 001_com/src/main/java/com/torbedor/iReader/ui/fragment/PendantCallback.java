/*
 * Connects PendantManager results to BookLibraryFragment. A success posts a ShowPendantRunnable
 * carrying the pendant to the application handler, and a failure hides the pendant through
 * PendantManager.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.PendantInfo;
import com.torbedor.iReader.ui.fetcher.PendantManager;

class PendantCallback implements PendantManager.Listener {

    final BookLibraryFragment owner;

    PendantCallback(BookLibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(PendantInfo pendant) {
        // Posting defers the view work to the handler instead of doing it inside this callback.
        IreaderApplication.getInstance().getHandler().post(new ShowPendantRunnable(this, pendant));
    }

    @Override
    public void onFail(int errorCode, String error) {
        PendantManager.getInstance().setVisible(false);
    }
}
