/*
 * Centred dialog that shows the remaining ad-free time and reports its appearance and button
 * clicks as analytics events. onCreateContentView() lazily builds and caches an
 * ExemptReadTimeContentViewNew with a night-mode mask. bindData() fills that view from the bundle
 * and from AdUtil's no-ad info, and makes this class the click listener of both buttons.
 * updateTimeText() refreshes the countdown text. onButtonClick() labels each click and sets
 * clicked, so onDismiss() reports a close only when no button click was recorded since onShown().
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 续时长弹窗
 */
public class ExemptReadTimeDialog extends ExemptAdBaseDialog {
    private ExemptReadTimeContentViewNew contentView;
    private boolean clicked;
    /**
     * Starts true and is cleared by the first continue click. Only that click is reported as 免广告,
     * and every later one as 续时长; nothing here sets it back.
     */
    private boolean adRewardPending = true;
    /**
     * Goes up by one each time onDialogStateChanged() reports a show and is zeroed in onDismiss().
     * setCloseCount() can overwrite it.
     */
    private int closeCount = 0;

    public void trackPopWindow(String windowName) {
        // Any exception while building or sending the event is swallowed, so a tracking failure
        // never reaches the caller.
        try {
            JSONObject json = new JSONObject();
            json.put("page", "阅读器");
            json.put("position", windowName);
            json.put("from_page", "阅读器");
            json.put("from_page_type", "read");
            json.put("window_name", windowName);
            MineRely.sensorsTrackNoReplace("pop_window", json);
        } catch (Exception e) {
        }

    }

    public void setCloseCount(int closeCount) {
        this.closeCount = closeCount;
    }


    @Override
    void updateTimeText(long leftTimeMix, String unlockTimeFormat) {
        // The second argument is ignored and only leftTimeMix is formatted. Before the view
        // exists, nothing happens.
        if (contentView != null) {
            contentView.setTimeText(AdUtil.getTimeFormat(leftTimeMix));
        }
    }

    public int getCloseCount() {
        return this.closeCount;
    }


    @Override
    String getTrackExtra() {
        return null;
    }

    @Override
    boolean isExtraButton(View v) {
        return false;
    }

    @Override
    boolean isContinueButton(View v) {
        return contentView != null && v == contentView.continueButton;
    }

    @Override
    void onSubTitleChanged(String subTitle) {

    }

    @Override
    public void onShowChanged(boolean isShow) {
        if (isShow) {
            AdUtil.sendNoPopTipWindowMsg();
        }
    }


    @Override
    void bindData(Bundle bundle) {
        // Does nothing until onCreateContentView() has built the view. The bundle must be non-null
        // here, or the getString call throws.
        if (contentView != null) {
            Bundle noAdTimeInfo = AdUtil.getNoAdTimeInfo();
            this.acquireRewardText = bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
            this.rewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
            // When AdUtil has no info, noAdTimeMix keeps its previous value, and that value is
            // what gets formatted below.
            if (noAdTimeInfo != null) {
                this.noAdTimeMix = noAdTimeInfo.getLong("param_no_ad_time_mix", 0L);
            }

            // This dialog is the listener for both buttons, so their clicks arrive in onClick().
            this.contentView.continueButton.setOnClickListener(this);
            this.contentView.closeButton.setOnClickListener(this);
            String timeFormat = AdUtil.getTimeFormat(this.noAdTimeMix);
            LOG.APM_D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "初始化弹窗的倒计时值为：" + timeFormat + " 剩余免广告时长: " + this.noAdTimeMix + " 毫秒 ");
            this.contentView.setTimeText(timeFormat);
            this.contentView.setData(bundle);
        }

    }


    @Override
    boolean isCloseButton(View v) {
        return contentView != null && v == this.contentView.closeButton;
    }

    @Override
    public void onDismiss() {
        // Zeroed on every dismissal, so the count starts over for each open period.
        this.closeCount = 0;
        // If no button click was recorded since onShown(), the dismissal is reported as a
        // close-button click.
        if (!clicked) {
            trackClickWindow("点击弹窗关闭按钮");
        }
    }

    /**
     * 上报弹窗点击事件
     */
    public void trackClickWindow(String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("page", "阅读器");
            json.put("position", "提示到账时长弹窗");
            json.put("from_page", "阅读器");
            json.put("from_page_type", "read");
            json.put("window_name", "提示到账时长弹窗");
            json.put("content", content);
            MineRely.sensorsTrackNoReplace("click_window", json);
        } catch (Exception e) {

        }

    }

    @Override
    void onButtonClick(View v, String name) {
        String content = "";
        // A click on any other view is sent with an empty content string. With the continue
        // button, the first click sends 免广告 and the second sends 续时长.
        if (isCloseButton(v)) {
            content = "关闭";
        } else if (isContinueButton(v)) {
            if (adRewardPending) {
                adRewardPending = false;
                content = "免广告";
            } else {
                content = "续时长";
            }
        }
        trackClickWindow(content);
        clicked = true;
    }


    @Override
    public View onCreateContentView() {
        if (PluginRely.getCurrActivity() == null) {
            return null;
        } else {
            if (contentView == null) {
                // Anonymous subclass that paints the inherited maskPaint over the children after
                // they draw, darkening the whole view in night mode.
                contentView = new ExemptReadTimeContentViewNew(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        if (PluginRely.getEnableNight()) {
                            canvas.drawRect(0.0F, 0.0F, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(), ExemptReadTimeDialog.this.maskPaint);
                        }

                    }
                };
            }

            return contentView;
        }
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.animation_default_dialog_center;
    }

    @Override
    public void dismissDialog() {
        // Dropping the cached view makes the next onCreateContentView() build a fresh one.
        super.dismissDialog();
        if (contentView != null) {
            contentView = null;
        }
    }


    @Override
    protected String getTrackPageName() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    String getTrackPosition() {
        return null;
    }

    @Override
    protected String getTrackPageType() {
        return "VIDEOScPageTextLinkmore";
    }


    @Override
    public void onShown() {
        super.onShown();
        trackPopWindow("提示到账时长弹窗");
        // Reset after the pop event so each new showing starts with no recorded click.
        clicked = false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Without a content view, the click is tracked but not passed to the superclass.
        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDialogStateChanged(boolean isShowing) {
        super.onDialogStateChanged(isShowing);
        if (isShowing) {
            this.closeCount = this.closeCount + 1;
        }

    }
}
