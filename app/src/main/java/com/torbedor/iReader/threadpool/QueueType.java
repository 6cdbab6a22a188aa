package com.torbedor.iReader.threadpool;

/**
 * The order in which a pool takes its waiting tasks.
 */
public enum QueueType {
    /** First in, first out: oldest task first. */
    FIFO,
    /** Last in, first out: newest task first. */
    LIFO
}
