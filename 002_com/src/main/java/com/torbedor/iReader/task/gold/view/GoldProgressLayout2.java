/*
 * Draws a compact gold-coin badge: a ring progress bar with a coin counter beside it, a small dot
 * shown when logged out, and a tip label that plays a 1.2 second task-completed animation. The
 * host sets the tip count and text and then calls startCompleteSingleTaskAnim; a single
 * ValueAnimator then steps through ring highlighting, tip fade-in and rise, and counting the coins
 * up. While the animator runs, updates to progress, login text and clicks are held back; the end
 * listener restores colours, text and the stored progress. Colours are picked again whenever the
 * night mode flag changes.
 */
package com.torbedor.iReader.task.gold.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

/**
 * Relies on the base class calling initViews, which builds every child view and the animator that
 * the other methods use.
 */
public class GoldProgressLayout2 extends BaseAnimProgressLayout {

    /**
     * Static, so every instance shares it; the constructor resets it to 0. It is added to every
     * coin total the badge displays.
     */
    public static int hasPendingPage = 0;
    /**
     * 未登录样式布局
     */
    private View unloginDot;
    /**
     * 进度动画布局
     */
    private LinearLayout progressContainer;
    /**
     * 圆环形进度
     */
    private RingProgressBar ringProgress;
    /**
     * 金币数显示
     */
    private TextView coinText;
    /**
     * 任务完成进度动画中的任务数
     */
    private TextView animTipText;

    /**
     * Created once in initViews and set to null in onDestroy, after which isAnimRunning is false
     * and no new animation can start.
     */
    private ValueAnimator animator;
    private static final int animDuration = 1200;

    /**
     * tipStartY and translationDistance are captured by layoutTipView just before each animation
     * starts, and read in the rise phase.
     */
    private int tipStartY;
    private int translationDistance;
    private int curTipCount;
    private boolean isNight;
    /**
     * addedCoin is the running coin total; extraCoin is its value just before the current
     * animation, and taskCount is the amount that animation adds.
     */
    private int addedCoin;
    private int taskCount;
    private int progress;
    private int extraCoin;
    private DecimalFormat decimalFormat;

    public GoldProgressLayout2(@NonNull Context context) {
        super(context);
        hasPendingPage = 0;
    }

