/*
 * Counts bytes as they pass through both read methods and, at end of stream, compares the count
 * with the announced length.
 */
package com.torbedor.iReader.cache.glide.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A body stream that fails when it ends before the length its reply announced.
 */
public final class ContentLengthInputStream extends FilterInputStream {
    private final long contentLength;
    private long read;

    private ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        this.contentLength = contentLength;
    }

    /** @param contentLength the announced length, below 0 when unknown */
    public static InputStream obtain(InputStream other, long contentLength) {
        return new ContentLengthInputStream(other, contentLength);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // One byte counts as 1; -1 is passed on so the end of stream is checked here too.
        check(b == -1 ? -1 : 1);
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        check(n);
        return n;
    }

    private void check(int n) throws IOException {
        if (n >= 0) {
            read += n;
        } else if (contentLength >= 0 && read < contentLength) {
            throw new IOException("Failed to read all expected data, expected: " + contentLength + ", but read: " + read);
        }
    }
}
