/*
 * Keeps a small insertion-ordered map from book id to a boolean flag, shared through a lazily
 * created singleton and saved with Java serialization to the file that PATH.getDownloadAtt()
 * names. The constructor loads the saved map once. saveState only changes memory, so save must be
 * called to write changes to disk. isEnabled reads the flag and treats unknown ids as true.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class DownloadStateStore {

    private LinkedHashMap<String, Boolean> states;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed store to
     * other threads.
     */
    private static volatile DownloadStateStore instance;

    public static DownloadStateStore getInstance() {

        if (instance == null) {

            synchronized (DownloadStateStore.class) {

                // Checked again under the lock so that two threads racing past the first check do
                // not both construct a store and each load the file.
                if (instance == null) {
                    instance = new DownloadStateStore();
                }
            }

        }
        return instance;
    }

    private DownloadStateStore() {
        states = new LinkedHashMap<>();
        states.putAll(load());
    }

    public void saveState(String bookId, boolean isPause) {
        // Eviction runs before the put, so the map can reach 11 entries. The first key in
        // insertion order is dropped. Re-saving an existing id keeps its old position, and with 11
        // entries it can still trigger an eviction.
        if (states.size() > 10) {
            // drop the oldest entry
            states.remove(states.keySet().iterator().next());
        }

        states.put(bookId, isPause);
    }

    public void save() {
        ObjectOutputStream oos = null;
        try {
            try {
                oos = new ObjectOutputStream(new FileOutputStream(PATH.getDownloadAtt()));
                oos.writeObject(states);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                oos.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the value last passed to saveState for this id, or true when the id has no entry.
     */
    public boolean isEnabled(String bookId) {
        if (states.containsKey(bookId)) {
            return states.get(bookId);
        } else {
            return true;
        }
    }

    /**
     * A missing or unreadable file is logged and yields a new empty map instead of null, so the
     * constructor's putAll always gets a map.
     */
    public LinkedHashMap<String, Boolean> load() {
        ObjectInputStream ois = null;
        LinkedHashMap<String, Boolean> mData = null;

        try {
            try {
                ois = new ObjectInputStream(new FileInputStream(PATH.getDownloadAtt()));
                mData = (LinkedHashMap<String, Boolean>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {

            }
        }
        return mData == null ? new LinkedHashMap<String, Boolean>() : mData;
    }
}
