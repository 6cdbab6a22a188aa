/*
 * Holds four seek bars, created with the window so their ranges and positions can be set before
 * build places them in labelled rows. Each user move on a bar goes to the seek listener's adjust
 * and each release goes to its onSeek, but only after setInited(true). The reset button runs the
 * given Runnable. customSummary is only held for whoever gets and sets it.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.read.Config.OrderedItem;

/**
 * The custom spacing panel (window 900000002): four bars, left/right and top/bottom padding, line
 * and paragraph spacing, each told to the seek listener as it moves, and a reset button.
 */
public class WindowReadCustomDistance extends WindowBase {
    public SeekBar mLRLine_SeekBar;
    public SeekBar mUDLine_SeekBar;
    public SeekBar mLineLine_SeekBar;
    public SeekBar mDuanLine_SeekBar;

    private OrderedItem customSummary;
    private ListenerSeek listenerSeek;
    private Runnable resetListener;
    /**
     * False until the caller sets it, so the bars stay silent while their ranges are first set.
     */
    private boolean inited;

    public WindowReadCustomDistance(Context context) {
        super(context);
        mLRLine_SeekBar = new SeekBar(context);
        mUDLine_SeekBar = new SeekBar(context);
        mLineLine_SeekBar = new SeekBar(context);
        mDuanLine_SeekBar = new SeekBar(context);
    }

    public OrderedItem getCustomSummary() {
        return customSummary;
    }

    public void setCustomSummary(OrderedItem summary) {
        customSummary = summary;
    }

    public void setListenerSeek(ListenerSeek listener) {
        listenerSeek = listener;
    }

    public void setOnResetListener(Runnable listener) {
        resetListener = listener;
    }

    /** Bars not yet given their range do not report moves. */
    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setLRDistance(int max, int min, int step, int progress) {
        set(mLRLine_SeekBar, max, min, progress);
    }

    public void setUDDistance(int max, int min, int step, int progress) {
        set(mUDLine_SeekBar, max, min, progress);
    }

    public void setLineDistance(int max, int min, int step, int progress) {
        set(mLineLine_SeekBar, max, min, progress);
    }

    public void setDuanDistance(int max, int min, int step, int progress) {
        set(mDuanLine_SeekBar, max, min, progress);
    }

    /**
     * Max is set before progress because setProgress clamps to the bar's current max. min only
     * bounds the value set here, and the bar itself still starts at 0. Example: max 50 and min 5
     * turn progress 2 into 5 and progress 80 into 50.
     */
    private static void set(SeekBar bar, int max, int min, int progress) {
        bar.setMax(max);
        bar.setProgress(Math.max(min, Math.min(max, progress)));
    }

    @Override
    public void build(int id) {
        super.build(id);
        addBar("\u5de6\u53f3", mLRLine_SeekBar);
        addBar("\u4e0a\u4e0b", mUDLine_SeekBar);
        addBar("\u884c\u8ddd", mLineLine_SeekBar);
        addBar("\u6bb5\u8ddd", mDuanLine_SeekBar);
        LinearLayout row = addRow();
        // A tap does nothing when no reset listener is set.
        addButton(row, "\u6062\u590d\u9ed8\u8ba4", "RESET", v -> {
            if (resetListener != null) {
                resetListener.run();
            }
        });
    }

    private void addBar(String label, SeekBar bar) {
        LinearLayout row = addRow();
        addLabel(row, label);
        // Zero width with weight 1 lets the bar take the room in the row left after the label.
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // adjust fires on every user move, so the listener sees live values; moves from
                // setProgress are skipped because fromUser is false.
                if (fromUser && inited && listenerSeek != null) {
                    listenerSeek.adjust(seekBar, progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reported on release whatever moved the bar, with the final progress and max.
                if (inited && listenerSeek != null) {
                    listenerSeek.onSeek(seekBar, seekBar.getProgress(), seekBar.getMax());
                }
            }
        });
    }
}
