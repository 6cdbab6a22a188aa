/*
 * Run on the UI thread after a successful task fetch, it shows the response's todayCoin in the
 * handler's view. If that fetch asked for a popup, it also has the manager show the new-book task
 * popup for the handler's book. With no view it does nothing.
 */
package com.torbedor.iReader.read.task;

class GoldNumUpdater implements Runnable {
    final int todayCoin;
    final ReadTaskFetchHandler fetchHandler;

    GoldNumUpdater(ReadTaskFetchHandler handler, int todayCoin) {
        this.fetchHandler = handler;
        this.todayCoin = todayCoin;
    }

    @Override
    public void run() {
        final ReadTaskView readTaskView = this.fetchHandler.view;
        if (readTaskView != null) {
            readTaskView.updateGoldNum(this.todayCoin);
            if (this.fetchHandler.showPopup && this.fetchHandler.manager.taskMap != null) {
                this.fetchHandler.manager.showNewBookTaskPopup(this.fetchHandler.view, this.fetchHandler.bookId);
            }
        }
    }
}
