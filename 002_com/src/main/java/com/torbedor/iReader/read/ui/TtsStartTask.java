/*
 * Asks the fragment to start text-to-speech, and only when tryStartTts returns true reports the
 * privilege click with the user's VIP state.
 */
package com.torbedor.iReader.read.ui;

import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.read.util.ReadEventTracker;

class TtsStartTask implements Runnable {

    final BookBrowserMenuBarListener menuBarListener;

    TtsStartTask(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public void run() {
        if (menuBarListener.readMenuOpenTask.fragment.tryStartTts()) {
            // Any Throwable from the VIP lookup or the report is swallowed and does not leave run.
            try {
                ReadEventTracker.clickReadingPrivilege(menuBarListener.readMenuOpenTask.fragment.getBookIdText(), "tts", AppVipHelper.getInstance().isVip());
            } catch (Throwable e) {

            }
        }
    }
}
