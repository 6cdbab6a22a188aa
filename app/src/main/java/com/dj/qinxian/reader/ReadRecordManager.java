package com.dj.qinxian.reader;

/**
 * The reading record of the book open in the reader, started afresh at each open.
 * <p>
 * The reader only resets it when a book opens; nothing in the program writes or reads a record
 * through it, so it holds none and the reset has nothing to clear.
 */
public class ReadRecordManager {
    private static final ReadRecordManager INSTANCE = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return INSTANCE;
    }

    /** A book opens: the record of an earlier open is dropped. */
    public void reset() {
    }
}
