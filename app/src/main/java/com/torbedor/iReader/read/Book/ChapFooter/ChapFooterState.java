package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * The red envelope at a chapter's end (engine item 1016): the coins of its task; a tap takes the
 * envelope (the listener hears the start and the end, so read-aloud does not turn the page
 * meanwhile), after which the task is marked completed and its time kept per type.
 */
public class ChapFooterState {

    /** Where the chapter-end red envelope was last placed; -100 lets it be placed again. */
    public static int redEnvelopesShowIndex = -100;

    public interface StateListener {
        void onFinish();

        void onStart();
    }

    private final RedEnvelopesTask mTask;
    private final int mAmount;
    private TextView mView;
    private StateListener mListener;
    private boolean mNight;

    public ChapFooterState(RedEnvelopesTask task, int amount) {
        mTask = task;
        mAmount = amount;
    }

    public void setListener(StateListener listener) {
        mListener = listener;
    }

    public RedEnvelopesTask getTask() {
        return mTask;
    }

    public View getView(Activity activity) {
        if (mView == null) {
            mView = new TextView(activity);
            mView.setGravity(Gravity.CENTER);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int pad = Util.dipToPixel2(16);
            mView.setPadding(pad, pad, pad, pad);
            mView.setOnClickListener(v -> take());
            updateText();
            setNightMode(mNight);
        }
        return mView;
    }

    private void updateText() {
        if (mView == null) {
            return;
        }
        boolean done = mTask != null && mTask.isCompleted;
        mView.setText(done ? "已领取" + mAmount + "金币" : "点击领取" + mAmount + "金币红包");
        mView.setEnabled(!done);
    }

    private void take() {
        if (mTask == null || mTask.isCompleted) {
            return;
        }
        if (mListener != null) {
            mListener.onStart();
        }
        mTask.isCompleted = true;
        RedEnvelopesTask.updateCompleteTaskTimeStamp(mTask.getType(), System.currentTimeMillis());
        updateText();
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    /** The page with the envelope is shown: the showing is reported once a chapter. */
    public void onShow(String screenName, int bookId, int chapter) {
        try {
            SensorsDataHelper.trackEvent2("get_Item", new JSONObject().put("page", screenName)
                    .put("book_id", bookId).put("chapter", chapter).put("content", "red_envelope"));
        } catch (Exception ignored) {
        }
    }

    public void setNightMode(boolean night) {
        mNight = night;
        if (mView != null) {
            mView.setTextColor(night ? 0xFF8A6A3A : 0xFFE8554D);
            mView.setBackgroundColor(night ? 0xFF2A2A2A : 0xFFFFF0E0);
        }
    }

    public void release() {
        if (mView != null) {
            Util.removeView(mView);
            mView = null;
        }
        mListener = null;
    }
}
