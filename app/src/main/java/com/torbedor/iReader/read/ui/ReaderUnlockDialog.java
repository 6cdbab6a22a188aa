package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Offers to unlock more chapters by a reward video (UnlockMoreManager): how many chapters are left
 * locked and how many one video unlocks; the unlock and close buttons go to their listeners.
 */
public class ReaderUnlockDialog extends ReaderWindow {
    private final TextView rewardText;
    private final TextView unlockButton;
    private final TextView closeButton;
    private final int lockedChapters;

    public ReaderUnlockDialog(Activity activity, int lockedChapters) {
        super(activity);
        this.lockedChapters = lockedChapters;
        addLine("\u8fd8\u6709 " + lockedChapters + " \u7ae0\u5f85\u89e3\u9501");
        rewardText = addLine(null);
        unlockButton = addButton("\u770b\u89c6\u9891\u89e3\u9501", null);
        closeButton = addButton("\u5173\u95ed", null);
    }

    public void setRewardChapterNums(int chapters) {
        rewardText.setText("\u770b\u4e00\u4e2a\u89c6\u9891\u89e3\u9501 " + chapters + " \u7ae0");
        rewardText.setVisibility(View.VISIBLE);
    }

    public void setUnlockClickListener(View.OnClickListener listener) {
        unlockButton.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setShowListener(DialogInterface.OnShowListener listener) {
        setOnShowListener(listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /** Chapters were unlocked: the dialog closes. */
    public void onUnlockSuccess(int chapters) {
        dismiss();
    }
}
