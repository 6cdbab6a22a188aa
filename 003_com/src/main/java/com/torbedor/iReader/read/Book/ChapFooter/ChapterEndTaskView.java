/*
 * Builds and updates a chapter-end card that shows the gold reward earned for reading time and how
 * much more reading earns the next reward. getView lazily inflates the card and applies texts and
 * night styling. bindChapter records which book and chapter it sits under and tracks an
 * impression, and a tap opens a welfare page chosen by source. setBean swaps the data without
 * redrawing, so refresh must follow. Tracking only fires while the card exists and is visible.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.guaman.R;
import com.dj.guaman.reward.GoldChapterEndBean;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicFragmentFactory;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class ChapterEndTaskView {
    private Activity activity;
    private ViewGroup rootLayout;
    private FrameLayout container;
    private TextView titleView;
    private TextView contentView;
    private TextView rightButton;
    private String source;
    private int bookId;
    private int chapterId;
    /**
     * Reward data shown in the card. setBean can replace it, but nothing redraws until refresh is
     * called.
     */
    private GoldChapterEndBean bean;
    /**
     * Whether the reward was already claimed. It switches the title text, button label, button
     * fill and card opacity.
     */
    private boolean received;

    public ChapterEndTaskView(GoldChapterEndBean bean) {
        this.bean = bean;
        this.received = false;
    }

    private void trackEvent(String event) {
        // Events are sent only while the card is built and visible, so calling bindChapter before
        // getView sends nothing.
        if (rootLayout == null || bean == null || rootLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("position", "cointip");
            params.put("reward_type1", "金币");
            params.put("reward_amount1", bean.finishGoldCount);
            params.put("content_number", bean.toMinutesRoundUp(bean.finishReadTime));
            params.put("book_id", bookId);
            params.put("cid", chapterId);
            // task_status is 2 while nextReadDuration is above 0, otherwise 1.
            params.put("task_status", bean.nextReadDuration > 0 ? 2 : 1);

            if (PluginRely.isDebuggable()) {
                LOG.D("gold_recon", "触发布点：" + event + "--》" + params.toString());
            }

            MineRely.sensorsTrack(event, params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void buildView(final Context context) {
        // The layout is inflated into a fresh FrameLayout, assigned to container in the same
        // expression. The child views below are looked up inside it.
        View.inflate(context, R.layout.layout_read_duration_task, container = new FrameLayout(context));

        rootLayout = container.findViewById(R.id.Id_read_task_layout);
        titleView = container.findViewById(R.id.Id_read_task_title);
        contentView = container.findViewById(R.id.Id_read_task_content);
        rightButton = container.findViewById(R.id.Id_read_task_right_button);

        // Texts are applied at build time because refreshTexts also makes the card visible, and
        // trackEvent depends on that visibility.
        refreshTexts();
        applyNightMode(PluginRely.getEnableNight());
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps and offline taps stop here, before tasks are uploaded or the
                // click is tracked.
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (NetUtil.isNetInvalid()) {
                    APP.showToast(R.string.net_error_tips);
                    return;
                }
                TaskMgr.getInstance().uploadTasks();

                trackClick();

                boolean isOldStyle;
                String url;
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);

                // Any source other than "old", including null, opens the new-style half page with
                // fullscreen and gestures turned off. "old" opens the default welfare page
                // scrolled to a task type.
                if (!"old".equals(source)) {
                    isOldStyle = false;
                    bundle.putBoolean("BUNDLE_KEY_NOT_FULLSCREEN", true);
                    bundle.putBoolean("isEnableGuesture", false);
                    url = URL.URL_GOLD_NEWSTYLE + "?halfPageExperimentValue=" + ABTestUtil.getUserGroupEventKey(ABTestUtil.KEY_WELFARE_HALF_PAGE_STYLE) + "&source=readChapterTail";
                } else {
                    isOldStyle = true;
                    bundle.putString("event_parameter_page", "福利");
                    url = URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1006&" + MainTabConfig.getWelfareParam();
                }

                // Opens the page from the activity stored by the latest getView call.
                DynamicFragmentFactory.openPage(isOldStyle, activity, url, bundle, 12296, true);
            }
        });
    }

    private void trackClick() {
        trackEvent("click_item");
    }

    private void refreshTexts() {
        if (rootLayout == null || bean == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);

        String format = APP.getString(received ? R.string.read_task_chapter_end_title_received : R.string.read_task_chapter_end_title);
        Spanned text = Html.fromHtml(String.format(format,
                bean.toMinutesRoundUp(bean.finishReadTime),
                bean.finishGoldCount));
        titleView.setText(text);

        // The second line shows what remains to the next reward. For example, nextReadDuration 30
        // and finishReadTime 20 leave 10, which passes through toMinutesRoundUp. At 0 or below, a
        // default line is shown instead.
        if (bean.nextReadDuration - bean.finishReadTime > 0) {
            String content = APP.getString(R.string.read_task_chapter_end_desc);
            contentView.setText(
                    Html.fromHtml(String.format(
                            content,
                            bean.toMinutesRoundUp(bean.nextReadDuration - bean.finishReadTime),
                            bean.nextGoldCount)));
        } else {
            contentView.setText(APP.getString(R.string.read_task_chapter_end_desc_default));
        }
    }

    public GoldChapterEndBean getTaskInfo() {
        return bean;
    }

    public View getView(Activity activity) {
        this.activity = activity;

        // The view is built once and reused, but the activity is updated on every call so clicks
        // open pages from the latest one.
        if (container == null) {
            buildView(activity);
        }

        return container;
    }

    public void release() {
        // Drops the container and activity, so the next getView builds a new view.
        container = null;
        this.activity = null;
    }

    public void bindChapter(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;

        // The impression is reported only if the card is currently visible.
        trackEvent("get_item");
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setBean(GoldChapterEndBean bean, boolean received) {
        this.bean = bean;
        this.received = received;
    }

    public void refresh() {
        refreshTexts();
        applyNightMode(PluginRely.getEnableNight());
    }

    public void applyNightMode(boolean nightMode) {
        // Nothing is styled before buildView has run.
        if (rootLayout == null || rightButton == null) {
            return;
        }

        rightButton.setText(received ? "已领取" : "去领取");
        rightButton.setBackground(Util.getShapeRoundBg(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Util.dipToPixel2(15),
                received ? 0x59ffffff : 0xd9ffffff));
        // Claimed cards are dimmer, and night mode lowers both levels: 0.55 or 0.2 at night versus
        // 1 or 0.5 by day.
        if (nightMode) {
            rootLayout.setAlpha(received ? 0.2f : 0.55f);
        } else {
            rootLayout.setAlpha(received ? 0.5f : 1f);
        }

    }

}
