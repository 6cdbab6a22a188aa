package com.torbedor.iReader.ui.window;

/** The brightness controls: the brightness (0..100) while dragging and when set, following the system, night reading and eye protection switched. */
public interface ListenerBright {
    void onChangeBright(float bright);
    void onSeekBright(float bright);
    void onSwitchNight(boolean isNight);
    void onSwitchProtectEyes(boolean isProtectEyes);
    void onSwitchSys(boolean followSystem);
}
