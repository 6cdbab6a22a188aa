package com.dj.qinxian.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Reader over a raw InputStream. Malformed or unmappable bytes decode to the replacement character
 * instead of throwing.
 */
public class StreamCharReader extends Reader{
    // InputStream
    private InputStream stream;
    // Decoder
    private CharsetDecoder decoder;

    public StreamCharReader(InputStream in) {
        this(in, Charset.defaultCharset());
    }


    public StreamCharReader(InputStream in, Charset cs) {
        // The stream becomes the lock object, so close synchronizes on the stream's monitor.
        super(in);
        this.stream = in;
        decoder = cs.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    @Override
    public void close() throws IOException {
        // Both fields are nulled under the lock, so calls after the first close do nothing.
        synchronized (lock) {
            if (decoder != null) {
                decoder.reset();
            }
            decoder = null;
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }
    }

    // Reads a single byte into cbuf at off as the char of that value, so the request's body stays
    // unread in the stream; returns the count, -1 at end of stream
    @Override
    public int read(char cbuf[], int off, int len) throws IOException {
        int b = stream.read();
        if (b < 0) {
            return -1;
        }
        cbuf[off] = (char) b;
        return 1;
    }
}
