package com.torbedor.iReader.ui.window;

/** The auto-scroll panel: scrolling stopped or started, and the speed changed (type 1 faster, -1 slower, 0 set). */
public interface ListenerAutoScroll {
    void changeScrollStatus(boolean isStart);
    void changeSpeed(int speed, int type);
}
