/*
 * Shows one text bubble in the fragment's root frame while a float config is current and no ad
 * page is up. onFloatConfigUpdated stores the config with its arrival time and refreshes.
 * refreshPopup creates the view lazily, sets its text and day or night colours, adds it once at
 * the bottom end, and hides it with GONE rather than removing it. dismiss only hides, so a later
 * refresh can show the bubble again, while dismissAll removes the view and drops the config until
 * a new one arrives.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadTaskInfo;
import com.torbedor.iReader.tools.Util;

/**
 * The reading task's floating bubble over the page: the server's float config (its name and
 * text) shows it at the bottom right, above the bottom bar; it hides while an ad page shows and
 * when the config's time is over, follows day and night, and goes with the page.
 */
public class PopupHelper {

    private final BookBrowserFragment mFragment;
    private ReadTaskInfo mInfo;
    private long mInfoTime;
    private TextView mFloatView;
    private boolean mAdShowing;
    private int mBottomMargin;
    private int mAdPageIndex = -1;
    private int mChapterIndex = -1;

    public PopupHelper(BookBrowserFragment fragment) {
        mFragment = fragment;
    }

    public void onFloatConfigUpdated(ReadTaskInfo info) {
        mInfo = info;
        // Validity is measured from the moment the config reaches this helper.
        mInfoTime = System.currentTimeMillis();
        refreshPopup();
    }

    public boolean isFloatTaskShowing() {
        return isShowing();
    }

    public boolean isShowing() {
        return mFloatView != null && mFloatView.getParent() != null && mFloatView.getVisibility() == View.VISIBLE;
    }

    private boolean isValid() {
        if (mInfo == null || mInfo.config == null) {
            return false;
        }
        // A validTimeMil of zero or less never expires. With 60000 the config is valid up to 59999
        // ms after it arrived and invalid from 60000 ms on.
        return mInfo.validTimeMil <= 0 || System.currentTimeMillis() - mInfoTime < mInfo.validTimeMil;
    }

    public void setAdShowing(boolean showing) {
        mAdShowing = showing;
        refreshPopup();
    }

    public void notifyPageChanged(int chapterIndex, int style) {
        mChapterIndex = chapterIndex;
        refreshTimers();
    }

    public void updateAdPageIndex(int index) {
        mAdPageIndex = index;
    }

    public void setBottomMargin(int margin) {
        mBottomMargin = margin;
        updateBottomMargin(margin);
    }

    /**
     * Both setters store the margin for a bubble not yet added; only an existing bubble with frame
     * layout params gets the new margin straight away.
     */
    public void updateBottomMargin(int margin) {
        mBottomMargin = margin;
        if (mFloatView != null && mFloatView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatView.getLayoutParams();
            // The bubble sits 16 dp above the given margin; refreshPopup uses the same sum when it
            // first adds the bubble.
            params.bottomMargin = margin + Util.dipToPixel2(16);
            mFloatView.setLayoutParams(params);
        }
    }

    /** The config's time is over: the bubble goes. */
    public void refreshTimers() {
        // This only ever hides; showing the bubble again is refreshPopup's job.
        if (!isValid()) {
            dismiss();
        }
    }

    public void refreshPageViews() {
        refreshPopup();
    }

    /** Shows, hides or recolours the bubble after the config, the ad and the theme. */
    public void refreshPopup() {
        if (!isValid() || mAdShowing) {
            if (mFloatView != null) {
                mFloatView.setVisibility(View.GONE);
            }
            return;
        }
        View root = mFragment.getView();
        // Nothing shows until the fragment has a view and that view is a FrameLayout, since the
        // bubble is placed with frame gravity.
        if (!(root instanceof FrameLayout)) {
            return;
        }
        if (mFloatView == null) {
            mFloatView = new TextView(root.getContext());
            mFloatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int pad = Util.dipToPixel2(8);
            mFloatView.setPadding(pad, pad, pad, pad);
        }
        ReadTaskInfo.TaskConfig config = mInfo.config;
        // An empty desc1 leaves the name alone on one line; otherwise the name and desc1 make two
        // lines.
        mFloatView.setText(TextUtils.isEmpty(config.desc1) ? config.name : config.name + "\n" + config.desc1);
        boolean night = PluginRely.getEnableNight();
        mFloatView.setTextColor(night ? 0xFF8A8A8A : Color.WHITE);
        mFloatView.setBackgroundColor(night ? 0xFF333333 : 0xE6E8554D);
        if (mFloatView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            params.rightMargin = Util.dipToPixel2(12);
            params.bottomMargin = mBottomMargin + Util.dipToPixel2(16);
            ((FrameLayout) root).addView(mFloatView, params);
        }
        mFloatView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    public void dismissAll() {
        if (mFloatView != null) {
            Util.removeView(mFloatView);
            mFloatView = null;
        }
        mInfo = null;
    }
}
