/*
 * An in-process broadcast registry that maps weak references to receivers onto their IntentFilter.
 * Registration, both kinds of send and unregistration all run inside synchronized(mObservers), so
 * they never interleave. sendBroadcast calls every live receiver whose filter has the intent's
 * action. sendOrderedBroadcast collects the same matches, orders them by filter priority from high
 * to low, and stops after the first receiver that aborts. Entries whose receiver was collected
 * stay in the map until an unregister call prunes them.
 */
package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.crashcollect.CrashHandler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于所有的用于发送的广播处理和分发
 */
public class ActionObservable {

    /**
     * WeakReference keys compare by reference identity, so a receiver cannot be found with a new
     * reference; lookups scan and compare the referents instead.
     */
    protected final ConcurrentHashMap<WeakReference<ActionReceiver>, IntentFilter> mObservers
            = new ConcurrentHashMap<WeakReference<ActionReceiver>, IntentFilter>();

    /**
     * A linear scan comparing each live referent by identity with the given observer.
     */
    private boolean isRegistered(ActionReceiver observer) {

        Iterator<WeakReference<ActionReceiver>> itor = mObservers.keySet().iterator();
        while (itor.hasNext()) {
            WeakReference<ActionReceiver> ews = itor.next();
            if (ews != null && ews.get() == observer) {
                return true;
            }
        }
        return false;
    }

    public void registerBroadcastReceiver(ActionReceiver observer, IntentFilter intent) {
        if (observer == null || intent == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            if (isRegistered(observer)) {
                // If CrashHandler returns, the method exits without replacing the stored filter,
                // so a second registration with a different filter has no effect.
                CrashHandler.throwCustomCrash("DJ_CRASH_", new IllegalStateException("Observer " + observer
                        + " is already registered."));
                return;
            }

            WeakReference<ActionReceiver> w = new WeakReference<ActionReceiver>(observer);
            mObservers.put(w, intent);
        }
    }

    public void sendBroadcast(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException(" intent 不能为null");
        }
        synchronized (mObservers) {
            Iterator<WeakReference<ActionReceiver>> itor = mObservers.keySet().iterator();
            while (itor.hasNext()) {
                WeakReference<ActionReceiver> ews = itor.next();
                // The filter is read from the map by the same key taken from the iterator, and
                // only matching actions are delivered.
                if (ews != null && ews.get() != null
                        && mObservers.get(ews).hasAction(intent.getAction())) {
                    // The receiver gets a null Context, so onReceive implementations must not use
                    // it.
                    ews.get().onReceive(null, intent);
                }
            }
        }
    }

    public boolean sendOrderedBroadcast(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException(" intent 不能为null");
        }
        boolean abort = false;
        synchronized (mObservers) {
            Iterator<WeakReference<ActionReceiver>> itor = mObservers.keySet().iterator();
            // Sorted by compareTo, highest priority first. The sort is stable, so every receiver
            // with an equal priority is kept.
            List<ActionReceiver> ts = new ArrayList<>();

            while (itor.hasNext()) {
                WeakReference<ActionReceiver> ews = itor.next();
                if (ews != null && ews.get() != null) {
                    IntentFilter filter = mObservers.get(ews);
                    if (filter != null && filter.hasAction(intent.getAction())) {
                        // The current filter priority is copied onto the receiver on each send, so
                        // compareTo sorts by the priority it was registered with.
                        ews.get().mPriority = filter.getPriority();
                        ts.add(ews.get());
                    }
                }
            }

            // Example: matches with priorities 10, 0 and 10 are called as 10, 10, 0. The two 10s
            // keep the order in which the map iterator produced them.
            Collections.sort(ts);
            for (ActionReceiver receiver : ts) {
                // The abort flag is cleared before each call, so a flag left over from an earlier
                // broadcast cannot stop this one.
                receiver.mIsAbort = false;
                receiver.onReceive(null, intent);
                if (receiver.getAbortBroadcastImp()) {
                    abort = true;
                    // Receivers with lower priority than the aborting one are never called for
                    // this intent.
                    break;
                }
            }
        }
        // False both when nothing matched and when no receiver aborted.
        return abort;

    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    public void unregisterBroadcastReceiver(ActionReceiver observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }

        synchronized (mObservers) {
            Iterator<WeakReference<ActionReceiver>> itor = mObservers.keySet().iterator();
            while (itor.hasNext()) {
                WeakReference<ActionReceiver> ews = itor.next();
                // Also prunes entries whose receiver has been collected; the removal goes through
                // the iterator of the concurrent map's key view.
                if (ews == null || ews.get() == null || ews.get() == observer) {
                    itor.remove();
                }
            }
        }

    }

    /**
     * Receivers are used only through this registry, not through the Android broadcast system.
     * Subclasses supply onReceive and may call abortBroadcastImp during an ordered send to stop
     * it.
     */
    public abstract static class ActionReceiver extends BroadcastReceiver implements Comparable<ActionReceiver> {

        private int mPriority;
        private boolean mIsAbort;

        /**
         * Higher priority compares as smaller, so an ascending sort yields highest priority first.
         * Example: priorities 5 and 2 give -1, putting 5 before 2.
         */
        @Override
        public int compareTo(ActionReceiver another) {

            if (this.mPriority > another.mPriority) {
                return -1;
            } else if (this.mPriority == another.mPriority) {
                return 0;
            }

            return 1;
        }

        public void abortBroadcastImp() {
            mIsAbort = true;
        }

        public boolean getAbortBroadcastImp() {
            return mIsAbort;
        }

    }

}
