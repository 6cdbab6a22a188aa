/*
 * Shows the reading page's ad-free reading dialog, with the remaining ad-free time and three
 * buttons: close, free-ad, and VIP. createContentView has to run first, because bindBundle, the
 * title updates and the button checks do nothing while contentView is null. bindBundle fills the
 * text and the fields shared with ExemptAdDialogBase (rewardAmount, noAdTimeMillis, dialogType).
 * updateReadTime then feeds timer ticks into updateTimeTextAbstract. onShow and onButtonClicked
 * send analytics events, and dismiss drops the view so the next createContentView builds a new
 * one.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class ExemptReadTimeDialog extends ExemptAdDialogBase {
    public static final String DIALOG_BOOK_ID_KEY_NAME = "DIALOG_BOOK_ID_KEY";
    public static final String EXEMPT_AD_TIME_KEY = "dialog_single_add_exempt_ad_time_key";
    private ExemptReadTimeContentView contentView;
    private String bookId;
    private String titleValue;

    /**
     * Maps the source flag to a title: "领取" gives the claim title and "赠送" gives the gifted title.
     * With a null bundle or any other value, the current titleValue is kept and applied again.
     */
    public void applyNoAdTimeSource(Bundle bundle) {
        String noAdTimeFrom = "";
        if (bundle != null) {
            noAdTimeFrom = bundle.getString("no_ad_time_from", "");
        }

        if ("领取".equals(noAdTimeFrom)) {
            this.titleValue = "领取无广告阅读时长";
        } else if ("赠送".equals(noAdTimeFrom)) {
            this.titleValue = "已赠送无广告阅读福利";
        }
        setTitleText(titleValue);
    }

    @Override
    void updateTimeTextAbstract(long time, String content) {
        if (contentView != null){
            contentView.setTimeText(content);
            if (time == 0){
                setTitleText("无广告阅读时长已用完");
            }else {
                // Titles set by applyNoAdTimeSource contain "领取" or "已赠送", so this check stops the
                // tick updates from overwriting them.
                if (!TextUtils.isEmpty(titleValue) && (titleValue.contains("已赠送") || titleValue.contains("领取"))) {
                    setTitleText(titleValue);
                } else {
                    setTitleText("无广告阅读中");
                }
            }
        }
    }

    @Override
    public void onAdWallText(String text) {
        if (contentView != null){
            contentView.setAdWallText(text);
        }
    }

    @Override
    public void updateReadTime(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing key reads as 0, which shows the "time used up" title.
        long readTimeTick = bundle.getLong("param_exempt_ad_read_time_tick_time", 0);
        updateTimeTextAbstract(readTimeTick, AdUtil.getTimeFormatNoZero(readTimeTick));
    }

    @Override
    boolean isCloseButton(View v) {
        boolean isClose = false;
        if (contentView != null){
            // Buttons are matched by reference against the content view's own children, so the two
            // helpers below work the same way.
            isClose = v == contentView.closeIcon;
        }
        return isClose;
    }

    @Override
    boolean isFreeAdButton(View v) {
        boolean isFreeAd = false;
        if (contentView != null){
            isFreeAd = v == contentView.freeAdButton;
        }
        return isFreeAd;
    }

    @Override
    boolean isVipButton(View v) {
        boolean isVip = false;
        if (contentView != null){
            isVip = v == contentView.vipButton;
        }
        return isVip;
    }

    @Override
    public View createContentView() {
        // Returns null when there is no current activity, and no view is cached in that case.
        if (PluginRely.getCurrActivity() == null) {
            return null;
        }
        if (contentView == null) {
            // After the children draw, night mode covers the whole view with the base class's
            // paint.
            contentView = new ExemptReadTimeContentView(PluginRely.getCurrActivity()){
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0,0,getMeasuredWidth(),getMeasuredHeight(),ExemptReadTimeDialog.this.paint);
                    }
                }
            };
        }
        return contentView;
    }

    @Override
    public void bindBundle(Bundle bundle) {
        // Requires createContentView to have built the view already; otherwise nothing is read
        // from the bundle.
        if (contentView == null) {
            return;
        }
        titleValue = bundle.getString("DIALOG_TITLE_KEY", "");
        rewardAmount = bundle.getString(EXEMPT_AD_TIME_KEY, "");
        bookId = bundle.getString(DIALOG_BOOK_ID_KEY_NAME, "");
        noAdTimeMillis = bundle.getLong("dialog_remain_exempt_ad_time_key", 0);
        dialogType = bundle.getString("DIALOG_TYPE", "");

        contentView.titleView.setText(titleValue);
        // All three buttons route to this dialog's onClick, which then uses the isCloseButton,
        // isFreeAdButton and isVipButton checks.
        contentView.freeAdButton.setOnClickListener(this);
        contentView.closeIcon.setOnClickListener(this);
        contentView.vipButton.setOnClickListener(this);
        String content = AdUtil.getTimeFormatNoZero(noAdTimeMillis);
        contentView.setTimeText(content);
    }

    @Override
    public void onShow() {
        super.onShow();
        try {
            JSONObject jo = new JSONObject();
            jo.put("page", "阅读页");
            jo.put("position", "阅读页免广告弹窗");
            jo.put("content", titleValue);
            jo.put("block", "弹窗");
            MineRely.sensorsTrack("popup_window", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String getAdPositionExtra() {
        return "VIDEO_READ_PAGE";
    }

    @Override
    public void onButtonClicked(View button, String buttonName) {
        try {
            // Reads the title as currently displayed, which updateTimeTextAbstract may have
            // changed, instead of the bound titleValue.
            String content = contentView == null || contentView.titleView == null
                    ? ""
                    : contentView.titleView.getText().toString().trim();
            JSONObject jo = new JSONObject();
            jo.put("position", "阅读页免广告弹窗");
            jo.put("content", content);
            jo.put("button", buttonName);
            jo.put("page", "阅读页");
            jo.put("block", "弹窗");
            MineRely.sensorsTrack("click_window", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dismiss() {
        // Nulling the view makes the later update calls no-ops and forces a fresh view on the next
        // show.
        super.dismiss();
        if (contentView != null) {
            contentView = null;
        }
    }

    @Override
    String getSubtitle() {
        if (contentView != null) {
            return contentView.vipButton.getText().toString();
        }
        return "";
    }

    @Override
    String getAdWallTitle() {
        if (contentView != null) {
            return contentView.freeAdButton.getText().toString();
        }
        // Returns null here, while getSubtitle returns "" when the view is gone.
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When the view is gone, the base click handling is skipped, but the click is still
        // reported once to the tracking helper.
        if (contentView == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        super.onClick(v);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setTitleText(String content) {
        if (contentView != null && contentView.titleView != null) {
            contentView.titleView.setText(content);
        }
    }

}
