package com.torbedor.iReader.read.task;

import java.util.Set;

/**
 * The reader's side of the gold tasks: what a task fetch found (coins, config, popups).
 */
public interface TaskUiListener {
    void refreshTaskProgress();

    void showTaskPopup(ReadGoldTask task);

    void updateFloatConfig(ReadTaskInfo info);

    void updateGoldNum(int goldNum);

    void updateHalfWelfareUrl(String url);

    void updateNewUserGoldDialogConfig(ReadQuitInfo config);

    void updateTotalCoin(int totalCoin);

    void showNewUserPopup(ConfigItem configItem);

    void updateBookReadTotalTime(long time);

    void updateRiskBookIds(Set<String> set);
}
