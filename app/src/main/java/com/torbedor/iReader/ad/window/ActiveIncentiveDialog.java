package com.torbedor.iReader.ad.window;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.dj.muxiang.R;

/**
 * The "watch a video for coins" popup: the most coins a video brings, a button that starts the
 * video (action 1) and one that closes the popup (action 2). It closes itself once the coins are
 * paid.
 */
public class ActiveIncentiveDialog extends Dialog {

    public interface OnActionListener {
        void onAction(int type);
    }

    private final TextView mRewardText;
    private OnActionListener mListener;

    public ActiveIncentiveDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_active_incentive);
        setCanceledOnTouchOutside(false);
        mRewardText = findViewById(R.id.active_incentive_reward);
        findViewById(R.id.active_incentive_open).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAction(1);
            }
        });
        findViewById(R.id.active_incentive_close).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAction(2);
            }
            dismiss();
        });
    }

    public void setMaxRewardCount(int count) {
        mRewardText.setText(getContext().getString(R.string.active_incentive_reward, count));
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    /** The video's coins were paid. */
    public void onRewardSuccess() {
        dismiss();
    }
}
