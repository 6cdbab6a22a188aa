/*
 * Shows a gold-coin tip text beside a ring progress bar when logged in, and a tinted login button
 * in its place when logged out. init adds both children to this FrameLayout, where they overlap,
 * and both stay visible until updateLoginStatus hides one of them. A tip set through
 * updateGoldTips stays fully opaque for five seconds and then vanishes at once. Clicks on the ring
 * or the button go to the registered listener and are reported to the analytics helper.
 * updateTheme recolors everything, but only on the main thread.
 */
package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class GoldProgressLayout extends FrameLayout {
    private TextView mTextView;
    private RingProgressBar mProgressBar;
    private TextView mUnloginView;

    /**
     * Holds the tip text and the ring, and is hidden as a whole when logged out.
     */
    private LinearLayout progressLayout;
    private OnGoldLayoutClickListener mListener;
    private Drawable mUnLoginBg;

    private ValueAnimator mAlphaAnimator;
    private final int ALPHA_ANIMA_DURATION = 5000;

    public GoldProgressLayout(Context context) {
        this(context, null);
    }

    public GoldProgressLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldProgressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 显示金币变化的TextView
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTextView.setTextColor(GoldUtil.getThemeColor(null));
        // Starts empty at full alpha, so nothing shows until a tip is set.
        mTextView.setText("");
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressLayout.addView(mTextView, tvParams);

        // 右侧的环形进度条
        mProgressBar = new RingProgressBar(context);
        // The ring is a 23 dp square, spaced 4 dp from the text.
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(Util.dipToPixel2(23),
                Util.dipToPixel2(23));
        progressBarParams.leftMargin = Util.dipToPixel2(4);
        progressLayout.addView(mProgressBar, progressBarParams);
        // The listener is optional; the analytics call runs even when none is set.
        mProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onProgressLayoutClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The animated value is never read, since the update listener is empty. The animator only
        // acts as a 5-second timer whose end hides the tip.
        mAlphaAnimator = ValueAnimator.ofFloat(1);
        mAlphaAnimator.setDuration(ALPHA_ANIMA_DURATION);
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling a running animator also delivers this callback, so onDestory hides
                // any showing tip.
                super.onAnimationEnd(animation);
                if (mTextView != null) {
                    mTextView.setAlpha(0);
                }
            }
        });

        addView(progressLayout);

        // 未登录时显示“登录赚钱”
        mUnloginView = new TextView(context);
        mUnloginView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mUnloginView.setTextColor(GoldUtil.getThemeColor(null));

        mUnLoginBg = APP.getResources().getDrawable(R.drawable.bg_gold_unlogin);
        mUnLoginBg.setColorFilter(GoldUtil.getThemeColor(null), PorterDuff.Mode.SRC_ATOP);
        mUnloginView.setBackground(mUnLoginBg);
        mUnloginView.setGravity(Gravity.CENTER);
        mUnloginView.setText("登录赚钱");

        mUnloginView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUnloginLayoutClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The button has a fixed 74 by 20 dp size. It sits at the FrameLayout's default top-left
        // position, over the same area as the progress row.
        LayoutParams btnParams =new LayoutParams(Util.dipToPixel2(74), Util.dipToPixel2(20));
        addView(mUnloginView, btnParams);
    }

    public void onDestory() {
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }
    }

    public void setClickListener(OnGoldLayoutClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 显示金币提示，动画结束后隐藏
     * @param goldTips
     */
    public void updateGoldTips(String goldTips) {
        // Null or empty tips are ignored and leave the current text and alpha unchanged. A new tip
        // restores alpha to 1 before restarting the timer.
        if (!TextUtils.isEmpty(goldTips)) {
            mTextView.setText(goldTips);
            mTextView.setAlpha(1);
            if (mAlphaAnimator != null) {
                mAlphaAnimator.start();
            }
        }
    }

    public void updateLoginStatus(boolean isLogin) {
        if (isLogin) {
            progressLayout.setVisibility(VISIBLE);
            mUnloginView.setVisibility(GONE);
        } else {
            progressLayout.setVisibility(GONE);
            mUnloginView.setVisibility(VISIBLE);
        }
    }

    public void updateProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.update(progress);
        }
    }

    public void updateTheme(String themeKey) {
        // Off the main thread, the theme change is skipped with only a log entry.
        if (!TtsUtils.isMainThread()) {
            LOG.D("gold_theme", "GoldProgressLayout updateTheme must be invoked from the main thread.");
            LOG.D("gold_theme", "Thread is " + Thread.currentThread().toString());
            return;
        }
        if (mTextView != null) {
            mTextView.setTextColor(GoldUtil.getThemeColor(themeKey));
            mUnloginView.setTextColor(GoldUtil.getThemeColor(themeKey));
            // Reloads the background if it is missing, then tints it with SRC_ATOP, which paints
            // the theme color over the drawable's opaque pixels.
            if (mUnLoginBg == null) {
                mUnLoginBg = APP.getResources().getDrawable(R.drawable.bg_gold_unlogin);
            }
            mUnLoginBg.setColorFilter(GoldUtil.getThemeColor(themeKey), PorterDuff.Mode.SRC_ATOP);
            mUnloginView.setBackground(mUnLoginBg);
        }
        if (mProgressBar != null) {
            mProgressBar.updateTheme(themeKey);
        }

    }

}
