/*
 * Reports an album response that failed to parse as onEmpty on the main thread.
 */
package com.dj.qinxian.cloudbook2;

class ParseErrorTask implements Runnable {

    final AlbumListListener listener;

    ParseErrorTask(AlbumListListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onEmpty();
    }

}
