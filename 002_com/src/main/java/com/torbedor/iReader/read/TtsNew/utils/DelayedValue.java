/*
 * Holds one value and hands changes to a single listener, either straight away on the caller's
 * thread or later through the application's Handler. postValue and postValueDelayed store the new
 * value as pending, cancel any queued dispatch and queue a fresh one, so a burst of posts delivers
 * only the last value. The dispatcher moves the pending value into value under the lock and then
 * notifies. setValueNow and setValueQuietly write value directly and drop any queued dispatch.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import androidx.annotation.Nullable;

import com.torbedor.iReader.app.IreaderApplication;

public final class DelayedValue<T> {

    public interface ValueListener<T> {
        void onChanged(@Nullable T value);
    }

    private ValueListener<T> listener;

    /**
     * Guards only the hand-off of pendingValue between posting threads and the dispatcher.
     */
    private final Object lock = new Object();

    private volatile T value = null;
    private volatile T pendingValue = null;

    /**
     * Takes and clears pendingValue inside the lock, so a post racing with this run either lands
     * before the read or starts a new pending cycle.
     */
    private final Runnable dispatcher =
            new Runnable() {
                @Override
                public void run() {
                    T newValue;
                    synchronized (lock) {
                        newValue = pendingValue;
                        pendingValue = null;
                    }
                    value = newValue;
                    if (listener != null) {
                        listener.onChanged(value);
                    }
                }
            };

    public void postValue(T value) {
        boolean postTask;
        synchronized (lock) {
            postTask = pendingValue == null;
            pendingValue = value;
        }
        if (!postTask) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatcher);
        }
        if (IreaderApplication.getInstance().getHandler() != null) {
            // Removing before posting keeps at most one dispatcher queued: postValue(A) then
            // postValue(B) before the handler runs leaves pendingValue B and a single delivery of
            // B.
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatcher);
            IreaderApplication.getInstance().getHandler().post(dispatcher);
        }

    }

    /**
     * 延迟发送数据更新
     */
    public void postValueDelayed(T value, long delay) {
        boolean postTask;
        synchronized (lock) {
            postTask = pendingValue == null;
            pendingValue = value;
        }
        if (!postTask) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatcher);
        }
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatcher);
            // Each call restarts the delay like a debounce: with delay 300, calls at 0 ms and 200
            // ms give one delivery of the second value near 500 ms.
            IreaderApplication.getInstance().getHandler().postDelayed(dispatcher,delay);
        }

    }

    @Nullable
    public T getValue() {
        return value;
    }

    public void setListener(ValueListener<T> listener) {
        this.listener = listener;

        // A newly set listener is replayed the current non-null value at once; replaceListener
        // below swaps listeners without that replay.
        if (value != null && this.listener != null)
            this.listener.onChanged(value);
    }

    /**
     * 当前同步设置value值
     */
    public void setValueNow(T newValue) {

        //先移除现在发送的更新
        if (pendingValue != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatcher);
        }

        value = newValue;
        if (listener != null) {
            listener.onChanged(newValue);
        }
    }

    /**
     * 当前同步设置value值 但不发送回调
     */
    public void setValueQuietly(T newValue) {

        //先移除现在发送的更新
        if (pendingValue != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(dispatcher);
        }

        value = newValue;
    }

    public void replaceListener(ValueListener<T> listener) {
        this.listener = listener;
    }
}
