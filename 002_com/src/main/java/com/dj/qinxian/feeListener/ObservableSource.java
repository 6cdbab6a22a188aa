package com.dj.qinxian.feeListener;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

import java.util.LinkedList;

/**
 * The observer list is guarded by this object's monitor. The changed flag is tested and cleared
 * under the same lock in dispatchNotify.
 */
public class ObservableSource {
    boolean changed = false;
    LinkedList<StatusObserver> observers = new LinkedList<>();

    /**
     * Adds the specified observer to the list of observers. If it is already
     * registered, it is not added a second time.
     *
     * @param observer
     *            the Observer to add
     */
    public void addObserver(StatusObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                // Inserting at the front means the newest observer is notified first, since
                // dispatch walks the list from front to back.
                observers.addFirst(observer);
            }
        }
    }

    /**
     * Returns the changed state of the Observable.
     *
     * @return If changed return true, otherwise return false.
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * If this object is changed, clears the changed state and notifies all
     * observers, switching to the main thread when needed.
     */
    public void notifyObservers(boolean hasException, Object message) {

        dispatchNotify(hasException, message, true);

    }

    /**
     * Removes all the registered Observers of this Observable.
     */
    public synchronized void removeAllObservers() {
        observers.clear();
    }

    /**
     * Clears the changed state of this object. It is called by
     * {@code #dispatchNotify} before the observers are notified.
     */
    protected void clearChanged() {
        changed = false;
    }

    /**
     * Remove the observer from the observers of this object.
     *
     * @param observer
     *            the observer to be removed.
     */
    public synchronized void removeObserver(StatusObserver observer) {
        observers.remove(observer);
    }

    /**
     * Counts the number of observers registered to this Observable.
     *
     * @return the number of observers registered to this Observable.
     */
    public int countObservers() {
        return observers.size();
    }

    public void addObserverLast(StatusObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addLast(observer);
            }
        }
    }

    public void addObserverFirst(StatusObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.addFirst(observer);
            }
        }
    }

    public void notifyWithoutValue() {
        notifyObservers(false, null);
    }

    public void notifyWithMessage(String msg) {
        notifyObservers(false, msg);
    }

    public void setChanged() {
        changed = true;
    }

    public void notifyError() {
        notifyObservers(true, null);
    }

    public void dispatchNotify(final boolean hasException, final Object message, boolean notifyOnMainThread) {
        // The observers are copied into an array while the lock is held, and callbacks run after
        // it is released. An observer may then add or remove observers during update without
        // changing the current pass.
        StatusObserver[] arrays = null;
        synchronized (this) {
            // Only notify when a change is pending.
            if (isChanged()) {
                // The flag is cleared before the observer check. A pending change with no
                // observers is consumed, and a second call without a new setChanged sends nothing.
                clearChanged();
            } else {
                return;
            }
            int size = observers.size();
            if (size == 0) {
                return;
            }
            arrays = new StatusObserver[size];
            observers.toArray(arrays);
        }
        for (final StatusObserver observer : arrays) {
            // Off the main thread, each observer is posted separately to the UI thread, so update
            // runs later. On the main thread, update runs synchronously before this method
            // returns.
            if (notifyOnMainThread && !TtsUtils.isMainThread()) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (observer != null) {
                            observer.update(ObservableSource.this, hasException, message);
                        }
                    }
                });
            } else {
                if (observer != null) {
                    observer.update(ObservableSource.this, hasException, message);
                }
            }

        }
    }

}
