/*
 * Posted to the UI thread by the fetch callback after a task fetch. It passes today's coin count
 * to the listener and, when a popup was requested and the manager's task map exists, asks the
 * manager for the new book popup.
 */
package com.torbedor.iReader.read.task;

class ReadTaskManager$FetchCallback$UpdateGoldRunnable implements Runnable {
    @Override
    public void run() {
        if (outer.listener != null) {
            outer.listener.updateGoldNum(todayCoin);
            if (outer.showPopup && outer.manager.tasks != null) {
                outer.manager.showNewBookPopup(outer.listener, outer.bookId);
            }
        }
    }

    final int todayCoin;

    ReadTaskManager$FetchCallback$UpdateGoldRunnable(final ReadTaskManager$FetchCallback n1, int coin) {
        super();
        this.outer = n1;
        this.todayCoin = coin;
    }

    final ReadTaskManager$FetchCallback outer;
}
