/*
 * Shows the reward amount through a formatted string resource, and dims the whole view to half
 * opacity once the task's status is non-zero. setData stores the JSON and rebuilds both the text
 * and the colours. refreshDayAndNight reads the night flag on every call, so it must run again
 * after the theme changes. Exposure and click events share one builder that reports the task id
 * and whether the reward was taken. The subclass reuses all of this with its own layout and text.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * The new reader's cash reward entry in the reader's bottom bar: the task's amount (the open-book
 * config's "newUserRmb": taskId, amount, status 0 while it may be taken). The reader opens the
 * reward on a click; this view reports its exposure and clicks.
 */
public class NewUserTwoRMBView extends FrameLayout {

    private final TextView textView;
    private final int textRes;
    private JSONObject data;

    public NewUserTwoRMBView(Context context) {
        this(context, R.layout.new_user_two_rmb_view, R.string.new_user_rmb_text);
    }

    /**
     * Subclasses pass their own layout and string. The layout must contain a text view with the id
     * new_user_rmb_text.
     */
    protected NewUserTwoRMBView(Context context, int layout, int textRes) {
        super(context);
        this.textRes = textRes;
        inflate(context, layout, this);
        textView = findViewById(R.id.new_user_rmb_text);
        refreshDayAndNight();
    }

    public void setData(JSONObject data) {
        this.data = data;
        // The "0.##" pattern drops trailing zeros: 2.0 shows "2", 1.5 shows "1.5", and 0.333 shows
        // "0.33". Null data or a missing amount shows "0".
        String amount = new DecimalFormat("0.##").format(data == null ? 0 : data.optDouble("amount", 0));
        textView.setText(getContext().getString(textRes, amount));
        refreshDayAndNight();
    }

    public void refreshDayAndNight() {
        // Null data or a missing status counts as not taken and keeps full opacity.
        boolean taken = data != null && data.optInt("status", 0) != 0;
        boolean night = PluginRely.getEnableNight();
        setBackgroundColor(getResources().getColor(night ? R.color.new_user_rmb_bg_night : R.color.new_user_rmb_bg));
        textView.setTextColor(getResources().getColor(night ? R.color.new_user_rmb_text_night : R.color.new_user_rmb_text));
        setAlpha(taken ? 0.5f : 1f);
    }

    public void exposeNewUserRMB() {
        track("get_Item");
    }

    public void clickNewUserRMB() {
        track("click_Item");
    }

    private void track(String event) {
        // Any failure while building or sending the event is swallowed, so reporting never
        // interrupts the view.
        try {
            JSONObject json = new JSONObject();
            json.put("block", "Item");
            json.put("position", getContext().getString(R.string.new_user_rmb_position));
            // Without data the item id is reported empty and the state as not taken.
            json.put("item_id", data == null ? "" : data.optString("taskId"));
            json.put("content", data != null && data.optInt("status", 0) != 0 ? "已领取" : "未领取");
            MineRely.sensorsTrack(event, json);
        } catch (Exception ignored) {
        }
    }
}
