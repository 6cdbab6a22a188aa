/*
 * Single-method callback that is invoked, with no arguments, when some operation completes.
 */
package com.dj.qinxian.callback;

public interface Completable {
    /**
     * 当完成时的回调
     */
    void onComplete();
}
