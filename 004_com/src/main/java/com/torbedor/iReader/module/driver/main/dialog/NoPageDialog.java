/*
 * Shows a one-time dialog that offers ad-free page time. It has a tip giving that time in whole
 * minutes, a continue button whose label can come from the bundle, and a close button. Its onShow
 * records the current server or phone time in shared preferences, and the manager reads that key
 * to pick the read-time dialog afterwards. Show, click and dismiss callbacks send the same pop and
 * click events as the read-time dialog, and buttonClicked decides whether dismissal counts as a
 * close. It has no countdown and no reward count.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class NoPageDialog extends BaseDialog
{
    /**
     * Built lazily by createContentView and dropped on release; while null, updateContent and the
     * button checks do nothing.
     */
    private NoPageContentView contentView;
    /**
     * Reset on each show and set by any button click; onDismiss reports a close only while it is
     * still false.
     */
    private boolean  buttonClicked;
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
     * exception, including one from the send, is swallowed.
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

    /**
     * Sends pop_window with the title as both position and window name; any exception is
     * swallowed.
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
    /**
     * Every continue click is labelled as an extension, and a click on any other view sends an
     * empty action.
     */
    @Override
    void onButtonClick(View view, String nextUrl)
    {
        String action = "";
        if (isCloseButton(view)){
            action = "关闭";
        }else if (isContinueButton(view)){
            action = "续时长";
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
        rewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
        Bundle noAdTimeInfo = AdUtil.getNoAdTimeInfo();
        String buttonText = bundle.getString("param_extal_no_ad_reward_btntxt", "");
        // An empty or missing label keeps the button's existing text.
        if (!TextUtils.isEmpty(buttonText)){
            TextView continueButton = contentView.continueButton;
            if (continueButton != null){
                continueButton.setText(buttonText);
            }
        }
        if (noAdTimeInfo != null){
            // remaining ad-free time in whole minutes, at least 1
            int minutes = Math.max(1, (int) (noAdTimeInfo.getLong("param_no_ad_time_page", 0L) / 60000L));
            contentView.tipText.setText("现在起免" + minutes + "分钟文中广告");
        }else {
            // INVISIBLE keeps the tip's space in the layout, so the buttons do not move.
            contentView.tipText.setVisibility(View.INVISIBLE);
        }
        // Routes both buttons to this dialog's onClick.
        contentView.continueButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
    }

    @Override
    public void onShow()
    {
        super.onShow();
        trackPopWindow("提示到账时长弹窗");
        // The key written below is the one the manager checks; once it holds a positive time,
        // later show-or-update commands pick the read-time dialog.
        buttonClicked = false;
        // remembers that this dialog has been shown once
        SPHelper.getInstance().setLong("sp_key_no_page_ad_continue_watch_video", PluginRely.getServerTimeOrPhoneTime());
    }

    @Override
    public void onDismiss()
    {
        if (!buttonClicked){
            trackClickWindow("点击弹窗关闭按钮");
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
        NoPageContentView contentView = this.contentView;
        return contentView != null && view == contentView.closeButton;
    }

    @Override
    boolean isContinueButton(View view)
    {
        NoPageContentView contentView = this.contentView;
        return contentView != null && view == contentView.continueButton;
    }

    @Override
    public View createContentView()
    {
        // Returns null when there is no current activity; otherwise the view is built once and
        // reused until release.
        if (PluginRely.getCurrActivity() != null){
            if (contentView == null){
                contentView = new NoPageContentView(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        // night mode overlay
                        if (PluginRely.getEnableNight()){
                            // Drawn after the children, so the night paint covers the whole
                            // content area.
                            canvas.drawRect(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight(),
                                    NoPageDialog.this.nightPaint);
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

    /**
     * Left empty because this dialog shows no countdown.
     */
    @Override
    void onTimeUpdate(long millis, String text)
    {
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
