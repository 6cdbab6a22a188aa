/*
 * Reads the book list for type from the manager on the worker thread, then posts DeliverBooksTask
 * so the callback runs on the main thread.
 */
package com.dj.qinxian.cloudbook2;

import com.torbedor.iReader.cloud3.vo.CloudBook;

import java.util.List;

class LoadBooksTask implements Runnable {

    final CloudBookManager manager;
    final int type;
    final CloudBookManager.LoadCallback callback;

    LoadBooksTask(CloudBookManager manager, int type, CloudBookManager.LoadCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<CloudBook> books = manager.getBooksByType(type);
        manager.mainHandler.post(new DeliverBooksTask(this, books));
    }

}
