// Stands in for the native layout engine (com.torbedor.iReader.JNI): why opening a book or a chapter
// failed.
package com.torbedor.iReader.JNI.engine;

public class ZLError {
    /** The file is missing or cannot be read. */
    public static final int CODE_FILE = 1;
    /** A format the engine cannot read: DRM, comics, ebk, umd, chm, mobi. */
    public static final int CODE_FORMAT = 2;
    /** The file holds no readable text. */
    public static final int CODE_EMPTY = 3;

    public int code;
    public String msg;

    public ZLError() {
    }

    public ZLError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ":" + msg;
    }
}