    @Override
    protected void initViews(Context context) {
        isNight = PluginRely.getEnableNight();
        // Turning off child clipping lets the tip label be drawn while it is translated past its
        // normal bounds.
        setClipChildren(false);
        progressContainer = new LinearLayout(context);
        progressContainer.setOrientation(LinearLayout.HORIZONTAL);
        progressContainer.setPadding(0, Util.dipToPixel2(1), 0, Util.dipToPixel2(1));
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(progressContainer, containerParams);

        ringProgress = new RingProgressBar(context);
        ringProgress.setRingWidth(Util.dipToPixel2(1.33f));
        updateRingStyle();
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16));
        progressParams.gravity = Gravity.CENTER_VERTICAL;
        progressContainer.addView(ringProgress, progressParams);

        coinText = new TextView(context);
        coinText.setMinWidth(Util.dipToPixel2(21.33f));
        coinText.setGravity(Gravity.CENTER_VERTICAL);
        coinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        updateCoinTextStyle();
        LinearLayout.LayoutParams coinTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(14));
        coinTextParams.gravity = Gravity.CENTER_VERTICAL;
        // The negative margin pulls the coin text 4.33dp back, so it slides under the ring.
        coinTextParams.leftMargin = -Util.dipToPixel2(4.33f);
        progressContainer.addView(coinText, coinTextParams);

        unloginDot = new View(context);
        updateUnloginDot();
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(Util.dipToPixel2(6), Util.dipToPixel2(6));
        dotParams.gravity = Gravity.RIGHT;
        unloginDot.setLayoutParams(dotParams);
        addView(unloginDot);

        animTipText = new TextView(context);
        animTipText.setTextColor(-42496);
        animTipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        animTipText.setGravity(Gravity.CENTER_VERTICAL);
        animTipText.setIncludeFontPadding(false);
        FrameLayout.LayoutParams animTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        animTextParams.gravity = Gravity.RIGHT;
        animTextParams.rightMargin = Util.dipToPixel2(6);
        animTipText.setAlpha(0);
        addView(animTipText, animTextParams);

        setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Rapid repeat clicks are only tracked. Clicks during the animation are ignored as
                // well, so the listener never fires mid-animation.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!isAnimRunning()) {
                    if (unloginDot != null) {
                        unloginDot.setVisibility(INVISIBLE);
                    }
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // With one value, the animator runs from 0 to 1.2 over 1200 ms with a linear interpolator,
        // so the value equals the elapsed time in seconds.
        animator = ValueAnimator.ofFloat(1.2f);
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (value <= 0.075) {
                    // 0 ~ 0.075
                    if (ringProgress != null) {
                        // Maps 0 to 0.075 onto a blend factor of 0 to 1; for example, 0.0375 gives
                        // 0.5, halfway from the ring colour to the highlight colour.
                        float ea = value * 40f / 3;
                        ringProgress.setProgressColor(Util.getColor(ea, getRingColor(), getHighlightColor()));
                    }
                } else if (value <= 0.15) {
                    // 0.075 ~ 0.15
                    ringProgress.setProgressColor(getHighlightColor());
                    // Fades the tip in: 0.075 gives alpha 0 and 0.15 gives alpha 1.
                    animTipText.setAlpha(value * 40f / 3 - 1);
                } else if (value <= 0.45) {
                    // 0.15 ~ 0.45
                    animTipText.setTranslationY(3 * value * (translationDistance - tipStartY) + (3 * tipStartY - translationDistance) / 2);
                    animTipText.setAlpha(1);
                } else if (value <= 0.75) {
                    // 0.45 ~ 0.75
                    animTipText.setAlpha(0);
                    // Maps 0.45 to 0.75 onto 0 to 1. The counter then climbs from
                    // hasPendingPage+extraCoin to that sum plus taskCount; for example, with a
                    // base of 100 and taskCount 10, the value 0.6 shows 105.
                    float ea = value * 10f / 3 - 1.5f;
                    coinText.setText(String.valueOf((int) (getTotalCoin() + taskCount * ea)));
                    coinText.setTextColor(Util.getColor(ea, getCoinTextColor(), getHighlightColor()));
                } else if (value <= 1.2) {
                    // 0.75 ~ 1.2
                    coinText.setTextColor(-42496);
                    // Shows the final total, addedCoin+hasPendingPage. That equals the end of the
                    // count-up, because addedCoin was set to extraCoin plus the tip count at the
                    // start.
                    coinText.setText(formatCoinText());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (coinText != null) {
                    // Brings the text and the ring back to their themed colours. It then
                    // re-applies the progress that was saved while the ring was forced full.
                    applyTextColor(coinText);
                    coinText.setText(formatCoinText());
                }
                if (animTipText != null) {
                    animTipText.setAlpha(0);
                }
                updateRingStyle();
                updateProgress(progress);
            }
        });
    }

    @Override
    public int getAnimDuration() {
        return animDuration;
    }

    @Override
    public void setCurTipCount(int count) {
        this.curTipCount = count;
    }

    @Override
    public void updateTheme(String theme) {
        // Theme changes off the main thread are dropped, and nothing is restyled unless the night
        // flag actually changed.
        if (TtsUtils.isMainThread()) {
            if (isNight != PluginRely.getEnableNight()) {
                isNight = PluginRely.getEnableNight();
                updateRingStyle();
                updateUnloginDot();
                updateCoinTextStyle();
            }
        }
    }

    @Override
    public void startCompleteSingleTaskAnim() {
        // A start request is ignored while an animation is already running, so addedCoin grows
        // once per animation played.
        if (animator != null && !animator.isRunning()) {
            taskCount = curTipCount;
            extraCoin = addedCoin;
            addedCoin = extraCoin + curTipCount;
            // This must come before start, because the rise phase reads the offsets it records.
            layoutTipView();
            if (animator != null) {
                animator.start();
            }
        }
    }

    @Override
    public void setAnimTipStr(String text) {
        if (this.animTipText != null) {
            this.animTipText.setText(text);
        }
    }

    @Override
    public void onDestroy() {
        if (isAnimRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    public void onStatusChanged(String topStatus, int orientation) {
    }

    @Override
    public void updateLoginStatus(boolean isLogin) {
        if (isLogin) {
            if (unloginDot != null) {
                unloginDot.setVisibility(INVISIBLE);
            }
        } else {
            if (unloginDot != null) {
                unloginDot.setVisibility(VISIBLE);
            }
        }
        // The text is left alone during the animation so the count-up is not overwritten. It is
        // not refreshed later if login changes mid-animation, since the end listener always writes
        // the coin total.
        if (coinText != null && !isAnimRunning()) {
            if (isLogin) {
                coinText.setText(formatCoinText());
            } else {
                coinText.setText("赚金币");
            }
        }
    }

    @Override
    public void updateProgress(int progress) {
        if (this.ringProgress != null) {
            // The value is stored even during the animation, and the ring shows 360 until the end
            // listener applies the stored value.
            this.progress = progress;
            if (!isAnimRunning()) {
                ringProgress.update(progress);
            } else {
                ringProgress.update(360);
            }
        }
    }

    private void updateRingStyle() {
        if (ringProgress != null) {
            ringProgress.setStyle(isNight ? R.drawable.ic_gold_bg_night : R.drawable.ic_gold_bg_day
                    , isNight ? APP.getResources().getColor(R.color.gold_progress_default_color_night) :
                            APP.getResources().getColor(R.color.gold_progress_default_color), getRingColor());
        }
    }

    private void applyTextColor(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getCoinTextColor());
        }
    }

    private void updateUnloginDot() {
        if (unloginDot != null) {
            unloginDot.setBackground(Util.getShapeOvalBg(0, 0, (isNight ? APP.getResources().getColor(R.color.gold_progress_unlogin_night) :
                    APP.getResources().getColor(R.color.gold_progress_unlogin))));
        }
    }

    private void updateCoinTextStyle() {
        applyTextColor(coinText);
        if (coinText != null) {
            coinText.setBackgroundResource(isNight ? R.drawable.ic_gold_right_bg_night : R.drawable.ic_gold_right_bg);
        }
    }

    /**
     * 设置提示的起始位置并记录动画的位移
     */
    private void layoutTipView() {
        // Uses the current laid-out sizes; if the views have not been measured yet, their heights
        // are 0 and the tip starts at getBottom().
        animTipText.setTranslationY(getBottom() - this.animTipText.getHeight());
        // The target offset is the layout's bottom minus the coin text's bottom and half its
        // height.
        translationDistance = getBottom() - coinText.getBottom() - coinText.getHeight() / 2;
        tipStartY = (int) animTipText.getTranslationY();
    }

    private boolean isAnimRunning() {
        return animator != null && animator.isRunning();
    }

    private String formatCoinText() {
        // The displayed total always includes the shared static value on top of addedCoin.
        int coinNum = addedCoin +
                hasPendingPage;
        // Values of 10000 or more are shown in units of 10000 with up to two decimals, so 12345
        // becomes 1.23 and 15000 becomes 1.5, followed by the suffix. If formatting throws, the
        // plain number is shown instead.
        if (coinNum >= 10000) {
            if (decimalFormat == null) {
                decimalFormat = new DecimalFormat("0.##");
            }
            try {
                return decimalFormat.format(coinNum / 10000.0) + "万";
            } catch (Exception e) {
            }
        }
        return String.valueOf(coinNum);
    }

    private int getRingColor() {
        return isNight ? APP.getResources().getColor(R.color.gold_progress_color_night) : APP.getResources().getColor(R.color.gold_progress_color);
    }

    private int getTotalCoin() {
        // This is the count-up's starting value: the total before the current animation.
        return hasPendingPage + extraCoin;
    }

    private int getHighlightColor() {
        // In night mode this gives a different highlight for the ring blend and the count-up. The
        // day value is the same constant that is used for the tip text and the final coin colour.
        return isNight ? -13430272 : -42496;
    }

    private int getCoinTextColor() {
        return isNight ? APP.getResources().getColor(R.color.gold_progress_tv_color_night) : APP.getResources().getColor(R.color.gold_progress_tv_color);
    }
}
