/*
 * Decides whether the surprise red packet dialog may appear and keeps the state for that in
 * SPHelperTemp: the day it was last shown, the last close day with a consecutive-close count, and
 * a ban flag with its start time. isServerAllowed requires the backend switch to be exactly "1"
 * and then defers to shouldShow, which refuses during a ban or when the stored show day is today.
 * Callers record a show with recordShowDate and a close with recordCloseEvent, and the third close
 * on consecutive days starts a seven-day ban and clears the count. A ban is lifted lazily: the
 * next isBanned check after seven days resets the stored state.
 */
package com.torbedor.iReader.read.task.dialog;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 惊喜红包弹窗辅助类
 * 提供弹窗显示控制、连续关闭检测、7天冷却期管理等核心功能
 */
public class SurpriseRedPacketHelper {
    
    
    // SharedPreferences 存储的 Key
    private static final String KEY_LAST_SHOW_DATE = "surprise_red_packet_last_show_date";
    private static final String KEY_LAST_CLOSE_DATE = "surprise_red_packet_last_close_date";
    private static final String KEY_CLOSE_COUNT = "surprise_red_packet_close_count";
    /** 连续关闭阈值 */
    private static final int MAX_CONSECUTIVE_CLOSES = 3;
    /** 冷却期时长 - 7天（毫秒） */
    private static final long BAN_DURATION_MS = 7L * 24 * 60 * 60 * 1000;
    
    /** 是否已被屏蔽的标志 */
    private static final String KEY_IS_BANNED = "surprise_red_packet_is_banned";
    /** 本地记录的封禁开始时间 */
    private static final String KEY_BAN_START_TIME = "surprise_red_packet_ban_start_time";
    /** 记录最后一次关闭弹窗的精确时间（毫秒） */
    private static final String KEY_LAST_CLOSE_TIME = "surprise_red_packet_last_close_time";
    
