/*
 * Shows a countdown of remaining ad-free time with a continue button and a close button, and
 * counts rewarded videos completed while the dialog is open. The manager sets the starting reward
 * count before showing this dialog and later reads it back to decide whether to update or release
 * it. updateContent fills the view from the bundle and the ad-time info, and onTimeUpdate
 * refreshes the countdown. The show, click and dismiss callbacks send pop and click analytics
 * events. buttonClicked links each showing to its dismissal.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class ExemptReadTimeDialog extends BaseDialog
{
    /**
     * Built lazily by createContentView and dropped on release; while null, updateContent,
     * onTimeUpdate and the button checks do nothing.
     */
    private ExemptReadTimeContentViewNew contentView;
    /**
     * Reset on each show and set by any button click; onDismiss reports a close only while it is
     * still false.
     */
    private boolean buttonClicked;
    /**
     * Not reset by onShow or release, so only the first continue click on this reused instance
     * gets the ad-free label.
     */
    private boolean firstContinueClick = true;
    /**
     * Rewarded videos for the current showing: incremented on success, cleared on dismiss, and
     * compared by the manager with the allowed count.
     */
    private int rewardCount = 0;

    @Override
    public void release()
    {
        super.release();
        if (contentView != null){
            contentView = null;
        }
    }

    /**
     * Sends a click_window event with fixed page and window fields plus the given action; any
     * exception, including one from the send, is swallowed so tracking cannot break the click.
     */
    public void trackClickWindow(String action){
        try {
            JSONObject jo = new JSONObject();
            jo.put("page", "阅读器");
            jo.put("position", "提示到账时长弹窗");
            jo.put("from_page", "阅读器");
            jo.put("from_page_type", "read");
            jo.put("window_name", "提示到账时长弹窗");
            jo.put("content", action);
            MineRely.sensorsTrackNoReplace("click_window", jo);
        } catch (Exception e) {
            // JSON转化异常
        }
    }

    public void setRewardCount(int rewardCount)
    {
        this.rewardCount = rewardCount;
    }

    public int getRewardCount()
    {
        return rewardCount;
    }

    /**
     * Like trackClickWindow but for pop_window, using the title as both position and window name
     * and adding no content field.
     */
    public void trackPopWindow(String title){
        try {
            JSONObject jo = new JSONObject();
            jo.put("page", "阅读器");
            jo.put("position", title);
            jo.put("from_page", "阅读器");
            jo.put("from_page_type", "read");
            jo.put("window_name", title);
            MineRely.sensorsTrackNoReplace("pop_window", jo);
        } catch (Exception e) {
            // JSON转化异常
        }
    }

    @Override
    void onTimeUpdate(long millis, String text)
    {
        ExemptReadTimeContentViewNew contentView = this.contentView;
        if (contentView != null){
            // The text argument is ignored; the countdown always comes from formatting millis.
            contentView.setCountdownText(AdUtil.getTimeFormat(millis));
        }
    }

    @Override
    void onButtonClick(View view, String nextUrl)
    {
        String action;
        if (isCloseButton(view)){
            action = "关闭";
        }else if (isContinueButton(view)){
            // the first click is tracked as ad-free, later ones as extension
            if (firstContinueClick){
                firstContinueClick = false;
                action = "免广告";
            }else {
                action = "续时长";
            }
        }else {
            action = "";
        }
        trackClickWindow(action);
        buttonClicked = true;
    }

    @Override
    void updateContent(Bundle bundle)
    {
        // Nothing is bound before createContentView has built the view.
        if (contentView == null)
            return;
        Bundle noAdTimeInfo = AdUtil.getNoAdTimeInfo();
        rewardText = bundle.getString("param_exempt_ad_read_time_acquire_reward", "");
        rewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
        // Without ad-time info, the remainTime the dialog already holds is kept and shown.
        if (noAdTimeInfo != null){
            remainTime = noAdTimeInfo.getLong("param_no_ad_time_mix", 0L);
        }
        // Routes both buttons to this dialog's onClick.
        contentView.continueButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
        String timeFormat = AdUtil.getTimeFormat(remainTime);
        LOG.APM_D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]",
                "初始化弹窗的倒计时值为：" + timeFormat
                + " 剩余免广告时长: " + remainTime + " 毫秒 ");
        contentView.setCountdownText(timeFormat);
        contentView.bindData(bundle);
    }

    /**
     * Clearing buttonClicked here lets each showing report its own dismissal.
     */
    @Override
    public void onShow()
    {
        super.onShow();
        trackPopWindow("提示到账时长弹窗");
        buttonClicked = false;
    }

    @Override
    public void onDismiss()
    {
        // Clearing here means getRewardCount reads 0 after a dismissal, even before the manager
        // sets a new count.
        rewardCount = 0;
        if (!buttonClicked){
            trackClickWindow("点击弹窗关闭按钮");
        }
    }

    @Override
    public void onRewardVideoResult(boolean success)
    {
        super.onRewardVideoResult(success);
        // Only successful videos count; for example, a count that started at 1 after the no-page
        // dialog becomes 2 after one success.
        if (success){
            rewardCount++;
        }
    }

    @Override
    public void onNoMoreTipChecked(boolean checked)
    {
        if (checked){
            AdUtil.sendNoPopTipWindowMsg();
        }
    }

    @Override
    boolean isCloseButton(View view)
    {
        ExemptReadTimeContentViewNew contentView = this.contentView;
        return contentView != null && view == contentView.closeButton;
    }

    @Override
    boolean isContinueButton(View view)
    {
        ExemptReadTimeContentViewNew contentView = this.contentView;
        return contentView != null && view == contentView.continueButton;
    }

    @Override
    public View createContentView()
    {
        // Returns null when there is no current activity; otherwise the view is built once and
        // reused until release.
        if (PluginRely.getCurrActivity() != null){
            if (contentView == null){
                contentView = new ExemptReadTimeContentViewNew(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        // night mode overlay
                        if (PluginRely.getEnableNight()){
                            // Drawn after the children, so the night paint covers the whole
                            // content area.
                            canvas.drawRect(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight(),
                                    ExemptReadTimeDialog.this.nightPaint);
                        }
                    }
                };
            }
            return contentView;
        }
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
        // Without a content view the click is only reported to analytics and is not passed to
        // BaseDialog.
        if (contentView == null){
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        super.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    void onTimeFinish(String text)
    {
    }

    @Override
    String getExtraText()
    {
        return null;
    }

    @Override
    protected Drawable getHeaderDrawable()
    {
        return null;
    }

    @Override
    public int getAnimationStyle()
    {
        return R.style.animation_default_dialog_center;
    }

    @Override
    protected String getAdPosition()
    {
        // Ad and video positions use the same identifier.
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    boolean isOtherButton(View view)
    {
        return false;
    }

    @Override
    protected String getVideoPosition()
    {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    public int getGravity()
    {
        return 17;
    }

    @Override
    String getTitle()
    {
        return null;
    }
}
