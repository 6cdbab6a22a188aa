/*
 * Holds one reading coin task's state as a mutable bean with plain getters and setters: its
 * identity and key, reward, status, config list, per-book reading limits, timing fields and
 * attached extension objects. Apart from addConfigs, no member checks or changes a value. Three
 * fields have defaults: configs starts as an empty list, createTimeStamp takes server-or-phone
 * time when the object is built, and stepTime starts at 30. Several fields are protected, so
 * subclasses in the package can set them directly without the setters.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadGoldTask {

    //任务Id
    protected String configId;

    /**
     * 任务key
     */
    protected String key;

    /**
     * 任务显示名称
     */
    protected String showName;

    /**
     * 任务详细描述
     */
    protected String content;

    /**
     * 金币个数
     */
    protected int coin;

    /**
     * count has no matching comment or use here beyond its accessors and toString.
     */
    private int count;


    protected String inCrId;

    /**
     * 任务类型
     */
    protected int type;

    /**
     * 任务的配置列表
     */
    protected List<ConfigItem> configs = new ArrayList<>();

    /**
     * 任务状态
     */
    protected int status;

    /**
     * 创建时间
     */
    private long createTimeStamp = Util.getServerTimeOrPhoneTime();

    /**
     * Holds the book this task is tied to, if any. Nothing in this class sets it, so it stays null
     * until setCurrentBook is called.
     */
    private ReadTaskBookExtension currentBook;

    public ReadTaskBookExtension getCurrentBook() {
        return currentBook;
    }

    public void setCurrentBook(ReadTaskBookExtension currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * 展示未点击次数
     */
    private int showNotClickNum;

    private ReadGoldTaskExtension extension;

    private int prestigeNum;

    //强制阅读时长
    protected int forceWaitTime;

    private ReadGoldTaskStatus taskStatus;

    //任务版本
    private int taskVersion;

    //显示插页开关
    private boolean showInsertPage;

    /**
     * 单本阅读时长
     */
    private int oneBookTime;

    /**
     * 单本阅读时长可获取的金币数
     */
    private int oneBookCoin;


    private BeforeDawnBean beforeDawn;

    /**
     * Defaults to 30 when a task never receives a step time; setStepTime replaces it with any int,
     * including zero or negative values.
     */
    private int stepTime = 30;

    private String welfareType;
    private boolean isOnlyBook;

    // 累计阅读时长
    private long todayTimeLong;

    private long seriesWatchTime;


    /**
     * Recreates the list if it was set to null, then appends. A null item is ignored, so the list
     * never gains null entries through this method. Duplicates are kept.
     */
    public void addConfigs(ConfigItem item) {
        if (this.configs == null) {
            this.configs = new ArrayList<>();
        }
        if (item != null) {
            this.configs.add(item);
        }
    }

    public BeforeDawnBean getBeforeDawn() {
        return beforeDawn;
    }

    public int getCoin() {
        return coin;
    }

    public String getConfigId() {
        return this.configId;
    }

    /**
     * Returns the stored list itself, so the caller's changes alter this task's configs.
     */
    public List<ConfigItem> getConfigs() {
        return this.configs;
    }

    public String getContent() {
        return this.content;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTimeStamp() {
        return this.createTimeStamp;
    }

    public ReadGoldTaskExtension getExtension() {
        return this.extension;
    }

    public int getForceWaitTime() {
        return this.forceWaitTime;
    }

    public String getInCrId() {
        return this.inCrId;
    }

    public String getKey() {
        return this.key;
    }

    public int getOneBookCoin() {
        return this.oneBookCoin;
    }

    public int getOneBookTime() {
        return this.oneBookTime;
    }

    public int getPrestigeNum() {
        return this.prestigeNum;
    }

    public long getSeriesWatchTime()
    {
        return seriesWatchTime;
    }
    public String getShowName() {
        return this.showName;
    }

    public int getShowNotClickNum() {
        return this.showNotClickNum;
    }

    public int getStatus() {
        return this.status;
    }

    public int getStepTime() {
        return this.stepTime;
    }

    public ReadGoldTaskStatus getTaskStatus() {
        return this.taskStatus;
    }

    public int getTaskVersion() {
        return this.taskVersion;
    }
    public long getTodayTimeLong()
    {
        return todayTimeLong;
    }

    public int getType() {
        return this.type;
    }

    public String getWelfareType() {
        return this.welfareType;
    }

    public boolean isOnlyBook() {
        return this.isOnlyBook;
    }

    public boolean isShowInsertPage() {
        return showInsertPage;
    }

    public void setBeforeDawn(BeforeDawnBean beforeDawn) {
        this.beforeDawn = beforeDawn;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show up here. Null
     * is accepted.
     */
    public void setConfigs(List<ConfigItem> configs) {
        this.configs = configs;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setExtension(ReadGoldTaskExtension extension) {
        this.extension = extension;
    }

    public void setForceWaitTime(int forceWaitTime) {
        this.forceWaitTime = forceWaitTime;
    }

    public void setInCrId(String inCrId) {
        this.inCrId = inCrId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOneBookCoin(int oneBookCoin) {
        this.oneBookCoin = oneBookCoin;
    }

    public void setOneBookTime(int oneBookTime) {
        this.oneBookTime = oneBookTime;
    }

    public void setOnlyBook(boolean onlyBook) {
        isOnlyBook = onlyBook;
    }

    public void setPrestigeNum(int prestigeNum) {
        this.prestigeNum = prestigeNum;
    }

    public void setSeriesWatchTime(long seriesWatchTime)
    {
        this.seriesWatchTime = seriesWatchTime;
    }
    public void setShowInsertPage(boolean showInsertPage) {
        this.showInsertPage = showInsertPage;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowNotClickNum(int showNotClickNum) {
        this.showNotClickNum = showNotClickNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public void setTaskStatus(ReadGoldTaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskVersion(int taskVersion) {
        this.taskVersion = taskVersion;
    }
    public void setTodayTimeLong(long todayTimeLong)
    {
        this.todayTimeLong = todayTimeLong;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWelfareType(String welfareType) {
        this.welfareType = welfareType;
    }

    /**
     * Prints most fields, but omits configId, taskVersion, showInsertPage, welfareType,
     * isOnlyBook, todayTimeLong and seriesWatchTime. Log output therefore cannot tell apart tasks
     * that differ only in those. configs, extension, currentBook, taskStatus and beforeDawn are
     * printed through their own toString.
     */
    @Override
    public String toString() {
        return "ReadGoldTask{" + "inCrId=" + this.inCrId + ", showName='" + showName + '\'' + ", content='" + content + '\'' + ", type=" + type + ", configs=" + configs
                + ", status=" + status + ", key='" + key + '\'' + ", coin=" + coin + ", createTimeStamp=" + createTimeStamp + ", count=" + count + ", showNotClickNum=" + showNotClickNum
                + ", extension=" + extension + ", prestigeNum=" + prestigeNum + ", taskStatus=" + taskStatus + ", oneBookTime=" + oneBookTime + ", oneBookCoin=" + oneBookCoin + ", currentBook="
                + currentBook + ", forceWaitTime=" + forceWaitTime + ", beforeDawn=" + beforeDawn + ", stepTime=" + stepTime + '}';
    }
}
