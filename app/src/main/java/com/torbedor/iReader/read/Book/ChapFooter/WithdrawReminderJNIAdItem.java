/*
 * Shows how much cash can be withdrawn and how much reading is still needed, in a text view built
 * as soon as the item is made. setData computes the text from the bean; a tap opens the bean's
 * jump link and onExpose reports a showing. Until setData has been given a non-null bean, taps and
 * exposures do nothing. Colours follow the day or night flag passed to setColorByNightMode.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.task.WithdrawReminderBean;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * The cash-out reminder at a chapter's end (engine item 1042): how much can be withdrawn and how
 * many minutes of reading are left before it; a tap opens the withdrawal page.
 */
public class WithdrawReminderJNIAdItem {

    private final TextView mView;
    private WithdrawReminderBean mData;

    public WithdrawReminderJNIAdItem(Activity activity) {
        mView = new TextView(activity);
        mView.setGravity(Gravity.CENTER);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = Util.dipToPixel2(14);
        mView.setPadding(pad, pad, pad, pad);
        // The current mData is read at tap time; a tap before any data is ignored.
        mView.setOnClickListener(v -> {
            if (mData != null) {
                UrlLauncher.open(mData.getJumpUrl());
            }
        });
        // Every new view starts in day colours until the caller says otherwise.
        setColorByNightMode(false);
    }

    public void setData(WithdrawReminderBean data) {
        mData = data;
        // A null bean clears mData, which turns off taps and exposure reports, but the text
        // already shown stays.
        if (data == null) {
            return;
        }
        // Remaining amount clamped at 0, so reading past the limit counts as done. The divide by
        // 60 below rounds up: left 61 gives (61 + 59) / 60 = 2 minutes, left 60 gives 1, left 1
        // gives 1.
        int left = Math.max(0, data.getLimitTime() - data.getRealReadTime());
        // With time left the text names minutes and money (two decimals); at 0 only the money and
        // a prompt to withdraw are shown.
        mView.setText(left > 0
                ? String.format("再读%d分钟，可提现%.2f元", (left + 59) / 60, data.getMoney())
                : String.format("可提现%.2f元，去提现", data.getMoney()));
    }

    public View getView() {
        return mView;
    }

    /**
     * Nothing is reported until data has been set.
     */
    public void onExpose() {
        if (mData == null) {
            return;
        }
        try {
            SensorsDataHelper.trackEvent2("get_Item", new JSONObject().put("content", "withdraw_reminder"));
        } catch (Exception ignored) {
        }
    }

    public void setColorByNightMode(boolean night) {
        mView.setTextColor(night ? 0xFF8A8A8A : 0xFFE8554D);
        mView.setBackgroundColor(night ? 0xFF2A2A2A : 0xFFFFF3E8);
    }
}
