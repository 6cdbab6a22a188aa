package com.torbedor.iReader.threadpool;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A task queue that hands out the newest task first: the pool offers each task at the head.
 */
class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {

    @Override
    public boolean offer(T t) {
        return super.offerFirst(t);
    }
}
