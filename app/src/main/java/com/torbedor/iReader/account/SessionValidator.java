package com.torbedor.iReader.account;

/**
 * A request whose answer counts only while it is the newest one sent.
 */
public interface SessionValidator {
    /** Marks this request as the newest. */
    void markRequestTime();

    /** Whether no later request was marked since this one. */
    boolean isRequestFresh();
}
