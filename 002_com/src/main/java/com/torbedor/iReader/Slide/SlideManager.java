/*
 * Holds the side-menu configuration in a lazily created singleton whose constructor parses the
 * bundled asset config, initialises PointManager and loads PredCache. applyConfig later replaces
 * the banner and groups with XML from the server and passes the new groups to the listener.
 * handleRankingConfig decides from a JSON config whether fetchRanking must run. fetchRanking
 * stores the ranking per user as "ranking.date" and reports it to the listener.
 * checkPdfPluginVersion compares the plugin row's version with a stored float and keeps the
 * resulting update flag in preferences.
 */
package com.torbedor.iReader.Slide;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.TencentIdManager;
import com.torbedor.iReader.account.htmlFeeOrderKey;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.point.PointManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：侧滑列表配置数据管理，包括配置数据(侧滑列表支持的文件类型和默认图标配置),广告配置，积分排名配置，PDF版本升级等。 
 *
 */
public class SlideManager {

	public static final String SLIDE_CONFIG_FILE = "slide_config.xml";

	public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";
	private static final String PDF_UPDATE_KEY = "pdf_update";

	private static volatile SlideManager instance = null;
	private String bannerURL; //广告地址
	private ArrayList<SlideRowGroup> groups = null; //侧滑列表配置信息
	private AtomicBoolean ready = new AtomicBoolean(true);
	private boolean needUpdate = false;
	private SlideListener listener;



	private SlideManager() {
		// Reading assets happens here, so the first getInstance call does file I/O.
		loadConfig();
	}

