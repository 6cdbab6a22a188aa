/*
 * Reads bytes from a wrapped stream and undoes the XOR that XorOutputStream applies.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.IOException;
import java.io.InputStream;

public class CacheInputStream extends InputStream {
    private InputStream in;

    public CacheInputStream(InputStream in) {
        if (in == null) {
            throw new NullPointerException("输入流不能为空！");
        }
        this.in = in;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int read() throws IOException {
        int result = in.read();
        if (result != -1) {
            // Masking to 0..255 keeps a decoded byte from looking like -1, the end-of-stream
            // value; inherited bulk reads call this method, so they decode too.
            result = (result ^ 20160624) & 0xFF;
        }
        return result;
    }
}
