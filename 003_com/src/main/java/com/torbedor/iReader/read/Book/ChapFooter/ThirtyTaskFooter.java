/*
 * Builds and drives the reward-task block shown at a chapter end. Callers push the reward state
 * through setData and check for changes with isDataChanged. getView inflates the view once and
 * caches it; refresh then redraws the title and opacity from that state. A tap sends analytics and
 * opens the welfare page, going through login first when the user is not signed in. onShow records
 * an exposure, and release drops the cached view so the next getView builds a new one.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ThirtyTaskFooter {

    private boolean received;
    private boolean newUser;
    private String url;
    private float monthAmount;
    private float amount;

    private ViewGroup layoutView;
    private TextView titleView;

    private FrameLayout rootView;
    private Activity activity;

    private DecimalFormat decimalFormat;

    private int itemId;
    private int position;

    /**
     * Compares incoming data field by field with the values last given to setData; floats are
     * compared exactly, so 1.0 against 1.01 counts as a change. Null data, or data whose url is
     * null, never reports a change from that part.
     */
    public boolean isDataChanged(ThirtyTaskData data) {
        if (data == null) {
            return false;
        }
        if (data.amount != amount) {
            return true;
        }
        if (data.monthAmount != monthAmount) {
            return true;
        }
        if (data.isNewUser() != newUser) {
            return true;
        }
        if (data.url != null && !data.url.equals(url)) {
            return true;
        }
        if (data.isFinished() != received) {
            return true;
        }
        return false;
    }

    /**
     * The activity is stored on every call because jumpToWelfare launches from it, but the view is
     * built only on the first call after construction or release.
     */
    public View getView(Activity activity) {
        this.activity = activity;
        if (rootView == null) {
            initView(activity);
        }
        return rootView;
    }

    /**
     * The id and index are kept for later events. The exposure event is dropped by trackEvent when
     * the view is missing or hidden, but the chapter-end exposure count is still increased.
     */
    public void onShow(int id, int index) {
        itemId = id;
        position = index;
        trackEvent("get_Item");
        ReadTaskManager.getInstance().increaseChapterEndExposeCount();
    }

    /**
     * Only rootView and activity are cleared; layoutView and titleView keep the old views until
     * the next getView replaces them through initView.
     */
    public void release() {
        rootView = null;
        activity = null;
    }

    /**
     * Stores state only; nothing on screen changes until refresh runs.
     */
    public void setData(float amount, float monthAmount, String url, boolean newUser,
                        boolean received) {
        this.amount = amount;
        this.monthAmount = monthAmount;
        this.url = url;
        this.newUser = newUser;
        this.received = received;
    }

    /**
     * updateTitle skips its work when no view exists, but applyNightMode uses layoutView directly,
     * so the view from getView must already exist.
     */
    public void refresh() {
        updateTitle();
        applyNightMode(PluginRely.getEnableNight());
    }

    /**
     * A received reward is dimmed further in both modes: in night mode 0.2 instead of 0.55, in day
     * mode 0.5 instead of 1.
     */
    public void applyNightMode(boolean isNightMode) {
        if (isNightMode) {
            layoutView.setAlpha(received ? 0.2f : 0.55f);
        } else {
            layoutView.setAlpha(received ? 0.5f : 1f);
        }
    }

    private void trackClick() {
        trackEvent("click_Item");
    }

    /**
     * Events are sent only while the block exists and is VISIBLE. Any JSON or tracking exception
     * is printed and swallowed, so analytics never breaks the caller.
     */
    private void trackEvent(String event) {
        if (layoutView == null || layoutView.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("position", "30日任务章尾首日提现");
            // New users are reported as 1 and everyone else as 2.
            jsonObject.put("position_id", newUser ? 1 : 2);
            jsonObject.put("content", received ? "已领取" : "未领取");
            jsonObject.put("item_id", itemId);
            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_event", "触发布点：" + event + "--》" + jsonObject.toString());
            }
            MineRely.sensorsTrack(event, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private and final because the login success callback also refers to it. When url is
     * null or empty, the default welfare URL is used instead.
     */
    final void jumpToWelfare() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString("event_parameter_page", "福利");
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            builder.append(URL.URL_WELFARE_DEFAULT);
        } else {
            builder.append(url);
        }
        // The welfare parameter and the origin marker are added with '&' straight after the base
        // URL, with no '?' inserted.
        builder.append("&").append(MainTabConfig.getWelfareParam())
                .append("&page_origin=reader");
        DynamicPageLauncher.startOnlinePage(true, activity, builder.toString(), bundle,
                12296, true);
    }

    private void initView(Activity activity) {
        rootView = new FrameLayout(activity);
        View.inflate(activity, R.layout.layout_thirty_task_chapterend, rootView);

        layoutView = (ViewGroup) rootView.findViewById(R.id.Id_thirty_task_layout);
        titleView = (TextView) rootView.findViewById(R.id.Id_thirty_task_title);

        refresh();

        // Every exit path ends with trackViewOnClick, so the click is always reported to
        // auto-tracking, even when a quick repeat tap or a dead network stops it early.
        layoutView.setOnClickListener(v -> {
            if (PluginRely.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (NetUtil.isNetInvalid()) {
                APP.showToast(R.string.net_error_tips);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            trackClick();
            if (PluginRely.isLoginSuccess()) {
                jumpToWelfare();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("loginTriggerPosition", "30日任务章尾");
                if (newUser) {
                    // Only new users pass the single red-envelope amount; the monthly amount on
                    // the next line is always passed.
                    bundle.putFloat("newUser_red_envelope_coin", amount);
                }
                bundle.putFloat("newUser_red_envelope_month_coin", monthAmount);

                // Login starts from the current app activity, not the stored one, and
                // jumpToWelfare runs as the success callback.
                MineRely.login(APP.getCurrActivity(), bundle, this::jumpToWelfare);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Sets the block VISIBLE again on each call. The text is chosen in this order: received wins
     * over newUser, and any other user gets the generic greeting.
     */
    private void updateTitle() {
        if (layoutView != null) {
            layoutView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            if (received) {
                builder.append("新人红包已领取");
            } else if (newUser) {
                if (decimalFormat == null) {
                    // Created lazily and reused. The pattern "0.#" shows at most one decimal, so
                    // 2.0 shows as 2 and 1.5 as 1.5.
                    decimalFormat = new DecimalFormat("0.#");
                }
                try {
                    builder.append("新用户").append(decimalFormat.format(amount)).append("元红包待领取");
                } catch (Exception e) {
                    // If formatting throws, the raw float text is used instead, for example 2.0.
                    builder.append("新用户").append(amount).append("元红包待领取");
                }
            } else {
                builder.append("恭喜发财，大吉大利");
            }
            titleView.setText(builder.toString());
        }
    }
}
