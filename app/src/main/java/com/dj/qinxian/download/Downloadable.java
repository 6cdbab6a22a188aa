package com.dj.qinxian.download;

import java.io.IOException;

/** A download read while it arrives. */
public interface Downloadable {
    /**
     * Reads from byte offset of the file into buffer: the count read, 0 when nothing has arrived
     * yet (ask again), -1 at the end.
     */
    int read(byte[] buffer, int offset, int size) throws IOException;

    void close();
}
