package com.torbedor.iReader.cache.glide.load.data;

import com.torbedor.iReader.cache.glide.Priority;

/**
 * Fetches the data of one resource, blocking the calling thread.
 */
public interface DataFetcher<T> {
    T loadData(Priority priority) throws Exception;

    /** Releases what loadData opened, once the data has been read. */
    void cleanup();

    String getId();

    void cancel();
}
