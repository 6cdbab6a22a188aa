/*
 * Shows a seek bar whose scale is the pages of the current chapter or a fixed percent range, both
 * shifted down by min, and a text line with the chapter name and percent. Positions are read from
 * the layout engine core each time they are needed. A released bar, the step buttons and the
 * chapter buttons report to their listeners, and the bar is then refreshed from the engine. init
 * must run before build, since max() and current() read core.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.ui.extension.view.listener.ScrollListener;

/**
 * The reading progress panel (window 900000001): a bar over the book (percent in ten-thousandths,
 * or the pages of the chapter), step buttons and the previous/next chapter and reset buttons
 * (tags Pre, Next, Reset). The bar follows the engine as it lays pages out.
 */
public class WindowReadProgress extends WindowBase {
    private LayoutCore core;
    private boolean byPage;
    private int min;
    private int step = 1;
    private SeekBar seek;
    private TextView percentText;
    private ScrollListener changeSeekListener;
    private ListenerSeekBtnClick seekBtnClickListener;
    private View.OnClickListener clickListener;

    public WindowReadProgress(Context context) {
        super(context);
    }

    public void init(LayoutCore core, boolean byPage, int min, int step) {
        this.core = core;
        this.byPage = byPage;
        this.min = min;
        this.step = step;
    }

    public void setListenerChangeSeek(ScrollListener listener) {
        changeSeekListener = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        seekBtnClickListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private int max() {
        // Last page index of the chapter, never below min: 12 pages give 11, and a one-page
        // chapter with min 0 gives 0.
        return byPage ? Math.max(min, core.getChapterPageCount() - 1) : ReadMenu_Bar.PERCENT_MAX;
    }

    private int current() {
        return byPage ? core.getPageIndexCur() : Math.round(core.getPositionPercent() * ReadMenu_Bar.PERCENT_MAX);
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout text = addRow();
        percentText = addLabel(text, "");
        LinearLayout row = addRow();
        addButton(row, "-", "STEP_BACK", v -> stepBy(-step));
        // Bar values are positions minus min, and min is added back when they are reported.
        seek = addSeek(row, max() - min, current() - min);
        addButton(row, "+", "STEP_ON", v -> stepBy(step));
        seek.setOnSeekBarChangeListener(onSeekStop(seekBar -> {
            if (changeSeekListener != null) {
                changeSeekListener.onScroll(seekBar, seekBar.getProgress() + min);
            }
            showProgress();
        }));
        LinearLayout buttons = addRow();
        addButton(buttons, "\u4e0a\u4e00\u7ae0", "Pre", this::click);
        addButton(buttons, "\u8fd8\u539f", "Reset", this::click);
        addButton(buttons, "\u4e0b\u4e00\u7ae0", "Next", this::click);
        showProgress();
    }

    private void click(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        onChangeDivideStatus(99);
    }

    private void stepBy(int delta) {
        int progress = seek.getProgress() + min;
        if (seekBtnClickListener != null) {
            // Reports the position, the step, and whether the step would pass the end or the
            // start: at 11 of 0..11 with step 1, the first flag is true.
            seekBtnClickListener.onClick(progress, delta, progress + delta > max(), progress + delta < min);
        }
        // The bar is refreshed from the engine rather than moved here.
        onChangeDivideStatus(99);
    }

    /** The engine moved or laid pages out (99: done): the bar shows where the page is. */
    public void onChangeDivideStatus(int status) {
        // Before build or init, nothing is shown or updated.
        if (seek == null || core == null) {
            return;
        }
        // At least 1, so a one-page chapter still has a range. Max is set before progress so that
        // progress is not clamped to the old max.
        seek.setMax(Math.max(max() - min, 1));
        seek.setProgress(current() - min);
        showProgress();
    }

    private void showProgress() {
        if (percentText != null && core != null) {
            String chapter = core.getChapterNameCur();
            percentText.setText((chapter == null ? "" : chapter + "  ")
                    + String.format("%.1f%%", core.getPositionPercent() * 100));
        }
    }
}
