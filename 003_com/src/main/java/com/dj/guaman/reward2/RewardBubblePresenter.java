/*
 * Relays screen actions to a RewardBubbleFragment fetched through the base class's getView,
 * writing an ADLog line under the class tag as it goes. Each method that uses the fragment checks
 * it for null first, so calls made while getView returns null are skipped without error.
 */
package com.dj.guaman.reward2;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.iReader.read.TtsNew.fragment.RewardBubbleFragment;
import com.torbedor.iReader.tools.ADLog;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class RewardBubblePresenter extends FragmentPresenter<RewardBubbleFragment> {

    public static final int REQUEST_CODE_REWARD = 1001;

    public RewardBubblePresenter(RewardBubbleFragment fragment) {
        super(fragment);
    }

    private void log(String message) {
        ADLog.I("RewardBubblePresenter", message);
    }

    public void setWaterLevel(float level) {
        RewardBubbleFragment fragment = getView();
        if (fragment != null) {
            fragment.setWaterLevel(level);
            log("设置水位: " + level);
        }
    }

    public void showInstructionDialog(Context context, ViewGroup root) {
        log("显示说明对话框");
    }

    public void setAdVisible(boolean visible) {
        RewardBubbleFragment fragment = getView();
        if (fragment != null) {
            log("设置广告到视图: " + visible);
            fragment.setWaterLevel(0.3f);
        }
    }

    public void completeTask(int taskId) {
        RewardBubbleFragment fragment = getView();
        if (fragment != null) {
            fragment.completeTask(taskId);
            log("完成任务: " + taskId);
        }
    }

    /**
     * Returns 0 when getView gives no fragment, so a caller cannot tell that case apart from real
     * zero progress.
     */
    public int getTaskProgress() {
        RewardBubbleFragment fragment = getView();
        if (fragment != null) {
            return fragment.getTaskProgress();
        }
        return 0;
    }

    /**
     * Ends the screen through the fragment's finish and does nothing when getView returns null.
     */
    public void close() {
        RewardBubbleFragment fragment = getView();
        if (fragment != null) {
            fragment.finish();
        }
    }

    @Override
    public void onResume() {
        RewardBubbleFragment fragment = getView();
        if (fragment != null) {
            log("页面恢复");
        }
    }
}
