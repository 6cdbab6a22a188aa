/*
 * Tracks listeners for account switches and tells them, before and after a switch, on the handler
 * that APP.getCurrHandler() returns. Listeners are held through weak references, so registering
 * does not keep them alive. Cleared references are skipped when notifying and pruned by
 * removeCallback. Adding, removing and clearing share one lock, while each notify copies the list
 * under that lock and calls the listeners outside it, so a listener may unregister itself during
 * dispatch. The after-switch path also resets NewUserReadUtil.isCompleteNewUserReadTask and, when
 * listeners exist, sets the switch-user flag in APP.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.read.NewUserReadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountChangeNotifier {

    /**
     * Weak references let a listener be collected once nothing else holds it; the entry itself
     * stays in the list until removeCallback or clearCallbacks drops it.
     */
    private List<WeakReference<IAccountChangeCallback>> callbacks;
    /**
     * Guards every change to callbacks and the snapshot taken before dispatch.
     */
    private Object lock = new Object();
    /**
     * Shared instance returned by getInstance; the constructor is still public, so other instances
     * with their own lists can be made.
     */
    private static AccountChangeNotifier instance = new AccountChangeNotifier();

    public AccountChangeNotifier() {
        callbacks = new ArrayList<WeakReference<IAccountChangeCallback>>();
    }

    /**
     * Returns the list as an Object array, or null when it is empty; the entries are WeakReference
     * objects, which the notify loops cast back.
     */
    private Object[] snapshotCallbacks() {
        synchronized (lock) {
            return callbacks.size() > 0 ? callbacks.toArray() : null;
        }
    }

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    /**
     * Compares by identity with ==, not equals; callers must already hold lock.
     */
    private boolean containsCallback(IAccountChangeCallback callback) {
        for (WeakReference<IAccountChangeCallback> ref : callbacks) {
            if (ref != null && ref.get() == callback) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is ignored, and a listener already registered (by identity) is not added a second time.
     */
    public void addCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            if (!containsCallback(callback)) {
                callbacks.add(new WeakReference<IAccountChangeCallback>(callback));
            }
        }
    }

    /*
     * 将要发生账号切换
     */
    public void notifyBeforeAccountChange(final String oldUserName, final String newUserName) {
        // With no listeners registered, nothing is posted at all.
        if (callbacks.size() == 0) {
            return;
        }
        // Dispatch is deferred to the handler, so this method returns before any listener runs,
        // and the snapshot reflects the list at run time rather than at posting.
        APP.getCurrHandler().post(new Runnable() {
            public void run() {
                Object[] data = snapshotCallbacks();
                if (data != null) {
                    WeakReference<IAccountChangeCallback> ref = null;
                    for (int i = 0; i < data.length; ++i) {
                        if (data[i] == null) {
                            continue;
                        }
                        ref = (WeakReference<IAccountChangeCallback>) data[i];
                        IAccountChangeCallback callback = ref == null ? null : ref.get();
                        if (callback == null) {
                            continue;
                        }
                        callback.onBeforeAccountChange(oldUserName, newUserName);
                    }
                }
            }
        });

    }

    public void removeCallback(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            WeakReference<IAccountChangeCallback> ref = null;
            // Walks backward so that removing index i does not shift entries not yet visited;
            // cleared or null references are dropped along the way even when they are not the one
            // asked for.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                ref = callbacks.get(i);
                if ((ref == null || ref.get() == null) || ref.get() == callback) {
                    callbacks.remove(i);
                }
            }
        }
    }

    /*
     * 发生账号切换
     */
    public void notifyAfterAccountChange(final String oldUserName, final String newUserName) {
        // With no listeners, the new-user task flag is reset at once and APP.setSwitchUser is not
        // called.
        if (callbacks.size() == 0) {
            NewUserReadUtil.isCompleteNewUserReadTask = false;
            return;
        }
        APP.setSwitchUser(true);
        APP.getCurrHandler().post(new Runnable() {
            public void run() {
                // Reset on the handler thread before any listener runs, so every listener sees it
                // as false.
                NewUserReadUtil.isCompleteNewUserReadTask = false;
                Object[] data = snapshotCallbacks();
                if (data != null) {
                    WeakReference<IAccountChangeCallback> ref = null;
                    for (int i = 0; i < data.length; ++i) {
                        if (data[i] == null) {
                            continue;
                        }
                        ref = (WeakReference<IAccountChangeCallback>) data[i];
                        IAccountChangeCallback callback = ref == null ? null : ref.get();
                        if (callback == null) {
                            continue;
                        }
                        callback.onAfterAccountChange(oldUserName, newUserName);
                    }
                }
            }
        });
    }

    /*
     * 清理所有回调
     */
    public void clearCallbacks() {
        synchronized (lock) {
            if (callbacks != null) {
                callbacks.clear();
            }
        }
    }

}
