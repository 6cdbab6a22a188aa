/*
 * MoveBooksTask posts this after its all-class branch. It hands the moved count and the task's
 * callback to the task view's onBooksMoved on the handler's thread.
 */
package com.torbedor.iReader.bookshelf.ui2;

class ToolsShelfFragment$MoveBooksTask$ShowCountRunnable implements Runnable {
    final ToolsShelfFragment$MoveBooksTask task;
    final int count;

    ToolsShelfFragment$MoveBooksTask$ShowCountRunnable(ToolsShelfFragment$MoveBooksTask task, int count) {
        this.task = task;
        this.count = count;
    }

    public void run() {
        task.view.onBooksMoved(count, task.callback);
    }
}
