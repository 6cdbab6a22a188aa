package com.torbedor.iReader.exception;

/**
 * A server reply whose code is not 0 (success): the code and the server's message.
 */
public class JSONCodeException extends Exception {

    public final int mCode;

    public JSONCodeException(int code, String msg) {
        super(msg);
        mCode = code;
    }
}
