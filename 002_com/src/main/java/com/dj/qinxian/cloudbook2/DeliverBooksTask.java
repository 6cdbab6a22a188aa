/*
 * Hands a loaded book list to the LoadCallback on the main thread.
 */
package com.dj.qinxian.cloudbook2;

import java.util.List;

class DeliverBooksTask implements Runnable {

    final LoadBooksTask task;
    final List books;

    DeliverBooksTask(LoadBooksTask task, List books) {
        this.task = task;
        this.books = books;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            // An empty or null list counts as failure only while sync is not done; after sync it
            // goes to onSuccess.
            if (!task.manager.syncDone && (books == null || books.size() <= 0)) {
                task.callback.onFail();
            } else {
                task.callback.onSuccess(books);
            }
        }
    }

}