	/**
	 * 从 assets 中获取配置数据， 根据本地配置文件初始化侧滑菜单
	 */
	private void loadConfig() {
		InputStream is = null;
		try {
			SlideParser parser = new SlideParser();
			is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
			// Banner and groups change only when parsing succeeds; otherwise groups stays null.
			if (parser.onParser(is, true)) {
				bannerURL = parser.getBannerURL();
				groups = parser.getArrayList();
				bannerURL = parser.getBannerURL();
			}
			// These run even when parsing returned false, but are skipped if opening or parsing
			// throws.
			PointManager.getInstance().init();
			//加载侧滑菜单按钮缓存
			PredCache.getInstance().loadPredicates();
		} catch (Exception e) {
			if (is == null) {
				try {
					is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Closes the stream on every path, including a failed parse.
			FILE.close(is);
		}
	}

	public static SlideManager getInstance() {
		if (instance == null) {
			synchronized (SlideManager.class) {
				if (instance == null) {
					instance = new SlideManager();
				}
			}
		}
		return instance;
	}

	private void checkRankingRefresh(String content) {

		try {
			JSONObject json = new JSONObject(content);
			String time = json.optString("time", "0");
			String rankingURL = json.optString("url", "");

			String userName = Account.getInstance().getUserName();
			// 获取保存的该账号的积分排名
			String oldRanKing = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + userName, "");

			// If nothing is stored for this user yet, the ranking is fetched right away.
			if (STR.isEmptyNull(oldRanKing)) {
				fetchRanking(rankingURL);
			} else {
				// ranking + "." + date
				if (oldRanKing.contains(".")) {
					// The stored value is the ranking, ".", then the DATE.getDateYMD text, so
					// index 1 is the date. The dot is escaped because split takes a regex.
					String[] rankingArray = oldRanKing.split("\\."); // ranking + "." + date
					String dtate = rankingArray[1];
					int compareDateYMD = DATE.compareYMD(DATE.getDateYMD(), dtate);
					// A non-zero result means the stored ranking is from another day, so it is
					// refetched.
					if (compareDateYMD != 0) {
						// 不在同一天
						fetchRanking(rankingURL);
					} else {
						// 在同一天, 如果当前时间比排名的时间新就刷新
						int currentHour = Integer.decode(DATE.getDateH());
						int rankingHour = Integer.decode(time);
						// Example: config time "8" at hour 9 gives 9 > 8, so a fetch; at hour 8
						// there is none.
						if (currentHour > rankingHour) {
							fetchRanking(rankingURL);
						}
					}
				}
			}
		} catch (Exception e) {
			// Bad JSON or a number that cannot be parsed ends the check without a fetch; missing
			// keys fall back to the opt defaults.
			e.printStackTrace();
		}

	}

	/**
	 * Ignores an empty reply and the literal "ok". A failed parse keeps the old banner and groups,
	 * and exceptions are dropped without notice.
	 */
	private synchronized void update(String xml) {
		ByteArrayInputStream inputStream = null;
		try {
			if (STR.isEmptyNull(xml) == false && xml.equalsIgnoreCase("ok") == false) {
				inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
				SlideParser parser = new SlideParser();
				if (parser.onParser(inputStream, false)) {
					bannerURL = parser.getBannerURL();
					groups = parser.getArrayList();
					// The listener receives the parser's list, the same source just stored in
					// groups.
					if (listener != null) {
						ArrayList<SlideRowGroup> arrayList = parser.getArrayList();
						listener.onGroupsUpdated(arrayList);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			FILE.close(inputStream);
		}
	}

	public String getBannerURL() {
		return bannerURL;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public boolean isPdfUpdate() {
		return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
	}

	/**
	 * Scans groups in order and returns the first row whose isPlugin is true, or null. A null
	 * group counts as having no rows.
	 */
	public synchronized SlideRow getPluginRow() {
		int s = groups == null ? 0 : groups.size();
		for (int i = 0; i < s; i++) {
			SlideRowGroup slideRowGroup = groups.get(i);
			int c = slideRowGroup == null ? 0 : slideRowGroup.rows.size();
			for (int j = 0; j < c; j++) {
				SlideRow slideRow = slideRowGroup.rows.get(j);
				if (slideRow.isPlugin()) {
					return slideRow;
				}
			}
		}
		return null;
	}

	/**
	 * 检查pdf是否有更新插件版本
	 */
	public void checkPdfPluginVersion() {
		// Any failure, such as a non-numeric mVersion, is caught and leaves the stored flag
		// unchanged.
		try {
			SlideRow row = getInstance().getPluginRow();
			if (row != null && row.mArrayList != null) {
				// 插件名
				for (SlideRowChildren rw : row.mArrayList) {
					if ("pluginwebdiff_pdf".equalsIgnoreCase(rw.mName)) {
						float newVersion = Float
								.parseFloat(rw.mVersion);
						float curVersion = SPHelperTemp.getInstance().getFloat(
								"pdf_new_plug_version", 0f);
						// Example: version 2.1 against a stored 2.0 sets the flag. With nothing
						// stored the default is 0, so any positive version sets it.
						if (newVersion > curVersion) {
							SlideManager.getInstance().setPdfUpdate(true);
						} else {
							SlideManager.getInstance().setPdfUpdate(false);
						}
						// Only the first matching child is considered.
						break;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public synchronized ArrayList<SlideRowGroup> getGroups() {
		// Callers get null while TTS is unavailable, even if a configuration was loaded.
		if (TtsUtils.isAvailable()) {
			return groups;
		} else {
			return null;
		}

	}

	/**
	 * 检查积分排名是否需要更新
	 * 
	 * @param result
	 *            json 格式 { "time" : 刷新的小时, "url" : 积分排名地址 }
	 */
	public void handleRankingConfig(String result) {
		if (STR.isEmptyNull(result))
			return;
		checkRankingRefresh(result);
	}

	/**
	 * 为侧滑菜单的qq和微信账号获取 session
	 */
	public void refreshAccountSession() {

		// A session request is sent only for a third-party login whose session needs refreshing.
		if (Account.getInstance().isThirdPartyLogin() && Account.getInstance().needRefreshSession()) {
			// 如果是用微信或qq登录的，要获取最新session
			final TencentIdManager getTencentIdmanger = new TencentIdManager();
			getTencentIdmanger.setListener(new htmlFeeOrderKey() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish(boolean success, Bundle bundle) {
					try {
						if(!success) {
							// Only a failed request with errno 6 triggers relogin; a missing errno
							// gives -1 and does nothing. A null bundle throws, which is caught.
							int errorCode = bundle.getInt("errno", -1);
							if (errorCode == 6) {
								// errno 为 6 时重新登录
								Account.getInstance().reLogin();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			getTencentIdmanger.request();
		}
	}

	public void setPdfUpdate(boolean update) {
		SPHelper.getInstance().setBoolean(PDF_UPDATE_KEY, update);
	}

	public synchronized void setGroups(ArrayList<SlideRowGroup> groups) {
		// While TTS is unavailable the new groups are ignored and the old value stays.
		if (TtsUtils.isAvailable()) {
			this.groups = groups;
		}

	}

	public synchronized void setListener(SlideListener listener) {
		this.listener = listener;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	/****** 积分排名 ******/
	/**
	 * 拉取积分排名信息
	 * 
	 * @param url
	 *            积分排名地址
	 */
	public void fetchRanking(final String url) {
		// An empty URL sends no request.
		if(STR.isEmptyNull(url))
			return;
		
		HttpChannel httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				// 5 为返回数据的事件
				if (what == 5) {
					String strData = (String) msg;
					if (STR.isEmptyNull(strData) == false) {
						try {
							JSONObject json = new JSONObject(strData);
							// A reply without rankingTW stores and reports 0.
							long rankingTW = json.optLong("rankingTW"); // 当前积分排名

							String userName = Account.getInstance().getUserName();

							// 保存当前帐号积分排名到 sp 中
							SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_" + userName,
									rankingTW + "." + DATE.getDateYMD());
							
							if(listener!=null){
								listener.onRankingUpdated(""+rankingTW);
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});

		// The listener is set before this request so that the reply is handled.
		httpChannel.getUrlString(URL.appendURLParamNoSign(url));
	}

	/**
	 * 解析配置文件
	 * @param content
	 */
	public void applyConfig(String content) {
		// Empty content is ignored here; update ignores "ok" as well.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		update(content);
	}

}