    /**
     * Days are compared as yyyy-MM-dd strings in the default locale; string equality is what makes
     * two events fall on the same day or on adjacent days.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 判断是否应展示弹窗：不在冷却期内且今天未展示过
     */
    public static boolean shouldShow() {
        // 0. 检查是否处在被封禁的状态
        if (isBanned()) {
            // The ban is checked first, and isBanned may also lift an expired ban as a side
            // effect.
            LOG.D("SurpriseRedPacket", "7天内展示过首页惊喜弹窗， 不再展示");
            return false;
        }
        
        // 1. 检查今天是否已展示
        if (isShownToday()) {
            LOG.D("SurpriseRedPacket", "今天已展示过弹窗，不再展示");
            return false;
        }

        return true;
    }
    /**
     * Takes midnight of today minus one calendar day, formatted like getTodayDate; Calendar.add
     * carries across the ends of months and years.
     */
    private static String getYesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 减去一天
        calendar.add(Calendar.DATE, -1);
        return DATE_FORMAT.format(calendar.getTime());
    }

    /**
     * 封禁惊喜弹窗7天，并清空关闭计数
     */
    private static void banSurpriseDialog() {
        LOG.D("SurpriseRedPacket", "进入到退场函数里面");
        // The start time is stored before the flag, and the count and last close day are cleared
        // so closes after the ban begin again at 1.
        long currentTime = System.currentTimeMillis();
        SPHelperTemp.getInstance().setLong(KEY_BAN_START_TIME, currentTime);
        // 2. 关键：立即打上“已封禁”标签
        SPHelperTemp.getInstance().setBoolean(KEY_IS_BANNED, true);
        // 3. 清空所有关闭计数，以便到第 8 天后，从 1 开始重新累计
        LOG.D("SurpriseRedPacket", "KEY_CLOSE_COUNT设置为0");
        SPHelperTemp.getInstance().setInt(KEY_CLOSE_COUNT, 0);
        SPHelperTemp.getInstance().setString(KEY_LAST_CLOSE_DATE, "");
    }
    /**
     * 判断当前是否依旧处于 7 天冷冻期内
     */
    private static boolean isBanned() {
        // 检查标记是否为 true
        if (!SPHelperTemp.getInstance().getBoolean(KEY_IS_BANNED, false)) {
            return false;
        }

        // 获取开始时间
        long startTime = SPHelperTemp.getInstance().getLong(KEY_BAN_START_TIME, 0);
        // Example: for a ban started at time T, a check at T plus six days still blocks, while at
        // T plus exactly seven days the difference equals BAN_DURATION_MS, so unban runs and the
        // dialog may show again. A set flag with no stored start time reads 0 and is lifted on the
        // next check.
        long currentTime = System.currentTimeMillis();

        // 计算是否超过了 7 天
        if (currentTime - startTime >= BAN_DURATION_MS) {
            // 已经过了 7 天，执行“解封”逻辑
            unban();
            return false;
        }

        // 还在 7 天内，继续拦截
        return true;
    }
    /**
     * 记录弹窗已展示日期，用于当日唯一性检查
     */
    public static void recordShowDate() {
        // Overwrites the single stored day, so shouldShow blocks only for the rest of this day.
        String today = getTodayDate();
        SPHelperTemp.getInstance().setString(KEY_LAST_SHOW_DATE, today);
        LOG.D("SurpriseRedPacket", "记录弹窗展示日期: " + today);
    }
    
    /**
     * 记录弹窗被关闭的事件
     * 处理连续关闭计数逻辑，触发冷却期
     */
    public static void recordCloseEvent() {
        String today = getTodayDate();
        String lastCloseDate = SPHelperTemp.getInstance().getString(KEY_LAST_CLOSE_DATE, "");
        
        // 1. 判断今天是否已经关过了
    if (today.equals(lastCloseDate)) {
        LOG.D("SurpriseRedPacket", "今天已关闭过弹窗，不再重复计数");
        return;
    }
    
    // 2. 获取昨天的日期字符串，判断是否连续
    String yesterday = getYesterdayDate();
    // Example: closes on three days in a row give counts 1, 2 and 3, and the third starts the ban;
    // closing on day one and then day three resets to 1 on day three, because the stored day is
    // not yesterday. After a ban, or with no stored day, the count also restarts at 1.
    int closeCount = getCloseCount();
    int newCount;
    
    if (yesterday.equals(lastCloseDate)) {
        // 昨天关过，且今天又来关 -> 说明是【连续】的
        newCount = closeCount + 1;
        LOG.D("SurpriseRedPacket", "连续关闭，当前连续天数: " + newCount);
    } else {
        // 昨天没关，空窗期后首次关闭，或者某天没点 -> 说明【不连续/重新开始】
        // 不管之前计数是几，只要这次不连续，就重置为1
        newCount = 1;
        LOG.D("SurpriseRedPacket", "非连续关闭或者首次关闭，重置计数为1");
    }
        SPHelperTemp.getInstance().setInt(KEY_CLOSE_COUNT, newCount);
        SPHelperTemp.getInstance().setString(KEY_LAST_CLOSE_DATE, today);
        SPHelperTemp.getInstance().setLong(KEY_LAST_CLOSE_TIME, System.currentTimeMillis());
        
        // 4. 检查是否达到触发冷却期的阈值
    if (newCount >= MAX_CONSECUTIVE_CLOSES) {
        LOG.D("SurpriseRedPacket", "连续3天关闭弹窗，进入冷却期");
        banSurpriseDialog(); // banSurpriseDialog 里把 count 清零
    }

        }

    /**
     * 检查今天是否已经展示过弹窗
     * @return true 表示今天已展示，false 表示未展示
     */
    public static boolean isShownToday() {
        String lastShowDate = SPHelperTemp.getInstance().getString(KEY_LAST_SHOW_DATE, "");
        String today = getTodayDate();
        // A cleared or missing value cannot match today's formatted day, so it counts as not shown
        // today.
        return today.equals(lastShowDate);
    }
    
    /**
     * 获取今天的日期字符串
     * @return yyyy-MM-dd 格式的日期
     */
    private static String getTodayDate() {
        // The time fields are zeroed, though only the date part reaches the yyyy-MM-dd format.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return DATE_FORMAT.format(calendar.getTime());
    }
    
    /**
     * 清除最后展示日期
     */
    public static void clearLastShowDate() {
        // Clearing lets shouldShow pass again today unless a ban is active.
        SPHelperTemp.getInstance().setString(KEY_LAST_SHOW_DATE, "");
        LOG.D("SurpriseRedPacket", "清除最后展示日期");
    }
    /**
     * 解除封禁状态（7 天冷却期结束后调用）
     */
    private static void unban() {
        // 重置所有拦截相关的数据
        SPHelperTemp.getInstance().setBoolean(KEY_IS_BANNED, false);
        // The count and the last close day are reset too, so the first close after a ban counts as
        // 1.
        SPHelperTemp.getInstance().setLong(KEY_BAN_START_TIME, 0);
        SPHelperTemp.getInstance().setInt(KEY_CLOSE_COUNT, 0);
        SPHelperTemp.getInstance().setString(KEY_LAST_CLOSE_DATE, "");
    }

    /**
     * 判断后端开关及本地条件是否允许展示惊喜弹窗
     * @param isAllow 后端下发的开关
     * @return true 表示允许展示，false 表示不允许
     */
    public static boolean isServerAllowed(String isAllow) {
        // 仅当传入 "1" 时允许展示
        if (!"1".equals(isAllow)) {
            // Any value other than exactly "1", including null, blocks the dialog before the local
            // checks run.
            LOG.D("SurpriseRedPacket", "后端不允许展示惊喜红包弹窗");
            return false;
        }
        return shouldShow();
    }

    /**
     * 获取当前连续关闭天数
     * @return 连续关闭天数
     */
    public static int getCloseCount() {
        // Defaults to 0 when nothing is stored.
        return SPHelperTemp.getInstance().getInt(KEY_CLOSE_COUNT, 0);
    }
}
