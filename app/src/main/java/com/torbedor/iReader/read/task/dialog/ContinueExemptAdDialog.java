package com.torbedor.iReader.read.task.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.module.driver.main.dialog.ExemptReadTimeContentViewNew;
import com.torbedor.iReader.module.driver.main.dialog.ExemptReadTimeDialog2;

/**
 * The reader's "more ad-free time" dialog, shown once a video has given ad-free time
 * (BookBrowserFragment.showContinueExemptAdDialog): the time left, counting down as the reader
 * reports it, and another video for the minutes the ad module's tactic names.
 */
public class ContinueExemptAdDialog extends ExemptReadTimeDialog2 {

    private Bundle data;
    private String time;

    /** Shown over the current activity, the reader's. */
    public ContinueExemptAdDialog(FragmentActivity activity) {
        super();
    }

    /** The time left, formatted; shown at once while the dialog shows. */
    public void updateTime(String time) {
        this.time = time;
        if (isShowing()) {
            View view = createContentView();
            if (view instanceof ExemptReadTimeContentViewNew) {
                ((ExemptReadTimeContentViewNew) view).setTimeText(time);
            }
        }
    }

    /**
     * The ad module's video tactic (the minutes another video gives).
     *
     * @param bookId the book it is offered over; the dialog's events name the reader, not the book
     */
    public void updateContentInfo(Bundle tactic, String bookId) {
        data = tactic;
    }

    public void show() {
        show(data == null ? new Bundle() : data, null);
        if (time != null) {
            updateTime(time);
        }
    }
}
