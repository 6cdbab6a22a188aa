package com.torbedor.iReader.ui.window;

/** The brightness controls: the brightness (0..100) while dragging and when set, following the system, night reading and eye protection switched. */
public interface ListenerBright {
    void onChangeBright(float arg0);
    void onSeekBright(float arg0);
    void onSwitchNight(boolean arg0);
    void onSwitchProtectEyes(boolean arg0);
    void onSwitchSys(boolean arg0);
}
