/*
 * Reports a non-zero response code to the album callback as onEmpty, on the main thread.
 */
package com.dj.qinxian.cloudbook2;

class EmptyResultTask implements Runnable {

    final AlbumListListener listener;

    EmptyResultTask(AlbumListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }

}
