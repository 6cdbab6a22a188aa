package com.torbedor.iReader.networkDiagnose.item;

/** A failed check, with the time it took until it failed (ms). */
public class DiagnoseException extends Exception {
    private final long time;

    public DiagnoseException(String message) {
        this(message, null, 0);
    }

    public DiagnoseException(String message, long time) {
        this(message, null, time);
    }

    public DiagnoseException(String message, Throwable cause, long time) {
        super(message, cause);
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
