package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;

import org.json.JSONObject;

/**
 * The reading-time challenge's entry at a chapter's end (ad slot 1034): how far today's reading is
 * from the target (the bean's timeStatus: 1 far, 2 within 15 minutes, 3 reached) and the prize pool.
 * While it shows and the screen is resumed, the minutes left are refreshed every minute.
 */
public class TimeChallengeView extends FrameLayout {

    private static final long REFRESH_INTERVAL = 60 * 1000L;

    private final TextView titleView;
    private final TextView descView;
    private TimeChallengeBean bean;
    private boolean showing;
    private boolean ticking;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public TimeChallengeView(Context context) {
        super(context);
        inflate(context, R.layout.time_challenge_view, this);
        titleView = findViewById(R.id.time_challenge_title);
        descView = findViewById(R.id.time_challenge_desc);
    }

    public void setData(TimeChallengeBean bean) {
        this.bean = bean;
        refresh();
    }

    /** New data after a fetch: shown again with it. */
    public void bindData(TimeChallengeBean bean) {
        setData(bean);
        setVisibility(View.VISIBLE);
    }

    public boolean isDataValid() {
        return bean != null;
    }

    public TimeChallengeBean getChallengeBean() {
        return bean;
    }

    /** What the entry shows, for the exposure report. */
    public JSONObject getChallengeData() {
        JSONObject data = new JSONObject();
        if (bean != null) {
            try {
                data.put("time_status", bean.getTimeStatus());
                data.put("target_time", bean.getTargetTime());
                data.put("remaining_time", bean.getRemainingTimeText());
                data.put("prize_pool", bean.getFormattedGoldNum());
            } catch (Exception ignored) {
            }
        }
        return data;
    }

    /** The reading time still needed today ("10分钟"). */
    public String getChallengeTime() {
        return bean == null ? "" : bean.getRemainingTimeText();
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /** Shown and the target not reached yet: the minutes left keep counting down. */
    public boolean isChallengeActive() {
        return showing && bean != null && (bean.getTimeStatus() == 1 || bean.getTimeStatus() == 2);
    }

    public void onExpose() {
        refresh();
        startTicking();
    }

    public void onHidden() {
        stopTicking();
    }

    public void onPause() {
        stopTicking();
    }

    public void resumeChallenge() {
        startTicking();
    }

    public void release() {
        stopTicking();
        bean = null;
    }

    private void startTicking() {
        if (!ticking) {
            ticking = true;
            postDelayed(refreshTask, REFRESH_INTERVAL);
        }
    }

    private void stopTicking() {
        ticking = false;
        removeCallbacks(refreshTask);
    }

    private void refresh() {
        if (bean == null) {
            return;
        }
        Context context = getContext();
        String gold = bean.getFormattedGoldNum();
        switch (bean.getTimeStatus()) {
            case 3:
                descView.setText(context.getString(R.string.time_challenge_reached, gold));
                break;
            case 2:
                descView.setText(context.getString(R.string.time_challenge_near, bean.getRemainingTimeText(), gold));
                break;
            default:
                descView.setText(context.getString(R.string.time_challenge_far, bean.getRemainingTimeText(), gold));
                break;
        }
        boolean night = PluginRely.getEnableNight();
        setBackgroundColor(context.getResources().getColor(night ? R.color.time_challenge_bg_night : R.color.time_challenge_bg));
        titleView.setTextColor(context.getResources().getColor(night ? R.color.time_challenge_text_night : R.color.time_challenge_text));
    }
}
