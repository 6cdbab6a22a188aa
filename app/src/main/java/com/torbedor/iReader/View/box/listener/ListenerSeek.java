package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** A seek bar of the reader's menus: adjust while dragging, onSeek when let go. */
public interface ListenerSeek {
    void adjust(View view, int progress, int max);

    void onSeek(View view, int progress, int max);
}
