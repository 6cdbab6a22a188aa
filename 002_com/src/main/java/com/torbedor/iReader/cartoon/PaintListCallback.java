/*
 * Receives PaintListUpdater's status codes with the chapter list current at that point and a
 * message.
 */
package com.torbedor.iReader.cartoon;

public interface PaintListCallback {

    public static final int STATUS_START = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_LOCAL_LOADED = 3;
    public static final int STATUS_UPDATED = 4;

    void onPaintListStatus(int status, ParserPaints book, String msg);
}
