/*
 * A mutable record for one task configuration entry: a duration in seconds, a coin reward, type
 * and status, plus done and reward progress, a payout multiplier and display timings. Most members
 * are plain getters and setters, but three getters derive values. getStepTime falls back to 30
 * when unset, getTimeMSec converts seconds to milliseconds, and getMaxRenderRewardLimit parses a
 * string field into an int, returning 0 when parsing is not possible.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.tools.LOG;

public class ConfigItem {
    protected String id;
    protected int time;
    protected int coin;
    protected int type;
    protected int status;
    private int prestigeNum;
    private int noAdTime;
    private int coin2Cash; //金币转金额
    private boolean hasShow;//是否已经显示过
    private int stepTime;//阶梯间隔时间
    private String voiceUrl;

    private int done_status;//做任务状态
    private int reward_status;//领取奖励状态
    private float reward_amount;//领取金额
    private long done_time;//任务完成时间
    private long reward_time;//奖励领取时间
    /**
     * Starts at 1.0 rather than Java's default of 0.
     */
    private float receiveMultiple = 1.0f;//收益倍率 ,默认1倍
    private int pendantCycleTime;// 挂件弹窗时长
    /**
     * Held as text; getMaxRenderRewardLimit reads it as a number.
     */
    private String max_render_reward_limit;

    public int getCoin() {
        return coin;
    }

    public int getCoin2Cash() {
        return coin2Cash;
    }

    public int getDone_status() {
        return done_status;
    }

    public long getDone_time() {
        return done_time;
    }

    public String getId() {
        return id;
    }

    /**
     * A null value returns 0 at once; empty or non-numeric text throws inside, is logged and also
     * gives 0. Example: "5" gives 5, while "5.0" gives 0.
     */
    public int getMaxRenderRewardLimit() {
        if (max_render_reward_limit == null) return 0;
        try {
            return Integer.parseInt(max_render_reward_limit);
        } catch (Exception e) {
            LOG.e(e);
        }
        return 0;
    }

    public String getMax_render_reward_limit() {
        return max_render_reward_limit;
    }

    public int getNoAdTime() {
        return noAdTime;
    }

    public int getPendantCycleTime() {
        return pendantCycleTime;
    }

    public int getPrestigeNum() {
        return prestigeNum;
    }

    public float getReceiveMultiple() {
        return receiveMultiple;
    }

    public float getReward_amount() {
        return reward_amount;
    }

    public int getReward_status() {
        return reward_status;
    }

    public long getReward_time() {
        return reward_time;
    }

    public int getStatus() {
        return status;
    }

    public int getStepTime() {
        // Zero or negative, including the unset default 0, gives 30; for example stepTime 45 gives
        // 45 and -1 gives 30.
        return stepTime <= 0 ? 30 : stepTime;
    }

    public int getTime() {
        return time;
    }

    public long getTimeMSec() {
        // The long literal forces 64-bit multiplication, so 3,000,000 seconds gives 3,000,000,000
        // ms, past the int limit, without wrapping.
        return time * 1000L;
    }

    public int getType() {
        return type;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setCoin2Cash(int coin2Cash) {
        this.coin2Cash = coin2Cash;
    }

    public void setDone_status(int done_status) {
        this.done_status = done_status;
    }

    public void setDone_time(long done_time) {
        this.done_time = done_time;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Any string is stored; parsing happens only when getMaxRenderRewardLimit is called.
     */
    public void setMax_render_reward_limit(String max_render_reward_limit) {
        this.max_render_reward_limit = max_render_reward_limit;
    }

    public void setNoAdTime(int noAdTime) {
        this.noAdTime = noAdTime;
    }

    public void setPendantCycleTime(int pendantCycleTime) {
        this.pendantCycleTime = pendantCycleTime;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    /**
     * No range check is made; zero or negative multipliers are stored as given.
     */
    public void setReceiveMultiple(float receiveMultiple) {
        this.receiveMultiple = receiveMultiple;
    }

    public void setReward_amount(float reward_amount) {
        this.reward_amount = reward_amount;
    }

    public void setReward_status(int reward_status) {
        this.reward_status = reward_status;
    }

    public void setReward_time(long reward_time) {
        this.reward_time = reward_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The raw value is stored; the fallback to 30 applies only when it is read.
     */
    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    /**
     * Seconds, since getTimeMSec multiplies this by 1000.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    @Override
    public String toString() {
        // Prints stored values, so stepTime shows raw rather than with its fallback of 30, and
        // voiceUrl is not included.
        return
                "ConfigItem{" +
                        "id=" + id +
                        ", time=" + time +
                        ", coin=" + coin +
                        ", type=" + type +
                        ", status=" + status +
                        ", prestigeNum=" + prestigeNum +
                        ", noAdTime=" + noAdTime +
                        ", coin2Cash=" + coin2Cash +
                        ", hasShow=" + hasShow +
                        ", stepTime=" + stepTime +
                        ", done_status=" + done_status +
                        ", reward_status=" + reward_status +
                        ", reward_amount=" + reward_amount +
                        ", done_time=" + done_time +
                        ", reward_time=" + reward_time +
                        ", receiveMultiple=" + receiveMultiple +
                        ", pendantCycleTime=" + pendantCycleTime +
                        ", max_render_reward_limit=" + max_render_reward_limit +
                        '}';
    }
}
