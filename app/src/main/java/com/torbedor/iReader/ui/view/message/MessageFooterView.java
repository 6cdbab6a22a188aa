/*
 * A centred footer whose text is picked by an integer state, and which reports taps only while
 * that state is 3.
 */
package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The footer of a message list: 0 more to load, 1 loading, 2 nothing more, 3 failed. A tap on a
 * failed footer tells the listener, which loads again.
 */
public class MessageFooterView extends TextView {

    public interface OnFooterStateListener {
        void onFooterStateChanged(int newState);
    }

    /**
     * Four texts, indexed by the states 0 to 3 listed in the class comment.
     */
    private static final String[] TEXTS = {"\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a", "\u52a0\u8f7d\u4e2d\u2026",
            "\u6ca1\u6709\u66f4\u591a\u4e86", "\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5"};

    private int mState;
    private OnFooterStateListener mListener;

    public MessageFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = Math.round(14 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setTextColor(0xFF999999);
        setOnClickListener(v -> {
            // Taps in any other state are ignored, so a loading or finished footer starts no
            // reload; the listener receives 3.
            if (mState == 3 && mListener != null) {
                mListener.onFooterStateChanged(mState);
            }
        });
        setState(0);
    }

    public void setState(int state) {
        mState = state;
        // The index is clamped while mState keeps the raw value: -1 shows text 0 and 7 shows text
        // 3, but a footer set to 7 still ignores taps.
        setText(TEXTS[Math.max(0, Math.min(TEXTS.length - 1, state))]);
    }

    public int getState() {
        return mState;
    }

    public void setOnFooterStateListener(OnFooterStateListener listener) {
        mListener = listener;
    }
}
