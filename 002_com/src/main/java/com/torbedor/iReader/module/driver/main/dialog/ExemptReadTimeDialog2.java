/*
 * Shows the remaining ad-free time as a centered dialog with only a free-ad button and a close
 * button. The content view is created lazily on the current activity, gets a night-mode overlay,
 * and is released on dismiss. bindBundle reads the reward settings and the remaining time, then
 * wires both buttons to the base class's onClick. Pop and click events are sent as JSON analytics,
 * and granted rewards are counted until the dialog is dismissed.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ExemptReadTimeDialog2 extends ExemptAdDialogBase {

    private ExemptReadTimeContentViewNew contentView;
    /**
     * The first free-ad tap of this instance is logged as the free-ad option, and every later tap
     * as extending time.
     */
    private boolean showFreeAdOption = true;
    /**
     * Incremented once for each granted video reward, reset in onDismissed, and exposed through
     * the getter and setter.
     */
    private int rewardCount = 0;
    /**
     * Set after any button tap is logged and cleared on show, so onDismissed logs a close only
     * when the dialog was left without a logged tap.
     */
    private boolean hasClickedClose;


    @Override
    void updateTimeTextAbstract(long timeStamp, String  mTimeFormat) {
        if (contentView != null) {
            // Formats the raw timestamp with getTimeFormat and does not use the format passed in.
            contentView.setTimeText(AdUtil.getTimeFormat(timeStamp));
        }
    }

    @Override
    boolean isCloseButton(View view) {

        // After dismiss clears contentView, no view counts as this button.
        return contentView != null && view == contentView.closeButton;
    }


    @Override
    public void onRewardGained(boolean isTrue) {
        super.onRewardGained(isTrue);
        if (isTrue)
            rewardCount++;
    }


    @Override
    public void onAdDismissed(boolean hasGainReward) {
        if (hasGainReward) {
            // The no-pop-tip message is sent only when a reward was gained.
            AdUtil.sendNoPopTipWindowMsg();
        }
    }


    @Override
    boolean isFreeAdButton(View view) {
        return contentView != null && view == contentView.freeAdButton;
    }

    @Override
    public void onDismissed() {
        rewardCount = 0;
        if (!hasClickedClose)
            trackClickWindow("点击弹窗关闭按钮");
    }

    @Override
    public int getAnimationId() {
        return R.style.animation_default_dialog_center;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (contentView != null) {
            // Dropping the view makes the next createContentView build a new one.
            contentView = null;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        trackPopWindow("提示到账时长弹窗");
        hasClickedClose = false;
    }

    @Override
    public View createContentView() {
        // Without a current activity no view is built and null is returned.
        if (PluginRely.getCurrActivity() == null)
            return null;
        if (contentView == null) {
            contentView = new ExemptReadTimeContentViewNew(PluginRely.getCurrActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    // In night mode a rectangle the size of the view is drawn with paint over the
                    // drawn children.
                    if (PluginRely.getEnableNight())
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
                }
            };
        }
        return contentView;
    }

    @Override
    void bindBundle(Bundle data) {
        // If no view has been created yet, nothing is read, and showAdWall uses the existing
        // rewardAmount and rewardType.
        if (contentView == null) return;

        Bundle msgBundle = AdUtil.getNoAdTimeInfo();
        rewardAmount = data.getString("param_exempt_ad_read_time_acquire_reward", "");
        rewardType = data.getInt("param_extral_no_ad_reward_type", 0);
        if (msgBundle != null) {
            // Without an info bundle, noAdTimeMillis keeps its earlier value.
            noAdTimeMillis = msgBundle.getLong("param_no_ad_time_mix", 0);
        }
        contentView.freeAdButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
        String mTimeFormat = AdUtil.getTimeFormat(noAdTimeMillis);
        LOG.APM_D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]",
                "初始化弹窗的倒计时值为：" + mTimeFormat + " 剩余免广告时长: " + noAdTimeMillis + " 毫秒 ");
        contentView.setTimeText(mTimeFormat);

        contentView.setData(data);

    }


    @Override
    void onAdWallText(String adWallText) {
    }

    @Override
    boolean isVipButton(View view) {
        // With no VIP button, onClick dismisses only through the close button.
        return false;
    }


    @Override
    String getSubtitle() {
        return null;
    }


    @Override
    String getAdWallTitle() {
        return null;
    }

    @Override
    protected String getAdPositionExtra() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    protected String getAdPosition() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    void onButtonClicked(View v, String stat) {
        String contentForJson = "";
        if (isCloseButton(v)) {
            contentForJson = "关闭";
        } else if (isFreeAdButton(v)) {
            // On the first tap showFreeAdOption turns false and the free-ad label is logged; a
            // second tap logs the extend-time label.
            if (showFreeAdOption) {
                showFreeAdOption = false;
                contentForJson = "免广告";
            } else {
                contentForJson = "续时长";
            }
        }
        trackClickWindow(contentForJson);
        // Set even after a close tap, so onDismissed does not log the close a second time.
        hasClickedClose = true;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // After dismiss, taps are only tracked and never reach the base class's handling.
        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void trackClickWindow(String content) {
        try {
            JSONObject mJsonObject = new JSONObject();

            mJsonObject.put("page", "阅读器");
            mJsonObject.put("position", "提示到账时长弹窗");
            mJsonObject.put("from_page", "阅读器");
            mJsonObject.put("from_page_type", "read");
            mJsonObject.put("window_name", "提示到账时长弹窗");
            mJsonObject.put("content", content);

            // Any exception while building or sending the event is swallowed, so tracking never
            // interrupts the dialog.
            MineRely.sensorsTrackNoReplace("click_window", mJsonObject);
        } catch (Exception ignored) {
        }
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int count) {
        rewardCount = count;
    }

    public void trackPopWindow(String name) {
        try {
            JSONObject mJsonObject = new JSONObject();

            mJsonObject.put("page", "阅读器");
            mJsonObject.put("position", name);
            mJsonObject.put("from_page", "阅读器");
            mJsonObject.put("from_page_type", "read");
            mJsonObject.put("window_name", name);

            MineRely.sensorsTrackNoReplace("pop_window", mJsonObject);
        } catch (Exception e) {
        }
    }
}
