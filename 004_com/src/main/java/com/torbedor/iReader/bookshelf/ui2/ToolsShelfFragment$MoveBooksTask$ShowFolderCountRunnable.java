/*
 * MoveBooksTask posts this after its folder branch. Its body is the same as ShowCountRunnable: it
 * gives the moved count and callback to onBooksMoved.
 */
package com.torbedor.iReader.bookshelf.ui2;

class ToolsShelfFragment$MoveBooksTask$ShowFolderCountRunnable implements Runnable {
    final ToolsShelfFragment$MoveBooksTask task;
    final int count;

    ToolsShelfFragment$MoveBooksTask$ShowFolderCountRunnable(ToolsShelfFragment$MoveBooksTask task, int count) {
        this.task = task;
        this.count = count;
    }

    public void run() {
        task.view.onBooksMoved(count, task.callback);
    }
}
