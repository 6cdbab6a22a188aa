/*
 * Runs on the UI thread, posted by TaskFetchCallback.onSuccess, to push today's coin count to the
 * listener. When the fetch asked for a popup and the task map exists, it also shows the new-book
 * task UI for the callback's book.
 */
package com.torbedor.iReader.read.task;

/** 在 UI 线程更新金币数，并按需展示新书阅读任务提示 */
class GoldUpdateRunnable implements Runnable {
    final TaskFetchCallback callback;
    final int goldNum;

    GoldUpdateRunnable(TaskFetchCallback callback, int goldNum) {
        this.callback = callback;
        this.goldNum = goldNum;
    }

    @Override
    public void run() {
        if (callback.listener != null) {
            callback.listener.updateGoldNum(goldNum);
            if (callback.showPopup && callback.taskManager.tasksByKey != null) {
                callback.taskManager.showNewBookTaskUi(callback.listener, callback.bookId);
            }
        }
    }
}
