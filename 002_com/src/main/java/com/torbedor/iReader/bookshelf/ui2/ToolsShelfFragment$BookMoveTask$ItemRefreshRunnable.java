/*
 * Posted to the fragment's handler after books are moved to the main shelf; it hands the moved
 * count and the task's done callback to the task's view through onBooksMoved.
 */
package com.torbedor.iReader.bookshelf.ui2;

class ToolsShelfFragment$BookMoveTask$ItemRefreshRunnable implements Runnable {
private final ToolsShelfFragment$BookMoveTask bookMoveTask;
/**
 * Number of books the move loop actually processed.
 */
private final int position;

ToolsShelfFragment$BookMoveTask$ItemRefreshRunnable(ToolsShelfFragment$BookMoveTask this$1, int i) {
this.bookMoveTask = this$1;
this.position = i;
}

@Override
public void run() {
this.bookMoveTask.view.onBooksMoved(this.position, this.bookMoveTask.doneRunnable);
}
}
