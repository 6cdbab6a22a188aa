package com.torbedor.net;

/**
 * Where a channel writes its error and info lines.
 */
public interface ILog {
    void E(String tag, String msg);

    void I(String tag, String msg);
}
