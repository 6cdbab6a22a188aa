/*
 * Posted after books are moved into a named folder; it passes the moved count and the task's done
 * callback to the task's view through onBooksMoved.
 */
package com.torbedor.iReader.bookshelf.ui2;

class ToolsShelfFragment$BookMoveTask$MoveDoneRunnable implements Runnable {
private final ToolsShelfFragment$BookMoveTask bookMoveTask;
private final int position;

ToolsShelfFragment$BookMoveTask$MoveDoneRunnable(ToolsShelfFragment$BookMoveTask this$1, int i) {
this.bookMoveTask = this$1;
this.position = i;
}

@Override
public void run() {
this.bookMoveTask.view.onBooksMoved(this.position, this.bookMoveTask.doneRunnable);
}
}
