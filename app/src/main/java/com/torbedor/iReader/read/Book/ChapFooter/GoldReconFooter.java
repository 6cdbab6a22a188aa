package com.torbedor.iReader.read.Book.ChapFooter;

import android.widget.TextView;

import com.dj.qinxian.task.DynamicTask;

/**
 * The reading-time task at a chapter's end: the task it shows (title and coins) and its text,
 * refreshed when the task changes.
 */
public class GoldReconFooter {

    private DynamicTask mTask;
    private TextView mView;
    private boolean mChanged;

    public DynamicTask getTask() {
        return mTask;
    }

    /** keepShown: the view keeps the old text until the next refresh. */
    public void setTask(DynamicTask task, boolean keepShown) {
        mTask = task;
        mChanged = true;
        if (!keepShown) {
            refresh();
        }
    }

    public void refresh() {
        if (mView != null && mTask != null && mChanged) {
            mView.setText(mTask.title + " +" + mTask.reward);
            mChanged = false;
        }
    }
}
