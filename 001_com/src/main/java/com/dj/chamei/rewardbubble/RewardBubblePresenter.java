/*
 * Presenter that forwards calls to a RewardBubbleFragment: each public method checks that
 * getView() is non-null, then delegates to the view and logs under a fixed tag, so calls made with
 * no view attached do nothing.
 */
package com.dj.chamei.rewardbubble;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.iReader.read.TtsNew.fragment.RewardBubbleFragment;
import com.torbedor.iReader.tools.ADLog;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class RewardBubblePresenter extends FragmentPresenter<RewardBubbleFragment> {
    public static final int REQUEST_CODE = 1001;

    public RewardBubblePresenter(RewardBubbleFragment _view) {
        super(_view);
    }

    private void log(String msg) {
        ADLog.I("RewardBubblePresenter", msg);
    }

    public void close() {
        if (getView() != null) {
            getView().finish();
        }
    }

    /**
     * The flag is only logged; the water level is set to 0.3 whether it is true or false.
     */
    public void setAdToView(boolean isAdView) {
        if (getView() != null) {
            log("设置广告到视图: " + isAdView);
            getView().setWaterLevel(0.3f);
        }
    }

    /**
     * Returns 0 when no view is attached, which callers can't tell apart from a real count of
     * zero.
     */
    public int getRewardCount() {
        if (getView() != null) {
            return getView().getRewardCount();
        }
        return 0;
    }

    public void showHelpDialog(Context context, ViewGroup parent) {
        log("显示说明对话框");
    }

    /**
     * The log line is written only after addReward has run.
     */
    public void completeTask(int taskId) {
        if (getView() != null) {
            getView().addReward(taskId);
            log("完成任务: " + taskId);
        }
    }

    public void setWaterLevel(float level) {
        if (getView() != null) {
            getView().setWaterLevel(level);
            log("设置水位: " + level);
        }
    }

    @Override
    public void onResume() {
        if (getView() != null) {
            log("页面恢复");
        }
    }
}
