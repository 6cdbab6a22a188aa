/*
 * Runnable that records a click on the tts reading privilege for the current book, along with
 * whether the user is a VIP.
 */
package com.torbedor.iReader.read.ui;

import com.dj.guaman.vip.VipChecker;
import com.torbedor.iReader.read.util.ReadEventStatistics;

class TtsStartTask implements Runnable {
    TtsStartTask(ReaderMenuBarListener listener) {
        this.listener = listener;}
    final ReaderMenuBarListener listener;

    @Override
    public void run() {
        // Nothing is recorded while no book is open.
        if (listener.outer.fragment.isBookOpened()) {
            // Any Throwable from the VIP check or the statistics call is caught and dropped, so
            // run never throws.
            try {
                ReadEventStatistics.clickReadingPrivilegeDefault(listener.outer.fragment.getCurrentBookId(), "tts", VipChecker.getInstance().isVip());
            } catch (Throwable e) {
            }
        }
    }
}
