/*
 * Centred dialog that tells the reader how many minutes in-text ads are off for, with a continue
 * button and a close button, and reports pop and click analytics. onCreateContentView() lazily
 * builds a NoPageContentView with a night-mode mask. bindData() fills the button and tip text and
 * registers this class as the listener of both buttons. onShown() stores the show time in
 * SPHelper. The clicked flag is set by onButtonClick() and reset by onShown(), and it decides
 * whether onDismiss() reports a close.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class NoPageAdDialog extends ExemptAdBaseDialog {
    private NoPageContentView contentView;
    private boolean clicked;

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

    @Override
    boolean isContinueButton(View v) {
        return contentView != null && v == contentView.continueButton;
    }

    @Override
    void updateTimeText(long leftTimeMix, String unlockTimeFormat) {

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
    void onSubTitleChanged(String subTitle) {
    }

    @Override
    public void onShowChanged(boolean isShow) {
        if (isShow) {
            AdUtil.sendNoPopTipWindowMsg();
        }
    }


    @Override
    public void onDismiss() {
        // Reports a close only when no button click was recorded since onShown().
        if (!clicked) {
            trackClickWindow("点击弹窗关闭按钮");
        }
    }

    @Override
    void bindData(Bundle bundle) {
        // A no-op until the view exists, and the bundle must be non-null.
        if (contentView != null) {
            this.rewardType = bundle.getInt("param_extral_no_ad_reward_type", 0);
            Bundle pageNoAdInfo = AdUtil.getNoAdTimeInfo();
            String continue_btn_txt = bundle.getString("param_extal_no_ad_reward_btntxt", "");
            // An empty or missing text keeps the button's default label.
            if (!TextUtils.isEmpty(continue_btn_txt) && contentView.continueButton != null) {
                contentView.continueButton.setText(continue_btn_txt);
            }
            if (pageNoAdInfo != null) {
                long timeFlag = pageNoAdInfo.getLong("param_no_ad_time_page", 0L);
                // Gives whole minutes, rounded down and never below 1. For example, 90000 ms gives
                // 1; 30000 ms gives 0, which becomes 1; 600000 ms gives 10.
                int time = Math.max(1, (int) (timeFlag / 60000));
                contentView.tipView.setText("现在起免" + time + "分钟文中广告");
            } else {
                // INVISIBLE rather than GONE keeps the tip's space, so the card layout does not
                // shift.
                contentView.tipView.setVisibility(View.INVISIBLE);
            }


            this.contentView.continueButton.setOnClickListener(this);
            this.contentView.closeButton.setOnClickListener(this);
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
    boolean isCloseButton(View v) {
        return contentView != null && v == contentView.closeButton;
    }

    @Override
    void onButtonClick(View v, String name) {
        // The continue button is always reported as 续时长, with no first-click variant. Any other
        // view sends an empty string.
        String content = "";
        if (isCloseButton(v)) {
            content = "关闭";
        } else if (isContinueButton(v)) {
            content = "续时长";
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
                // Anonymous subclass that darkens the view with the inherited maskPaint after its
                // children draw, when night mode is on.
                contentView = new NoPageContentView(PluginRely.getCurrActivity()) {
                    @Override
                    protected void dispatchDraw(Canvas canvas) {
                        super.dispatchDraw(canvas);
                        if (PluginRely.getEnableNight()) {
                            canvas.drawRect(0.0F, 0.0F, (float) this.getMeasuredWidth(), (float) this.getMeasuredHeight(), NoPageAdDialog.this.maskPaint);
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
        // Clearing the cache makes the next show rebuild the view, so bindData() starts from the
        // view's default texts and visibility.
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
        clicked = false;
        // Written on every show, after the pop event and the clicked reset.
        SPHelper.getInstance().setLong("sp_key_no_page_ad_continue_watch_video", PluginRely.getServerTimeOrPhoneTime());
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

}
