/*
 * Connects pendant fetch callbacks to the library fragment. A loaded pendant, which may be null,
 * is posted to the application handler as a PendantShowTask so the view work runs there. A failed
 * fetch only marks the fetcher as not closable.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.PendantFetcher;
import com.torbedor.iReader.ui.fetcher.PendantInfo;

/**
 * 描述: 挂件回调
 */
class BookLibraryFragment$PendantListener implements PendantFetcher.PendantFetchCallback {
    final BookLibraryFragment libraryFragment;

    BookLibraryFragment$PendantListener(BookLibraryFragment fragment) {
        libraryFragment = fragment;
    }

    @Override
    public void onPendantLoaded(PendantInfo pendantInfo) {
        IreaderApplication.getInstance().getHandler().post(new BookLibraryFragment$PendantListener$PendantShowTask(this, pendantInfo));
    }

    @Override
    public void onFail(int errorType, String string) {
        PendantFetcher.getInstance().setClosable(false);
    }
}
