package com.dj.qinxian.feeListener;

/**
 * hasException is true only for error notifications; message may be null.
 */
public interface StatusObserver {
    /** Notification dispatched to observers. */
    void update(ObservableSource who, boolean hasException, Object message);
}
