/*
 * Turns a chapter fetch result into work on the application handler. A failure posts a
 * RewardFailTask and a success posts a RewardSuccessTask, and each task gets this callback so it
 * can reach the fragment and chapter index.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.ui.Fetcher.ChapterFetcher;

class RewardCallback implements ChapterFetcher.FetchCallback {

    final BookBrowserFragment fragment;
    final int chapterIndex;

    RewardCallback(BookBrowserFragment fragment, int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onFail() {
        IreaderApplication.getInstance().getHandler().post(new RewardFailTask(this));
    }

    @Override
    public void onSuccess(Object result) {
        IreaderApplication.getInstance().getHandler().post(new RewardSuccessTask(this));
    }
}
