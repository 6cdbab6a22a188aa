package com.torbedor.iReader.read.task.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.driver.main.dialog.ExemptReadTimeDialog;

/**
 * The ad-free offer made at the day's first book opening (BookBrowserFragment
 * .showExemptAdTimeDialog): the reading page's ad-free dialog (watch a reward video for ad-free
 * minutes, or open VIP) filled from the ad module's video tactic. A video watched through to its
 * reward closes it and tells the listener to go on (the reader then offers more time); closed
 * without a reward, it tells the close listener (the reader then shows its bottom tips).
 */
public class ReadingExemptAdTimeDialogNew extends ExemptReadTimeDialog {

    public interface onCloseDialogListener {
        void onClose();
    }

    public interface OnContinueListener {
        /** @param isContinue the video's reward was gained */
        void onContinue(boolean isContinue);
    }

    private final String bookId;
    private Bundle data;
    private OnContinueListener listener;
    private onCloseDialogListener closeListener;
    private boolean rewarded;

    /** Shown over the current activity, the reader's. */
    public ReadingExemptAdTimeDialogNew(FragmentActivity activity, String bookId) {
        this.bookId = bookId;
    }

    /** The ad module's video tactic: the minutes a video gives and the ad-free time left. */
    public void bindData(Bundle tactic) {
        data = new Bundle();
        data.putString(TITLE_KEY, APP.getString(R.string.reading_exempt_offer_title));
        data.putString(DIALOG_BOOK_ID_KEY_NAME, bookId);
        if (tactic != null) {
            data.putString(EXEMPT_AD_TIME_KEY, tactic.getString("param_exempt_ad_read_time_acquire_reward", ""));
            data.putLong(REMAIN_TIME_KEY, tactic.getLong("param_exempt_ad_read_time_remain_time", 0L));
        }
    }

    public void setListener(OnContinueListener listener) {
        this.listener = listener;
    }

    public void setCloseListener(onCloseDialogListener closeListener) {
        this.closeListener = closeListener;
    }

    public void show() {
        rewarded = false;
        show(data, null);
    }

    /** The video is played from the reader's ad-free entrance, the one the reader reports. */
    @Override
    protected String getAdPositionExtra() {
        return "VIDEO_NO_AD_READING";
    }

    @Override
    public void onAdDismissed(boolean hasGainReward) {
        super.onAdDismissed(hasGainReward);
        if (hasGainReward) {
            rewarded = true;
            dismiss();
        }
        if (listener != null) {
            listener.onContinue(hasGainReward);
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        if (!rewarded && closeListener != null) {
            closeListener.onClose();
        }
    }
}
