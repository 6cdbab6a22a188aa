/*
 * A centred pop-up that tells the reader how many minutes of in-page ads are now waived, with a
 * duration button and a close button. It plugs into ExemptAdDialogBase by supplying a
 * NoPageContentView, the ad position strings, button identification for click routing and bundle
 * binding; several base hooks are left empty or return null. onShow stores the show time in shared
 * preferences, and DialogCommandHandler checks that value before choosing this dialog. Pop-ups and
 * clicks are reported as JSON analytics events.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class TimeTipDialog extends ExemptAdDialogBase {

    /**
     * Created lazily in createContentView and dropped in dismiss(), so the next show after
     * dismiss() gets a fresh view.
     */
    private NoPageContentView contentView;
    /**
     * Set when a button click is tracked, so onDismissed reports a close only for dismissals with
     * no click.
     */
    private boolean hasClicked;

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Once the view has been released, the click is still passed to the auto-tracker but not
        // to the base handler.
        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        super.onClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View createContentView() {
        if (PluginRely.getCurrActivity() == null) {
            return null;
        }
        if (contentView == null) {
            // The anonymous subclass draws the shared translucent paint over the whole view after
            // its children when night mode is on.
            contentView = new NoPageContentView(PluginRely.getCurrActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), TimeTipDialog.this.paint);
                    }
                }
            };
        }
        return contentView;
    }

    @Override
    protected String getAdPosition() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    String getSubtitle() {
        return null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // hasClicked is reset for each new showing.
        trackPopWindow("提示到账时长弹窗");
        hasClicked = false;
        // This stored time is what stops DialogCommandHandler from choosing the tip again.
        SPHelper.getInstance().setLong("sp_key_no_page_ad_continue_watch_video", PluginRely.getServerTimeOrPhoneTime());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (contentView != null) {
            contentView = null;
        }
    }

    @Override
    public void onDismissed() {
        // A dismissal with no tracked button click, such as an outside touch, is reported as a
        // close.
        if (!hasClicked) {
            trackClickWindow("点击弹窗关闭按钮");
        }

    }

    @Override
    protected String getAdPositionExtra() {
        return "VIDEOScPageTextLinkmore";
    }

    @Override
    String getAdWallTitle() {
        return null;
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
        // Null keeps NoPageContentView's own background instead of the base rounded card.
        return null;
    }

    @Override
    boolean isVipButton(View view) {
        return false;
    }

    @Override
    boolean isCloseButton(View view) {
        return contentView != null && view == contentView.closeButton;
    }

    @Override
    boolean isFreeAdButton(View view) {
        return contentView != null && view == contentView.durationButton;
    }

    @Override
    void bindBundle(Bundle bundle) {
        if (contentView == null) {
            return;
        }
        // Fills the inherited rewardType field, which defaults to 0.
        rewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
        Bundle noAdInfo = AdUtil.getNoAdTimeInfo();
        String btnText = bundle.getString("param_extal_no_ad_reward_btntxt", "");
        // Empty or missing button text keeps the view's default label.
        if (!TextUtils.isEmpty(btnText) && contentView.durationButton != null) {
            contentView.durationButton.setText(btnText);
        }
        if (noAdInfo != null) {
            long timeMill = noAdInfo.getLong("param_no_ad_time_page", 0);
            // Whole minutes, rounded down, never below 1: 150000 ms gives 2, and both 30000 ms and
            // 0 give 1.
            int minVal = Math.max(1, (int) (timeMill / 60000));
            contentView.contentText.setText("现在起免" + minVal + "分钟文中广告");
        } else {
            // INVISIBLE keeps the text's space in the layout.
            contentView.contentText.setVisibility(View.INVISIBLE);
        }
        // Listeners are attached on each bind so both buttons reach onClick.
        contentView.durationButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
    }

    @Override
    void onAdWallText(String adwallTxt) {

    }

    // #region  数据上报
    @Override
    void onButtonClicked(View v, String currentAdPosition) {
        // Any other view yields an empty content value.
        String position = isCloseButton(v) ? "关闭" : isFreeAdButton(v) ? "续时长" : "";
        trackClickWindow(position);
        hasClicked = true;
    }

    public void trackClickWindow(String content) {
        // Any exception while building or sending the event is swallowed, so tracking cannot break
        // the dialog flow.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读器");
            jsonObject.put("position", "提示到账时长弹窗");
            jsonObject.put("from_page", "阅读器");
            jsonObject.put("from_page_type", "read");
            jsonObject.put("window_name", "提示到账时长弹窗");
            jsonObject.put("content", content);
            MineRely.sensorsTrackNoReplace("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * The position value is also sent as the window name.
     */
    public void trackPopWindow(String position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读器");
            jsonObject.put("position", position);
            jsonObject.put("from_page", "阅读器");
            jsonObject.put("from_page_type", "read");
            jsonObject.put("window_name", position);
            MineRely.sensorsTrackNoReplace("pop_window", jsonObject);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAdDismissed(boolean playHalf) {
        // The no-pop-tip message is sent only when playHalf is true.
        if (playHalf) {
            AdUtil.sendNoPopTipWindowMsg();
        }
    }

    @Override
    void updateTimeTextAbstract(long time, String text) {

    }
}
