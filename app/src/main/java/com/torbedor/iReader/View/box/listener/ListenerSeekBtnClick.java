package com.torbedor.iReader.View.box.listener;

/**
 * A step button beside a seek bar: the bar's progress, the step, and whether the step would pass
 * the bar's end or its start.
 */
public interface ListenerSeekBtnClick {
    void onClick(int progress, int step, boolean overMax, boolean overMin);
}
