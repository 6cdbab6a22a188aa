/*
 * Reports a failed album request as onEmpty on the main thread; loaded stays false.
 */
package com.dj.qinxian.cloudbook2;

class NetErrorTask implements Runnable {

    final AlbumListListener listener;

    NetErrorTask(AlbumListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }

}
