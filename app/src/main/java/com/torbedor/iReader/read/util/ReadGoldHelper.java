package com.torbedor.iReader.read.util;

import com.dj.qinxian.readtask.ReadGoldStage;
import com.torbedor.iReader.read.task.ConfigItem;

import java.util.List;

/**
 * The stages of the reading-gold task (its configs: each one so much reading time and its coins);
 * the stage of a reading time is the last one reached.
 */
public class ReadGoldHelper {
    private final List<ConfigItem> configs;

    public ReadGoldHelper(List<ConfigItem> configs) {
        this.configs = configs;
    }

    /** The stage reached after readMillis of reading (stage 0 before the first); coins count only logged in. */
    public ReadGoldStage getStage(long readMillis, boolean loggedIn) {
        int stage = 0;
        int coins = 0;
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                ConfigItem item = configs.get(i);
                if (item != null && readMillis >= item.getTimeMSec()) {
                    stage = i + 1;
                    coins = loggedIn ? item.getCoin() : 0;
                }
            }
        }
        return new ReadGoldStage(stage, coins);
    }
}
