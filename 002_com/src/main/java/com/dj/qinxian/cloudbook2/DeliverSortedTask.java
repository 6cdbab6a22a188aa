/*
 * Passes the sorted album list to the callback on the main thread, with hasMore read when this
 * runs.
 */
package com.dj.qinxian.cloudbook2;

import java.util.List;

class DeliverSortedTask implements Runnable {

    final SortAlbumsTask task;
    final List albums;

    DeliverSortedTask(SortAlbumsTask task, List albums) {
        this.task = task;
        this.albums = albums;
    }

    @Override
    public void run() {
        task.callback.onBooks(albums, task.manager.hasMore);
    }

}
