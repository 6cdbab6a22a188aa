/*
 * Shows one of three placeholder states inside a container passed in by the caller: loading, empty
 * or network error. At most one placeholder view is attached at a time. Each state view is built
 * on the first onLoading, onNone or onError call and then reused, and showView removes the
 * previous placeholder before adding the new one. currentView is the shared state: it is null
 * while nothing is shown, which is what isHide reports. The error view forwards taps to the
 * listener set by setRetryListener, and the empty view's text follows setNoneMessage even after
 * that view exists.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dj.qinxian.R;
import com.dj.qinxian.state.StateCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.Util;

/**
 * Owns no view of its own: placeholders are added to and removed from container, whose Context is
 * used to build them.
 */
public class StateLayout implements StateCallback {
    private ViewGroup container;

    private View currentView;
    private View loadingView;
    private View noneView;
    private TextView noneText;
    /**
     * Default empty-state text. It is read when the empty view is first built and is replaced by
     * setNoneMessage.
     */
    private CharSequence noneMessage = "没有更多内容啦～";
    private View errorView;
    private View.OnClickListener retryListener;

    public StateLayout(ViewGroup container) {
        this.container = container;
    }

    /**
     * Returns at once if the error view already exists, so its children and click listener are
     * created only once per instance. The whole vertical layout is the clickable area, not just
     * the retry pill.
     */
    private void createErrorView() {
        if (errorView != null) {
            return;
        }
        final Context context = getContext();
        LinearLayout errorLinearLayout = new LinearLayout(context);
        errorLinearLayout.setOrientation(LinearLayout.VERTICAL);
        errorLinearLayout.setGravity(Gravity.CENTER);

        ImageView errorIcon = new ImageView(context);
        errorIcon.setImageResource(R.drawable.icon_network_error);
        errorLinearLayout.addView(errorIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView errorMessageView = new TextView(context);
        errorMessageView.setText("咦，好像没网了？");
        errorMessageView.setTextColor(0xFF999999);
        errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = Util.dipToPixel(context, 24);
        errorLinearLayout.addView(errorMessageView, messageParams);

        TextView retryButton = new TextView(context);
        retryButton.setText("点击重试");
        retryButton.setTextColor(0xFFF0D000);
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        retryButton.setGravity(Gravity.CENTER);
        // 16.5dp is half of the 33dp height set in retryParams, so this radius fully rounds the
        // pill's ends.
        retryButton.setBackgroundDrawable(Util.getShapeRoundBg(Util.dipToPixel(context, 0.67f), 0xFFF0D000, Util.dipToPixel(context, 16.5f), 0));
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(Util.dipToPixel(context, 133), Util.dipToPixel(context, 33));
        retryParams.topMargin = Util.dipToPixel(context, 24);
        errorLinearLayout.addView(retryButton, retryParams);

        errorView = errorLinearLayout;

        // ===================== 事件处理 =====================
        errorLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is read at tap time, so setRetryListener can be called after the
                // view is built. With no listener, only the tracking call runs.
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Built once, like the error view. noneText keeps the message view so setNoneMessage can
     * change it later.
     */
    private void createNoneView() {
        if (noneView != null) {
            return;
        }
        final Context context = getContext();
        LinearLayout errorLinearLayout = new LinearLayout(context);
        errorLinearLayout.setOrientation(LinearLayout.VERTICAL);
        errorLinearLayout.setGravity(Gravity.CENTER);

        ImageView errorIcon = new ImageView(context);
        errorIcon.setImageResource(R.drawable.icon_none_msg);
        errorLinearLayout.addView(errorIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView errorMessageView = new TextView(context);
        errorMessageView.setText(noneMessage);
        errorMessageView.setTextColor(0xFF999999);
        errorMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = Util.dipToPixel(context, 24);
        errorLinearLayout.addView(errorMessageView, messageParams);

        noneText = errorMessageView;
        noneView = errorLinearLayout;
    }

    /**
     * Creates a 50dp animation centred in a FrameLayout. A repeat count of -1 makes it loop
     * without end, restarting from the first frame each time. Playback starts here, when the view
     * is created, not when it is shown.
     */
    private void createLoadingView() {
        if (loadingView != null) {
            return;
        }
        final Context context = getContext();
        int size = Util.dipToPixel(context, 50);
        FrameLayout progressBarContainer = new FrameLayout(context);
        LottieAnimationView lottieView = new LottieAnimationView(context);
        lottieView.setId(R.id.loading_progressBar);
        lottieView.setAnimation(MineRely.getRawJumpResources());
        lottieView.setRepeatCount(-1);
        lottieView.setRepeatMode(LottieDrawable.RESTART);
        lottieView.playAnimation();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        progressBarContainer.addView(lottieView, lp);
        loadingView = progressBarContainer;
    }

    @Override
    public void onNone() {
        createNoneView();
        showView(noneView);
    }

    @Override
    public void onLoading() {
        createLoadingView();
        showView(loadingView);
    }

    @Override
    public void onError() {
        createErrorView();
        showView(errorView);
    }

    /**
     * Returns early when the target is already shown, so the same view is never added to the
     * container twice. Otherwise the current placeholder is removed first. Example: onLoading then
     * onError removes the loading view and adds the error view, and a second onError does nothing.
     */
    protected void showView(@NonNull View targetView) {
        if (currentView == targetView) {
            return;
        }
        hide();
        container.addView(targetView);
        currentView = targetView;
    }

    protected Context getContext() {
        return container.getContext();
    }

    /**
     * Does nothing when no placeholder is shown. Otherwise it detaches the current view and clears
     * currentView, so the next showView adds its target again.
     */
    @Override
    public void hide() {
        if (currentView == null) {
            return;
        }
        Util.removeView(currentView);
        currentView = null;
    }

    @Override
    public boolean isHide() {
        return currentView == null;
    }

    /**
     * Stores the message for a later build of the empty view. If that view already exists, it
     * updates the text at once.
     */
    public void setNoneMessage(CharSequence message) {
        noneMessage = message;
        if (noneText != null) {
            noneText.setText(noneMessage);
        }
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

}
