/*
 * Wraps an output stream and XORs each byte written; CacheInputStream is its counterpart.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import java.io.IOException;
import java.io.OutputStream;

public class XorOutputStream extends OutputStream {
    private OutputStream out;

    public XorOutputStream(OutputStream out) {
        if (out == null) {
            throw new NullPointerException("输出流不能为空！");
        }
        this.out = out;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }


    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int aByte) throws IOException {
        // OutputStream.write(int) writes only the low eight bits of the result, and inherited
        // array writes call this method byte by byte.
        aByte = aByte ^ 20160624;
        out.write(aByte);
    }
}
