package com.torbedor.iReader.task.gold.view;

/**
 * Hears the reader's coin progress: a tap on the ring, or on "log in to earn".
 */
public interface OnGoldLayoutClickListener {
    void onProgressLayoutClick();

    void onUnloginLayoutClick();
}
