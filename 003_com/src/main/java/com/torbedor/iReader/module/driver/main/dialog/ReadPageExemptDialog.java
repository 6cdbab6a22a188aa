/*
 * Shows the remaining ad-free reading time on the reading page, under a title that reflects where
 * that time came from. bindData reads the title, added time, book id, remaining time and dialog
 * type from the bundle, then wires up the three buttons. While the dialog shows, updateProgress
 * and updateTitle change the time text and the title. Popups and button clicks are reported
 * through MineRely.sensorsTrack, and the base class sorts clicks using isContinueButton,
 * isCloseButton and isExtraButton.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/**
 * 阅读页免广告弹窗，显示剩余无广告阅读时长
 */
public class ReadPageExemptDialog extends ExemptAdBaseDialog {

    public static final String ADD_EXEMPT_AD_TIME_KEY = "dialog_single_add_exempt_ad_time_key";
    public static final String BOOK_ID_KEY = "DIALOG_BOOK_ID_KEY";

    private ExemptReadTimeContentView contentView;
    /**
     * Last title from bindData or updateTitle; updateTimeText reuses it while time remains.
     */
    private String title;                               //标题
    private String bookId;

    private void setTitleText(String title) {
        if (contentView != null && contentView.titleView != null) {
            contentView.titleView.setText(title);
        }
    }

    @Override
    public void onSubTitleChanged(String str) {
        if (contentView != null) {
            contentView.setSubTitle(str);
        }
    }

    @Override
    public void updateProgress(Bundle bundle) {
        if (bundle == null) return;
        // A missing tick reads as 0, which switches the title to the used-up text.
        long tick = bundle.getLong("param_exempt_ad_read_time_tick_time", 0L);
        updateTimeText(tick, AdUtil.getTimeFormatNoZero(tick));
    }

    @Override
    void updateTimeText(long tick, String timeString) {
        if (contentView != null) {
            contentView.setTimeText(timeString);
            // Example: tick 0 gives "无广告阅读时长已用完". A nonzero tick keeps the title "已赠送无广告阅读福利", but
            // gives "无广告阅读中" when the title is empty.
            if (tick == 0) {
                setTitleText("无广告阅读时长已用完");
            } else {
                // 尽量保持原有的文字
                if (TextUtils.isEmpty(title) || (!title.contains("已赠送") && !title.contains("领取"))) {
                    setTitleText("无广告阅读中");
                } else {
                    setTitleText(title);
                }
            }
        }
    }

    @Override
    boolean isContinueButton(View v) {
        return contentView != null && v == contentView.continueButton;
    }

    @Override
    public void onButtonClick(View v, String trackPosition) {
        try {
            String content = "";
            if (contentView != null && contentView.titleView != null) {
                // Logs the title as currently displayed, which updateTimeText may have replaced.
                content = contentView.titleView.getText().toString().trim();
            }
            JSONObject dataJson = new JSONObject();
            dataJson.put("position", "阅读页免广告弹窗");
            dataJson.put("content", content);
            dataJson.put("button", trackPosition);
            dataJson.put("page", "阅读页");
            dataJson.put("block", "弹窗");
            MineRely.sensorsTrack("click_window", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    String getTrackPosition() {
        if (contentView != null) {
            // Null when no view is built, whereas getTrackExtra returns an empty string.
            return contentView.continueButton.getText().toString();
        }
        return null;
    }

    @Override
    String getTrackExtra() {
        if (contentView != null) {
            return contentView.extraButton.getText().toString();
        }
        return "";
    }

    @Override
    protected String getTrackPageName() {
        return "VIDEO_READ_PAGE";
    }

    @Override
    public View buildContentView() {
        if (PluginRely.getCurrActivity() == null) {
            return null;
        }

        if (contentView == null) {
            contentView = new ExemptReadTimeContentView(PluginRely.getCurrActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ReadPageExemptDialog.this.maskPaint);
                    }
                }
            };
        }
        return contentView;
    }

    @Override
    public void bindData(Bundle data) {
        if (contentView == null) {
            return;
        }
        // data must be non-null, since it is read without a check. addExemptAdTime,
        // remainExemptTime and dialogType are inherited fields filled here.
        title = data.getString("DIALOG_TITLE_KEY", "");
        // 新增免广告时长
        addExemptAdTime = data.getString(ADD_EXEMPT_AD_TIME_KEY, "");
        bookId = data.getString(BOOK_ID_KEY, "");
        // 剩余免广告时间
        remainExemptTime = data.getLong("dialog_remain_exempt_ad_time_key", 0);
        dialogType = data.getString(DialogController.DIALOG_TYPE, "");

        contentView.titleView.setText(title);

        contentView.continueButton.setOnClickListener(this);
        contentView.closeButton.setOnClickListener(this);
        contentView.extraButton.setOnClickListener(this);

        // The initial time text comes from the bundle's remaining time; updateProgress replaces it
        // later.
        String time = AdUtil.getTimeFormatNoZero(remainExemptTime);
        contentView.setTimeText(time);
    }

    @Override
    boolean isCloseButton(View v) {
        return contentView != null && v == contentView.closeButton;
    }

    @Override
    boolean isExtraButton(View v) {
        return contentView != null && v == contentView.extraButton;
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if (contentView != null) {
            contentView = null;
        }
    }

    public void updateTitle(Bundle bundle) {
        String from = "";
        if (bundle != null) {
            from = bundle.getString("no_ad_time_from", "");
        }

        // Any other source, including a missing one, keeps the current title and re-applies it to
        // the view.
        if ("领取".equals(from)) {
            title = "领取无广告阅读时长";
        } else if ("赠送".equals(from)) {
            title = "已赠送无广告阅读福利";
        }
        setTitleText(title);
    }

    @Override
    public void onShown() {
        // The base class runs first, then a popup_window event carries the title from the last
        // bind.
        super.onShown();
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("page", "阅读页");
            dataJson.put("position", "阅读页免广告弹窗");
            dataJson.put("content", title);
            dataJson.put("block", "弹窗");
            MineRely.sensorsTrack("popup_window", dataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // After dismissDialog clears the view, clicks are dropped here before the base handler
        // sees them.
        if (contentView == null) {
            return;
        }
        super.onClick(v);
    }
}
