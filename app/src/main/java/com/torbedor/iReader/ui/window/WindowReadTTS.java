package com.torbedor.iReader.ui.window;

import android.content.Context;

/** The read-aloud panel (window 900000004): it keeps the minutes after which reading aloud stops. */
public class WindowReadTTS extends WindowBase {
    private int ttsTimeout;

    public WindowReadTTS(Context context) {
        super(context);
    }

    /** Minutes until reading aloud stops; 0 for none. */
    public void setTTSTimeout(int minutes) {
        ttsTimeout = minutes;
    }

    public int getTTSTimeout() {
        return ttsTimeout;
    }
}
