/*
 * Keeps one shared list of epub font-switch observers, which readers join and leave under the
 * instance's lock.
 */
package com.torbedor.iReader.app;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide observers: the open readers, told when the setting to use an epub's own fonts changes.
 */
public class GlobalObserver {
    private static final GlobalObserver INSTANCE = new GlobalObserver();

    private final List<EpubFontSwitchObserver> mEpubFontSwitchObservers = new ArrayList<>();

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean isNewConfig);
    }

    public static GlobalObserver getInstance() {
        return INSTANCE;
    }

    /**
     * Null and an observer already in the list are ignored, so each observer is held at most once.
     */
    public synchronized void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (observer != null && !mEpubFontSwitchObservers.contains(observer)) {
            mEpubFontSwitchObservers.add(observer);
        }
    }

    /**
     * Removing an observer that was never registered leaves the list unchanged.
     */
    public synchronized void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        mEpubFontSwitchObservers.remove(observer);
    }
}
