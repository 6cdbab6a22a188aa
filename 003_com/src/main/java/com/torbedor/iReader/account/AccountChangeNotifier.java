/*
 * Keeps one shared list of weakly held account-change callbacks and tells them about an account
 * switch before and after it happens. addListener, removeListener and clearListeners change the
 * list under a private lock. Each notify method posts a Runnable to the handler from
 * APP.getCurrHandler(). That Runnable copies the list under the lock and then calls each live
 * callback outside it. A callback that is otherwise unreachable can be garbage-collected and is
 * then skipped. notifyAfterAccountChange also marks a user switch on APP and resets
 * NewUserReadUtil.isCompleteNewUserReadTask.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.task.read.NewUserReadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountChangeNotifier {

    /**
     * Created eagerly and returned by getInstance, so every caller shares this one list.
     */
    private static AccountChangeNotifier instance = new AccountChangeNotifier();
    /**
     * Guards listeners for add, remove, clear and snapshot; the size checks at the start of the
     * notify methods read the list without it.
     */
    private Object lock = new Object();
    private List<WeakReference<IAccountChangeCallback>> listeners = new ArrayList<WeakReference<IAccountChangeCallback>>();

    /**
     * Compares by identity against each referent; addListener calls this while holding the lock. A
     * cleared reference yields null, which never matches because null callbacks are rejected
     * before this point.
     */
    private boolean containsListener(IAccountChangeCallback callback) {
        for (WeakReference<IAccountChangeCallback> item : listeners) {
            if (item == null) {
                continue;
            }

            if (item.get() == callback) {
                return true;
            }
        }
        return false;
    }

    public static AccountChangeNotifier getInstance() {
        return instance;
    }

    /**
     * The array copy lets the posted Runnable loop over the listeners while other threads add or
     * remove them; it returns null rather than an empty array when the list is empty.
     */
    private Object[] snapshotListeners() {
        synchronized (lock) {
            boolean hasListeners = listeners.size() > 0;
            return hasListeners ? listeners.toArray() : null;
        }
    }

    public void clearListeners() {
        synchronized (lock) {
            if (listeners != null) {
                listeners.clear();
            }
        }
    }

    /**
     * With no listeners the read-task flag is reset at once and the switch flag is left alone;
     * otherwise both changes reach the handler thread, and the reset happens only when the
     * Runnable runs.
     */
    public void notifyAfterAccountChange(final String oldUsr, final String newUsr) {
        if (listeners.size() == 0) {
            NewUserReadUtil.isCompleteNewUserReadTask = false;
            return;
        }

        // Set before posting, so it is already true when any callback runs.
        APP.setSwitchUser(true);

        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {

                NewUserReadUtil.isCompleteNewUserReadTask = false;

                Object[] listenerArray = snapshotListeners();
                if (listenerArray != null) {
                    for (int i = 0; i < listenerArray.length; i++) {
                        Object item = (Object) listenerArray[i];
                        if (item == null) {
                            continue;
                        }
                        WeakReference<IAccountChangeCallback> ref = (WeakReference<IAccountChangeCallback>) item;
                        if (ref == null) {
                            continue;
                        }
                        // Returns null once the callback has been collected; such entries stay in
                        // the list until removeListener prunes them.
                        IAccountChangeCallback callback = ref.get();
                        if (callback == null) {
                            continue;
                        }
                        callback.onAfterAccountChange(oldUsr, newUsr);
                    }
                }
            }
        });
    }

    /**
     * Walks backwards so remove(i) never shifts an index not yet visited, and drops null and
     * cleared entries on the way. For example, [A, cleared, B] with A removed: index 2 keeps B,
     * index 1 is dropped, index 0 is dropped, leaving [B].
     */
    public void removeListener(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }

        synchronized (lock) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                WeakReference<IAccountChangeCallback> ref = listeners.get(i);
                if (ref == null
                        || ref.get() == null
                        || ref.get() == callback) {
                    listeners.remove(i);
                }
            }
        }
    }

    /**
     * Unlike the after-change path, this touches no flags and does nothing at all when the list is
     * empty.
     */
    public void notifyBeforeAccountChange(final String oldUsr, final String newUsr) {
        if (listeners.size() == 0) {
            return;
        }
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Object[] listenerArray = snapshotListeners();

                if (listenerArray != null) {
                    for (int i = 0; i < listenerArray.length; i++) {
                        Object item = (Object) listenerArray[i];
                        if (item == null) {
                            continue;
                        }

                        WeakReference<IAccountChangeCallback> ref = (WeakReference<IAccountChangeCallback>) item;
                        if (ref == null) {
                            continue;
                        }
                        IAccountChangeCallback callback = ref.get();
                        if (callback == null) {
                            continue;
                        }
                        callback.onBeforeAccountChange(oldUsr, newUsr);
                    }
                }
            }
        });
    }

    /**
     * Null is ignored and an identical callback is added only once; the entry holds only a weak
     * reference, so the caller must keep its own strong reference to keep receiving events.
     */
    public void addListener(IAccountChangeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            if (!containsListener(callback)) {
                listeners.add(new WeakReference<IAccountChangeCallback>(callback));
            }
        }
    }
}
