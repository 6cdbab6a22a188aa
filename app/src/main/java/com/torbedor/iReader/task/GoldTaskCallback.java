package com.torbedor.iReader.task;

/** Why fetching a gold task failed: the code and message of the answer. */
public class GoldTaskCallback {
    public final int code;
    public final String message;

    public GoldTaskCallback(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
