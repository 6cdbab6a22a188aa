/*
 * Picks which red-envelope task, if any, the reader shows in a chapter slot, and keeps per-user
 * daily exposure counts and video timestamps in shared preferences. parseTasks builds the detail
 * (-101) and end (-102) tasks from server JSON, and loadTactics loads the Alipay small-withdrawal
 * tactic and queries its reward status. fetchTask then tries three sources in order: a task
 * already shown today, then a copy of the Alipay tactic if its count, switch and interval checks
 * pass, then the generic task from PluginRely if the VIDEO_RED_PKG video check allows.
 * markCompleted resets exposure state, and all of this lives in one shared instance.
 */
package com.torbedor.iReader.read.task;

import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterState;
import com.torbedor.iReader.read.ui.bean.DailyReadTask;
import com.torbedor.iReader.task.gold2.bean.AlipayRedPacketTactic;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class RedEnvelopesDataManager {

	/**
	 * Thirty minutes, or 1,800,000 ms, used as the cooldown window in isInVideoCooldown.
	 */
	public static final int VIDEO_INTERVAL_MS = 30 * 60 * 1000;

	private static final String KEY_RED_ENVELOPES_EXPOSE_COUNT = "key_chap_end_red_envelopes_expose_count";
	private static final String SP_KEY_ALI_LAST_REPORT_VIDEO_TIME = "sp_key_ali_last_report_video_time";
	private static final String SP_KEY_ALI_LAST_SHOW_VIDEO_TIME = "sp_key_ali_last_show_video_time";
	private static final String TACTIC_KEY_ALIPAY_RED_PACKET = "VIDEO_ALIPAY_RED_PACKET";

	/**
	 * Both tasks are null when the server flag is not 1, and after clearTasks.
	 */
	private DailyReadTask detailTask;
	private DailyReadTask endTask;

	/**
	 * Stays null until loadAlipayTactic reads a non-empty tactic string.
	 */
	private AlipayRedPacketTactic alipayTactic;
	private String logTag = "RedEnvelopes_Data";

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * makes that thread-safe.
	 */
	private static class InstanceHolder {
		private static final RedEnvelopesDataManager INSTANCE = new RedEnvelopesDataManager();
	}

	public static RedEnvelopesDataManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 获取上次激励视频领取时间
	 */
	private long getLastReportVideoTime() {
		// The key is prefixed with the user name, so each account keeps its own time; it reads 0
		// if nothing was ever saved.
		return SPHelperTemp.getInstance().getLong(Account.getInstance().getUserName() + "_" + SP_KEY_ALI_LAST_REPORT_VIDEO_TIME, 0);
	}

	/**
	 * With no task the key is the bare prefix. With a task it becomes prefix_user_type, so the
	 * same user keeps separate counts for -101 and -102.
	 */
	private static String buildExposeKey(GoldTasknd task) {
		if (task == null) {
			return KEY_RED_ENVELOPES_EXPOSE_COUNT;
		}
		return KEY_RED_ENVELOPES_EXPOSE_COUNT + "_" + Account.getInstance().getUserName() + "_" + task.getType();
	}

	public static int getExposeCount(GoldTasknd task) {
		if (task == null) {
			return 0;
		}
		return AdUtil.getTodayCount(buildExposeKey(task));
	}

	private static void saveExposeCount(GoldTasknd task, int count) {
		AdUtil.setTodayCount(buildExposeKey(task), count);
	}

	/**
	 * 本日曝光次数是否已达上限
	 */
	private static boolean hasExposedToday() {
		return AdUtil.getTodayCount(buildUserExposeKey()) > 0;
	}

	private static String buildUserExposeKey() {
		return KEY_RED_ENVELOPES_EXPOSE_COUNT + "_" + Account.getInstance().getUserName();
	}

	private static void saveExposeFlag(boolean expose) {
		AdUtil.setTodayCount(buildUserExposeKey(), expose ? 1 : 0);
	}

	/**
	 * 本日红包曝光次数是否已达上限
	 */
	public static boolean canShowExpose(GoldTasknd task) {
		if (hasExposedToday()) {
			return true;
		}
		return task != null && task.getCliShowNum() >= 0 && getExposeCount(task) >= task.getCliShowNum();
	}

	/**
	 * Example: with cliShowNum 2, the second call stores count 2 and sets the user flag. With a
	 * null task, count 1 goes to the bare key and the flag is left untouched.
	 */
	public static void recordExpose(GoldTasknd task) {
		int count = getExposeCount(task) + 1;
		saveExposeCount(task, count);
		if (task != null) {
			saveExposeFlag(task.getCliShowNum() >= 0 && count >= task.getCliShowNum());
		}
	}

	/**
	 * 重置红包曝光次数及上限标记
	 */
	public static void resetExposeState(GoldTasknd task) {
		saveExposeCount(task, 0);
		saveExposeFlag(false);
		ChapFooterState.redEnvelopesShowIndex = -100;
	}


	/**
	 * Runs only in debuggable builds, and only builds a log line.
	 */
	private void logState() {
		if (!PluginRely.isDebuggable()) {
			return;
		}
		RewardPacketFetcher.getInstance();
		RewardStatusBean status = RewardPacketFetcher.rewardStatus;
		StringBuilder sb = new StringBuilder();
		sb.append("RedEnvelopesDataManager:支付宝小额提现");
		if (alipayTactic == null) {
			sb.append("，策略为空,不展示小额提现红包，继续判断金币红包");
		} else if (status == null) {
			sb.append("，未获取到红包状态,不展示小额提现红包，继续判断金币红包");
		} else {
			long now = PluginRely.getServerTimeOrPhoneTime();
			long lastReport = status.getTime();
			long lastShow = getLastShowVideoTime();
			sb.append("，配置观看次数：").append(alipayTactic.count)
			  .append("，已观看次数：").append("GZGZ_VIDEO")
			  .append("，配置领取次数：").append(alipayTactic.num)
			  .append("，已领取次数次数：").append(status.getNum())
			  .append("，当前时间：").append(now)
			  .append("，上次领取时间：").append(lastReport)
			  .append("，领取间隔时长：").append(now - lastReport)
			  .append("，上次展示时间：").append(lastShow)
			  .append("，展示间隔时间：").append(now - lastShow);
		}
		LOG.D(logTag, sb.toString());
	}

	/**
	 * Any exception, such as malformed tactic JSON, is printed and swallowed, so loadTactics still
	 * goes on to reportTacticShown.
	 */
	private void loadAlipayTactic() {
		try {
			String tactic = AdUtil.getAdTactic(ProxyFactory.createProxy(AdProxy.class), TACTIC_KEY_ALIPAY_RED_PACKET);
			if (!TextUtils.isEmpty(tactic)) {
				alipayTactic = new AlipayRedPacketTactic();
				alipayTactic.setType(-103);
				alipayTactic.parseTactic(new JSONObject(tactic));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the report time, this key has no user prefix, so every account shares it.
	 */
	public void saveLastShowVideoTime() {
		long now = PluginRely.getServerTimeOrPhoneTime();
		SPHelperTemp.getInstance().setLong(SP_KEY_ALI_LAST_SHOW_VIDEO_TIME, now);
	}

	/**
	 * The end task only has its exposure reset. The detail task also records a completion
	 * timestamp through RedEnvelopesTask before its reset.
	 */
	public void markCompleted() {
		if (endTask != null) {
			endTask.isCompleted = true;
			resetExposeState(endTask);
		}
		if (detailTask != null) {
			detailTask.isCompleted = true;
			RedEnvelopesTask.updateCompleteTaskTimeStamp(detailTask.getType(), Util.getServerTimeOrPhoneTime());
			resetExposeState(detailTask);
		}
	}

	/**
	 * Always allows debug logging.
	 */
	public GoldTasknd getTask(int type) {
		return fetchTask(type, true);
	}

	/**
	 * 获取上次展示视频时间
	 */
	public long getLastShowVideoTime() {
		return SPHelperTemp.getInstance().getLong(SP_KEY_ALI_LAST_SHOW_VIDEO_TIME, 0);
	}

	/**
	 * Example: report at T and now T+10 min gives 600,000 < 1,800,000, so it returns true. A
	 * stored 0 (never reported) returns false.
	 */
	public boolean isInVideoCooldown() {
		long reportime = getLastReportVideoTime();
		return reportime > 0 && PluginRely.getServerTimeOrPhoneTime() - reportime < VIDEO_INTERVAL_MS;
	}

	/**
	 * 保存、更新上次领取视频时间
	 */
	public void saveLastReportVideoTime(long reportTime) {
		SPHelperTemp.getInstance().setLong(Account.getInstance().getUserName() + "_" + SP_KEY_ALI_LAST_REPORT_VIDEO_TIME, reportTime);
	}

	public void clearTasks() {
		endTask = null;
		detailTask = null;
	}
	/**
	 * 按支付宝小额提现策略 id 请求红包状态
	 */
	public void reportTacticShown() {
		// Skipped when no tactic is loaded or its id is empty; no callback is passed.
		if (alipayTactic != null && !TextUtils.isEmpty(alipayTactic.id)) {
			RewardPacketFetcher.getInstance().queryStatus(alipayTactic.id, TACTIC_KEY_ALIPAY_RED_PACKET, null);
		}
	}

	/**
	 * 解析详情页、尾页红包
	 */
	public void parseTasks(JSONObject json) {
		if (json.optInt("detailFlag") == 1) {
			detailTask = new DailyReadTask();
			detailTask.setType(-101);
			detailTask.setShowName(json.optString("detailMsg"));
			detailTask.setContent("现金红包");
			detailTask.setCount(json.optInt("detailInterval"));
			detailTask.setLabel(json.optString("url"));
			detailTask.setCliShowNum(json.optInt("cliShowNum", -1));
		} else {
			detailTask = null;
		}
		if (json.optInt("endFlag") == 1) {
			endTask = new DailyReadTask();
			endTask.setType(-102);
			endTask.setShowName(json.optString("endMsg"));
			endTask.setContent("现金红包");
			endTask.setCount(json.optInt("endInterval"));
			endTask.setLabel(json.optString("url"));
			endTask.setCliShowNum(json.optInt("cliShowNum", -1));
		} else {
			endTask = null;
		}
	}

	/**
	 * 加载 红包策略
	 */
	public void loadTactics() {
		// Order matters: reportTacticShown reads the tactic id that loadAlipayTactic sets.
		loadAlipayTactic();
		reportTacticShown();
	}

	/**
	 * 获取任务
	 */
	public GoldTasknd fetchTask(int type, boolean hasLog) {
		if (type == 31) {
			if (endTask != null && endTask.isShownToday()) {
				return endTask.isValid() ? endTask : null;
			}
		} else if (type == 30) {
			if (detailTask != null && detailTask.isShownToday()) {
				return detailTask.isValid() ? detailTask : null;
			}
		}

		logState();

		//先判断支付宝小额提现是否满足条件，满足条件直接返回
		RewardPacketFetcher.getInstance();
		RewardStatusBean status = RewardPacketFetcher.rewardStatus;
		// The Alipay path needs API 21 (Lollipop) or above; older systems fall through to the
		// gold-coin path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Example: tactic num 3 with 2 already claimed lets the check go on; 3 claimed skips
			// the Alipay path.
			if (alipayTactic != null && status != null && status.getNum() < alipayTactic.num) {
				boolean isShow = RewardVideoHelper.isShowVideo(RewardVideoHelper.getFreeVideoTag(), TACTIC_KEY_ALIPAY_RED_PACKET, 100);
				if (isShow && !alipayTactic.isShow()) { //策略上开关配置为不展示
					isShow = false;
					if (PluginRely.isDebuggable() && hasLog) {
						LOG.D(logTag, "RedEnvelopesDataManager:策略开关配置不展示 show = " + alipayTactic.show);
					}
				}
				// The interval is in minutes. Example: interval 30 gives 1,800,000 ms, so a claim
				// 600,000 ms ago blocks the red envelope.
				if (isShow && PluginRely.getServerTimeOrPhoneTime() - status.getTime() < alipayTactic.interval * 60 * 1000) {
					isShow = false;
					if (PluginRely.isDebuggable() && hasLog) {
						LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现间隔时长不满足 不显示红包");
					}
				}
				if (isShow) {
					if (PluginRely.isDebuggable() && hasLog) {
						LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现满足条件，显示红包");
					}
					return AlipayRedPacketTactic.copyData(alipayTactic);
				}
			} else {
				if (PluginRely.isDebuggable() && hasLog) {
					LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现:策略或者可领取次数不满足，继续判断金币红包");
				}
			}
		} else {
			if (PluginRely.isDebuggable() && hasLog) {
				LOG.D(logTag, "RedEnvelopesDataManager:支付宝小额提现:4系统不支持改功能，继续判断金币红包");
			}
		}

		// The final gate: if the video check fails, no red envelope is shown at all.
		if (!RewardVideoHelper.isShowVideo(RewardVideoHelper.getFreeVideoTag(), "VIDEO_RED_PKG", 100)) {
			return null;
		}

		return PluginRely.getTask(type);
	}
}
