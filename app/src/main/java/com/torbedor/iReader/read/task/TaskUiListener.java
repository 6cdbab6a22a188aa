package com.torbedor.iReader.read.task;

import java.util.Set;

/**
 * The reader's side of the gold tasks: what a task fetch found (coins, config, popups). A listener
 * takes only the answers it shows.
 */
public interface TaskUiListener {
    default void refreshTaskProgress() {
    }

    default void showTaskPopup(ReadGoldTask task) {
    }

    default void updateFloatConfig(ReadTaskInfo info) {
    }

    default void updateGoldNum(int goldNum) {
    }

    default void updateHalfWelfareUrl(String url) {
    }

    default void updateNewUserGoldDialogConfig(ReadQuitInfo config) {
    }

    default void updateTotalCoin(int totalCoin) {
    }

    default void showNewUserPopup(ConfigItem configItem) {
    }

    default void updateBookReadTotalTime(long time) {
    }

    default void updateRiskBookIds(Set<String> set) {
    }
}
