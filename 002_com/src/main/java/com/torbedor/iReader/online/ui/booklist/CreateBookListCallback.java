/*
 * Receives BookListManager's create result for submitBookList and moves it to the main thread.
 * Each outcome hides the progress dialog and posts a runnable to a Handler on the activity's main
 * looper. The UI and the caller's CreateCallback are handled there.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Handler;

import com.dj.qinxian.booklist.BookListManager;
import com.dj.qinxian.booklist.CreateResult;
import com.torbedor.iReader.app.APP;

class CreateBookListCallback implements BookListManager.CreateListener {
    final ActivityBookListCreater creater;
    /**
     * autoCreate is submitBookList's uploadBookAids, and listName is its desc.
     */
    final boolean autoCreate;
    final String listName;
    final ActivityBookListCreater.CreateCallback callback;

    CreateBookListCallback(ActivityBookListCreater creater, ActivityBookListCreater.CreateCallback callback, boolean autoCreate, String listName) {
        this.creater = creater;
        this.callback = callback;
        this.autoCreate = autoCreate;
        this.listName = listName;
    }


    @Override
    public void onCreateError(int code, String message) {
        // Clearing the flag lets the next submit from this screen go through.
        creater.submitting = false;
        // 关闭进度弹框
        APP.hideProgressDialog();
        (new Handler(creater.getMainLooper())).post(new CreateErrorRunnable(this, code, message));
    }

    @Override
    public void onCreateSuccess(CreateResult<Integer> result) {
        APP.hideProgressDialog();
        (new Handler(creater.getMainLooper())).post(new CreateSuccessRunnable(this, result));
    }
}
