/*
 * Tracks how often the chapter-end red-envelope tasks have been exposed and picks which
 * red-envelope task, if any, to offer for a given id. Exposure counts and a daily flag go through
 * AdUtil's today counts under keys built from the account user name and task type. The singleton
 * holds two daily tasks filled by parseTasks and an alipayTactic filled by reloadAlipayTactic;
 * getTaskChecked finds neither until those have run. getTaskChecked tries the matching daily task
 * first, then the alipayTactic packet, then the gold task from PluginRely. Show and report
 * timestamps are kept in SPHelperTemp.
 */
package com.torbedor.iReader.read.task;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.AdVideoHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ChapFooter.FooterState;
import com.torbedor.iReader.task.gold2.bean.AlipayRedPacketTactic;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class RedEnvelopesDataManager {
    /**
     * Thirty minutes, 1,800,000 ms, the window isRecentlyReported checks against.
     */
    public static final int REPORT_INTERVAL_MS = 30 * 60 * 1000;
    private String logTag = "RedEnvelopes_Data";

    private static void saveExposeCount(GoldTasknd task, int newCount) {
        // Writes under the per-user, per-type key, so each task type keeps its own count.
        AdUtil.setTodayCount(buildExposeKey(task), newCount);
    }

    private static void setDailyFlag(boolean shown) {
        // Stored as 1 or 0 so hasShownToday can test it with "> 0".
        AdUtil.setTodayCount(buildDailyKey(), shown ? 1 : 0);
    }

    public static int getExposeCount(GoldTasknd task) {
        if (task == null) {
            // A null task reads as zero without touching storage.
            return 0;
        }
        return AdUtil.getTodayCount(buildExposeKey(task));
    }

    private static String buildExposeKey(GoldTasknd task) {
        if (task == null) {
            // A null task falls back to the bare base key, shared by all users.
            return "key_chap_end_red_envelopes_expose_count";
        }
        // For example, a task of type -101 maps to the base key, then "_", the user name, "_-101".
        return "key_chap_end_red_envelopes_expose_count_" + Account.getInstance().getUserName() + "_" + task.getType();
    }

    public static RedEnvelopesDataManager getInstance() {
        // Holder idiom: the JVM creates INSTANCE once, on the first call, with thread-safe class
        // initialisation.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final RedEnvelopesDataManager INSTANCE = new RedEnvelopesDataManager();
    }

    /**
     * Daily task offered for id 31, built by parseTasks from the "end" fields.
     */
    private com.torbedor.iReader.read.ui.bean.DailyRedEnvelopeTask endTask;

    /**
     * Daily task offered for id 30, built by parseTasks from the "detail" fields.
     */
    private com.torbedor.iReader.read.ui.bean.DailyRedEnvelopeTask detailTask;

    /**
     * Stays null until loadAlipayTactic parses a non-empty tactic; while it is null,
     * getTaskChecked skips the alipayTactic branch.
     */
    private AlipayRedPacketTactic alipayTactic;

    /**
     * 上次上报视频的时间戳
     */
    private long getLastReportVideoTime() {
        // The key is prefixed with the user name; it reads 0 when nothing has been saved yet.
        return SPHelperTemp.getInstance().getLong(Account.getInstance().getUserName() + "_sp_key_ali_last_report_video_time", 0L);
    }

    private static String buildDailyKey() {
        // Same base as the expose key but without a type suffix, so one flag covers every task
        // type for the user.
        return "key_chap_end_red_envelopes_expose_count_" + Account.getInstance().getUserName();
    }

    public static boolean canShow(GoldTasknd task) {
        // Once the daily flag is set, the task count is not consulted.
        if (hasShownToday()) {
            return true;
        }
        // A negative cliShowNum, which parseTasks stores as -1 when the JSON omits it, always
        // yields false here.
        if (task == null || task.getCliShowNum() < 0) {
            return false;
        }
        // For example, cliShowNum 3 with 3 recorded exposures returns true, while 2 exposures
        // return false.
        return getExposeCount(task) >= task.getCliShowNum();
    }

    private void logDebugInfo() {
        // Runs only in debuggable builds and writes one line with configured and claimed counts
        // and the time since the last claim and the last show.
        if (PluginRely.isDebuggable()) {
            TaskStatusHolder.getInstance();
            AlipayRedPacketStatus status = TaskStatusHolder.redPacketStatus;
            StringBuilder sb = new StringBuilder();
            sb.append("RedEnvelopesDataManager:");
            sb.append("支付宝小额提现");

            if (alipayTactic == null) {
                sb.append("，策略为空,不展示小额提现红包，继续判断金币红包");
            } else if (status == null) {
                sb.append("，未获取到红包状态,不展示小额提现红包，继续判断金币红包");
            } else {
                long now = PluginRely.getServerTimeOrPhoneTime();
                long lastC = status.getLastClaimTime();
                long lastS = getLastShowTime();
                sb.append("，配置观看次数：");
                sb.append(alipayTactic.count);
                sb.append("，已观看次数：GZGZ_VIDEO");
                sb.append("，配置领取次数：");
                sb.append(alipayTactic.num);
                sb.append("，已领取次数次数：");
                sb.append(status.getClaimedCount());
                sb.append("，当前时间：");
                sb.append(now);
                sb.append("，上次领取时间：");
                sb.append(lastC);
                sb.append("，领取间隔时长：");
                sb.append(now - lastC);
                sb.append("，上次展示时间：");
                sb.append(lastS);
                sb.append("，展示间隔时间：");
                sb.append(now - lastS);
            }
            LOG.D(logTag, sb.toString());
        }
    }

    public static void resetExposure(GoldTasknd task) {
        // Zeroes the task count, clears the shared daily flag and sets FooterState.resetFlag to
        // -100.
        saveExposeCount(task, 0);
        setDailyFlag(false);
        FooterState.resetFlag = -100;
    }

    private void loadAlipayTactic() {
        try {
            String alipayTacticStr = AdUtil.getAdTactic(ProxyFactory.createProxy(AdProxy.class),
                    "VIDEO_ALIPAY_RED_PACKET");
            // An empty tactic string leaves the previously loaded tactic in place.
            if (!TextUtils.isEmpty(alipayTacticStr)) {
                alipayTactic = new AlipayRedPacketTactic();
                alipayTactic.setType(-103);
                alipayTactic.parseTactic(new JSONObject(alipayTacticStr));
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers never see a failure.
            e.printStackTrace();
        }
    }

    public static void recordExpose(GoldTasknd task) {
        // A null task bumps the count under the shared base key.
        int newCount = getExposeCount(task) + 1;
        saveExposeCount(task, newCount);
        if (task != null) {
            int shown = task.getCliShowNum();
            // The flag switches on once the count reaches a non-negative cliShowNum; with
            // cliShowNum 2, the first call stores 1 and flag 0, the second stores 2 and flag 1.
            setDailyFlag(shown >= 0 && newCount >= shown);
        }
    }

    private static boolean hasShownToday() {
        return AdUtil.getTodayCount(buildDailyKey()) > 0;
    }

    public void saveShowTime() {
        // Unlike the report time, this key has no user prefix.
        SPHelperTemp.getInstance().setLong("sp_key_ali_last_show_video_time", PluginRely.getServerTimeOrPhoneTime());
    }

    public long getLastShowTime() {
        return SPHelperTemp.getInstance().getLong("sp_key_ali_last_show_video_time", 0);
    }

    public GoldTasknd getTask(int id) {
		// Always passes forReport true, which enables the debug logs in getTaskChecked.
		return getTaskChecked(id, true);
	}

	public GoldTasknd getTaskChecked(int id, boolean forReport) {
        // If a daily task exists and is available today, its validity alone decides the result: an
        // invalid one returns null rather than falling through to the other strategies.
        if (id == 31 && endTask != null && endTask.isAvailableToday()) {
            if (endTask.isValid()) {
                return endTask;
            } else {
                return null;
            }
        }
        if (id == 30 && detailTask != null && detailTask.isAvailableToday()) {
            if (detailTask.isValid()) {
                return detailTask;
            } else {
                return null;
            }
        }
        logDebugInfo();

        TaskStatusHolder.getInstance();
        AlipayRedPacketStatus status = TaskStatusHolder.redPacketStatus;
        //支付宝小额提现策略
        boolean showAliPayRedPacket = false;
        // The alipayTactic branch is tried only on API 21 and above; older devices go straight to
        // the gold check.
        boolean isVersionAPI21plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if(isVersionAPI21plus) {
            // Needs a loaded tactic, a known status, and fewer claims than the tactic's num.
            if(alipayTactic !=null && status!=null && status.getClaimedCount() < alipayTactic.num){
                showAliPayRedPacket = AdVideoHelper.isTacticHit(AdVideoHelper.getContext(), "VIDEO_ALIPAY_RED_PACKET",100);
                if (showAliPayRedPacket) {
                    //1.策略控制显示，alipayTactic.show
                    if (!alipayTactic.isShow()) {
                        showAliPayRedPacket = false;
                        if(PluginRely.isDebuggable() && forReport) {
                            LOG.D(logTag, "RedEnvelopesDataManager:策略开关配置不展示 show = " + alipayTactic.show);
                        }
                    }
                    //2.领取时间间隔控制，alipayTactic.interval（分钟）
                    // 间隔 = 当前时间 - 上次领取时间戳
                    if(showAliPayRedPacket && PluginRely.getServerTimeOrPhoneTime() - status.getLastClaimTime() < alipayTactic.interval * 60 * 1000 ){
                        showAliPayRedPacket = false;
                        if(PluginRely.isDebuggable()  && forReport) {
                            LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现间隔时长不满足 不显示红包");
                        }
                    }
                    //3.满足前面条件，显示红包
                    if(showAliPayRedPacket){
                        if(PluginRely.isDebuggable()  && forReport) {
                            LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现满足条件，显示红包");
                        }
                        // Hands back the result of copyData on the held tactic.
                        return AlipayRedPacketTactic.copyData(alipayTactic);
                    }
                }
            }else{
                if(PluginRely.isDebuggable()  && forReport) {
                    LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现:策略或者可领取次数不满足，继续判断金币红包");
                }
            }
        } else {
            if(PluginRely.isDebuggable()  && forReport) {
                LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现:4系统不支持改功能，继续判断金币红包");
            }
        }

        //2.金币红包策略
        boolean showGoldRedPacket = false;
        //2.1策略控制显示
        if(AdVideoHelper.isTacticHit(AdVideoHelper.getContext(), "VIDEO_RED_PKG",100)) {
            showGoldRedPacket = true;
        }
        //3.返回金币红包信息
        if(showGoldRedPacket){
            // The gold task is looked up by the same id passed in.
            return PluginRely.getTask(id);
        }
        // Null when neither strategy applies.
        return null;
	}

    /**
     * 将所有任务标记为已完成并重置曝光次数
     */
    public void completeTasks() {
        // Each present task is marked completed and its exposure reset.
        if (endTask != null) {
            endTask.isCompleted = true;
            resetExposure(endTask);
        }
        if (detailTask != null) {
            detailTask.isCompleted = true;
            // Only the detail task also records its completion time, keyed by its type.
            RedEnvelopesTask.updateCompleteTaskTimeStamp(
                    detailTask.getType(), Util.getServerTimeOrPhoneTime()
            );
            resetExposure(detailTask);
        }
    }

    public void clearTasks() {
        // Afterwards getTaskChecked skips the daily-task checks until parseTasks runs again.
        endTask = null;
        detailTask = null;
    }

    public void saveReportVideoTime(long mLastReportVideoTime) {
        // Per-user key that isRecentlyReported reads back.
        SPHelperTemp.getInstance().setLong(Account.getInstance().getUserName() + "_sp_key_ali_last_report_video_time", mLastReportVideoTime);
    }

    public void reportAlipayTactic() {
        // Reports only when a tactic with a non-empty id is loaded.
        if(alipayTactic !=null && !TextUtils.isEmpty(alipayTactic.id)) {
            TaskStatusHolder.getInstance().reportTactic(alipayTactic.id, "VIDEO_ALIPAY_RED_PACKET", null);
        }
    }

    public void reloadAlipayTactic() {
        // Load runs first so the report sees the new tactic, or the previous one if the load
        // produced nothing.
        loadAlipayTactic();
        reportAlipayTactic();
    }

    public void parseTasks(JSONObject jsonObject) {
        // Each flag must equal 1 to build its task; any other value clears it. Both tasks share
        // the top-level url and cliShowNum.
        if (jsonObject.optInt("detailFlag") == 1) {
            detailTask = new com.torbedor.iReader.read.ui.bean.DailyRedEnvelopeTask();
            detailTask.setType(-101);
            detailTask.setShowName(jsonObject.optString("detailMsg"));
            detailTask.setContent("现金红包");
            detailTask.setTimeCount(jsonObject.optInt("detailInterval"));
            detailTask.setLabel(jsonObject.optString("url"));
            detailTask.setCliShowNum(jsonObject.optInt("cliShowNum", -1));
        } else {
            detailTask = null;
        }

        if (jsonObject.optInt("endFlag") == 1) {
            endTask = new com.torbedor.iReader.read.ui.bean.DailyRedEnvelopeTask();
            endTask.setType(-102);
            endTask.setShowName(jsonObject.optString("endMsg"));
            endTask.setContent("现金红包");
            endTask.setTimeCount(jsonObject.optInt("endInterval"));
            endTask.setLabel(jsonObject.optString("url"));
            endTask.setCliShowNum(jsonObject.optInt("cliShowNum", -1));
        } else {
            endTask = null;
        }
    }

    public boolean isRecentlyReported() {
        long lastReport = getLastReportVideoTime();
        // True only for a saved time under 30 minutes old: a report 10 minutes ago gives true, and
        // a never-saved 0 gives false.
        return lastReport > 0 && PluginRely.getServerTimeOrPhoneTime() - lastReport < REPORT_INTERVAL_MS;
    }
}
