/*
 * Runnable that, when TTS is available on the fragment, records a "tts" read statistic for the
 * current book carrying the TTS privilege value from PrivilegeHelper.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.privilege.PrivilegeHelper;
import com.torbedor.iReader.read.util.ReadStatUtil;

class BookBrowserFragment$MenuShowTask$BookMenuActions$TtsPrivilegeTask implements Runnable {
    final BookBrowserFragment$MenuShowTask$BookMenuActions this$2;

    BookBrowserFragment$MenuShowTask$BookMenuActions$TtsPrivilegeTask(
            BookBrowserFragment$MenuShowTask$BookMenuActions bookMenuActions) {
        this$2 = bookMenuActions;
    }

    @Override
    public void run() {
        BookBrowserFragment fragment = this$2.this$1.this$0;
        if (fragment.isTtsAvailable()) {
            // Any Throwable from the privilege lookup or the recording is caught, so a failure
            // skips the statistic and run() still returns normally.
            try {
                ReadStatUtil.recordEvent(fragment.getBookId(),
                        "tts", PrivilegeHelper.getInstance().getTtsPrivilege());
            } catch (Throwable t) {
            }
        }
    }
}
