package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The auto-scroll panel (window 900000001): the speed (on the window's scale, the larger the
 * faster), slower/faster steps (told with type -1 and 1), the scroll mode button and the stop
 * button.
 */
public class WindowAutoScroll extends WindowBase {
    private int max = 100;
    private int min = 1;
    private int speed;
    private ListenerAutoScroll listenerAutoScroll;
    private View.OnClickListener autoScrollListener;
    private TextView modeButton;
    private SeekBar seek;
    private int mode;

    public WindowAutoScroll(Context context) {
        super(context);
    }

    public void init(int max, int min, int speed) {
        this.max = max;
        this.min = min;
        this.speed = speed;
    }

    public void setListenerAutoScroll(ListenerAutoScroll listener) {
        listenerAutoScroll = listener;
    }

    public void setAutoScrollListener(View.OnClickListener listener) {
        autoScrollListener = listener;
    }

    /** Mode 0 turns pages, 1 scrolls. */
    public void setAutoScrollText(int mode) {
        this.mode = mode;
        if (modeButton != null) {
            modeButton.setText(mode == 0 ? "\u8986\u76d6\u6a21\u5f0f" : "\u6eda\u52a8\u6a21\u5f0f");
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout row = addRow();
        addButton(row, "\u51cf\u901f", "SLOWER", v -> step(-1));
        seek = addSeek(row, max - min, speed - min);
        addButton(row, "\u52a0\u901f", "FASTER", v -> step(1));
        seek.setOnSeekBarChangeListener(onSeekStop(seekBar -> {
            speed = seekBar.getProgress() + min;
            if (listenerAutoScroll != null) {
                listenerAutoScroll.changeSpeed(speed, 0);
            }
        }));
        LinearLayout buttons = addRow();
        modeButton = addButton(buttons, "", "MODE", autoScrollListener);
        setAutoScrollText(mode);
        addButton(buttons, "\u9000\u51fa\u81ea\u52a8\u7ffb\u9875", "STOP", v -> {
            if (listenerAutoScroll != null) {
                listenerAutoScroll.changeScrollStatus(false);
            }
        });
    }

    private void step(int type) {
        int next = Math.max(min, Math.min(max, speed + type * 10));
        if (next == speed) {
            return;
        }
        speed = next;
        seek.setProgress(speed - min);
        if (listenerAutoScroll != null) {
            listenerAutoScroll.changeSpeed(speed, type);
        }
    }
}
