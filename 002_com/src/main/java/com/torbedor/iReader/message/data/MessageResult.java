/*
 * Parsed reply holder: code starts at -1, msg at "", and data at null.
 */
package com.torbedor.iReader.message.data;

public class MessageResult<T> {
    public int code = -1;
    public String msg = "";
    public T data;
}
