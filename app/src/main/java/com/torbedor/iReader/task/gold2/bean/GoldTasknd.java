package com.torbedor.iReader.task.gold2.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A coin task of the server's coin-task config: its type, its group (incrId), how often it can be
 * done today (total, remaining), how often a day it may show (cliShowNum, -1: no cap), and its
 * rewards, of which createAward draws the one the next completion pays.
 */
public class GoldTasknd {
    private static final Random RANDOM = new Random();

    private int type;
    private int groupId;
    private int totalCount;
    private int remainCount;
    private int status;
    private int cliShowNum = -1;
    private String showName = "";
    private String content = "";
    private final List<Config> configs = new ArrayList<>();
    private Config award;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCliShowNum() {
        return cliShowNum;
    }

    public void setCliShowNum(int cliShowNum) {
        this.cliShowNum = cliShowNum;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void addConfig(Config config) {
        configs.add(config);
    }

    public List<Config> getConfigs() {
        return configs;
    }

    /** Whether the task can still be done today. */
    public boolean isValid() {
        return remainCount > 0;
    }

    /** Draws the reward the next completion pays, each by its ratio. */
    public void createAward() {
        int sum = 0;
        for (Config c : configs) {
            sum += Math.max(0, c.getRatio());
        }
        award = null;
        int pick = sum > 0 ? RANDOM.nextInt(sum) : 0;
        for (Config c : configs) {
            pick -= Math.max(0, c.getRatio());
            if (pick < 0) {
                award = c;
                break;
            }
        }
    }

    /** The reward createAward drew; null before, or when the task has none. */
    public Config getAward() {
        return award;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", groupId=" + groupId + ", totalCount=" + totalCount
                + ", remainCount=" + remainCount + ", status=" + status + ", cliShowNum=" + cliShowNum + ", showName='" + showName + "'}";
    }
}
