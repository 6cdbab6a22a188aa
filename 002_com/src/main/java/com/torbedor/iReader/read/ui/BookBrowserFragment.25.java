/*
 * Reader fragment code that connects the layout core and the reading activity to page and chapter
 * ads, text-to-speech, chapter downloads, reader notes and exit retention pop-ups. The ad checks
 * read shared flags and the read configuration (auto scroll, effect mode 3, screen direction 0,
 * VIP state) to decide whether an ad may load or show. A note is saved by taking the current
 * position from layoutCore, submitting it through ideaManager, storing it locally and refreshing
 * the info bar. On exit, both read timers are finished and a retention strategy is chosen from
 * whole read seconds, the book's open count and first-exit state. Most methods use layoutCore,
 * activity and book without null checks, so they expect an opened book.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.dj.qinxian.bean.AddBookSelfBean;
import com.dj.qinxian.bean.RecommendBookBean;
import com.dj.qinxian.db2.PercentIdeaDao;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaSubmitCallback;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.JumpWithRecordInfo;
import com.torbedor.iReader.read.ui.chap.ChapManager;
import com.torbedor.iReader.read.ui.manager.EditorSubmitState;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.ui.manager.RetentionStrategy;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import java.util.UUID;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
	/**
	 * Static, so every instance shares this value; it is passed to ad item teardown as
	 * "is_reload_page".
	 */
	public static boolean chapterSwitching;
	private String bookId;
	private boolean isAdLoading;
	private boolean hasPendingReset;
	private boolean hasPendingReset2;
	private boolean isLannoRiaShown;
	private boolean isPageAdFlagged;
	private boolean adShowing;
	/**
	 * Milliseconds; the retention check truncates it to whole seconds.
	 */
	private long readDuration;
	private AdProxy adProxy;
	private ReadDuration altReadTimer;
	private ReadDuration readTimer;
	private GuideManager guideManager;
	public com.torbedor.iReader.read.Book.AbsBook book;
	private ChapDownloadManager chapDownloadManager;
	private ChapManager chapManager;
	private NightShadowBookBrowserFrameLayout frameLayout;
	private JNIDividePageCallback dividePageCallback;
	public LayoutCore layoutCore;
	private boolean isCoreReady;
	String bookId2;
	private boolean isPageAdSuppressed;
	private IAdView adView3;
	Activity_BookBrowser_TXT activity;
	IdeaManager ideaManager;
	/**
	 * Created on first use and then reused, so each highlight overwrites the same Rect.
	 */
	private Rect highlightRect2;
	public MotionEvent lastMotionEvent2 = null;
	GiftRewardsManager giftRewardsManager;
	private final RetentionPopManager retentionPopManager;
	private ColdBook coldBook;

	/**
	 * Runs on a pool thread and locks on the class, so the check-then-load pair from any instance
	 * never interleaves; adView3 is read when the task runs, not when it is queued.
	 */
	private void loadReadPageAdIfNeeded(final Bundle bundle) {
		ThreadPoolManager.execute2(new Runnable() {
			@Override
			public void run() {
				synchronized (BookBrowserFragment.class) {
					if (AdUtil.isLoadReadPageAd(adView3, bundle)) {// 阅读页广告预加载
						AdUtil.loadReadPageAd(adView3);
					}
				}
			}
		});
	}

	private final void dismissTtsPanel() {
		activity.hideTtsPanel();
	}

	private final void exitReader(boolean success) {
		// Shows toast 4 on success and toast 1 otherwise; the fragment finishes in both cases.
		showToast(success ? 4 : 1);
		finish();
	}

	private final void startTtsReading() {
		// Forces the screen on and cancels the pending off-screen runnable so it cannot turn the
		// screen off; with no handler, only the flag and setScreenOn apply.
		activity.mForceScreenOn = true;
		if (getHandler() != null) {
			getHandler().removeCallbacks(activity.mOffScreenRunnable);
		}
		activity.setScreenOn();
		onReadEffectHook();
		// The TTS service is stopped only when canStartTts accepts this book's file path and id.
		if (com.torbedor.iReader.read.TtsNew.TtsPlayerHelper.canStartTts(getBookFilePath(), getBookId4())) {
			com.torbedor.iReader.read.TtsNew.TtsPlayerHelper.stopTtsService();
		}
		updateReturnToTtsView(true);
		removeTtsViews();
	}

	private void showPopupFromStrs(JNIMessageStrs strs, Rect jniRect) {
		// Each call replaces the manager; onDismiss clears the field, so a dismissed manager is
		// not kept.
		chapDownloadManager = new ChapDownloadManager(getActivity(), frameLayout, book);
		chapDownloadManager.setListener(new ChapDownloadManager.ChapDownloadListener() {

			@Override
			public void onShow() {
			}

			@Override
			public void onDismiss() {

				chapDownloadManager = null;
			}
		});

		chapDownloadManager.download(strs.str1);

	}

	/**
	 * Sets all four edges in place rather than allocating a new Rect.
	 */
	private final void setHighlightRect(int l, int t, int r, int b) {
		if (highlightRect2 == null) {
			highlightRect2 = new Rect();
		}
		highlightRect2.left = l;
		highlightRect2.top = t;
		highlightRect2.right = r;
		highlightRect2.bottom = b;
	}

	/**
	 * Adds the item id and view flag to the default ad bundle, plus the current adShowing and
	 * chapterSwitching states, so teardown knows whether the ad is being removed and whether the
	 * page is reloading.
	 */
	private void destroyJniAdItem(IAdView iAdView, int id, int flag) {
		Bundle bundle = buildDefaultAdBundle();
		bundle.putInt("param_jni_ad_item_id", id);
		bundle.putBoolean("is_remove_ad", adShowing);
		bundle.putBoolean("is_reload_page", chapterSwitching);
		bundle.putInt("param_jni_ad_item_show_view_id", flag);
		AdUtil.jNIAdItemDestroy(iAdView, bundle);
	}

	/**
	 * Returns true whenever str1 starts with either ad prefix, so the link counts as handled even
	 * when no ad proxy exists.
	 */
	private boolean handleVideoAdUrl(JNIMessageStrs strs) {
		if (strs == null) {
			return false;
		} else if (strs.str1 == null) {
			return false;
		} else if (strs.str1.startsWith("iReaderAdInsertText://") || strs.str1.startsWith("iReaderAdChapterEndVideo://")) {
			Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
			boolean noAdFlag = false;
			if (null != adProxy) {
				Bundle bundle = new Bundle();
				bundle.putString("transact_command", "get_video_data");
				bundle.putString("reward_video_position", "VIDEOFREE");
				bundle.putString("param_video", "param_show_is_video_text");
				Bundle bdl = adProxy.transact(bundle, null);
				// With no proxy, noAdFlag stays false and the privilege dialog (8470) is shown
				// instead of a video.
				noAdFlag = (boolean) bdl.get("param_show_is_video_text");
			}

			if (!noAdFlag) {
				AppVipHelper.getInstance().showPrivilegeDialog(0, false, 8470);
			} else {
				if (null != adProxy) {
					Bundle bundle = new Bundle();
					bundle.putString("transact_command", "show_video");
					bundle.putString("reward_video_position", "VIDEOFREE");
					bundle.putString("param_video_tactic_pos", "VIDEOFREE");
					bundle.putString("param_video_bookid", bookId2);
					// The reply is forwarded to onVideoCallback under the "VIDEOFREE" position.
					adProxy.transact(bundle, new Callback() {
						@Override
						public void onReply(Bundle bdl, Object... objects) {
							onVideoCallback("VIDEOFREE", bdl);
						}
					});
				}

			}
			return true;
		}
		return false;
	}

	private void logCommon(String event) {
		// Logs only in debuggable builds and only when isToufangSource is true.
		if (PluginRely.isDebuggable() && isToufangSource()) {
			LOG.I("common_reyun", event);
		}
	}

	/**
	 * Readable means opened, not auto-scrolling and not on an HTML fee page.
	 */
	private boolean isBookReadable() {
		return (layoutCore != null && layoutCore.isBookOpened() && !layoutCore.mIsAutoScrolling && !layoutCore.isHtmlFeePageCur());
	}

	/**
	 * 到达章末前第三页时请求作者感谢数据
	 */
	private void maybeRequestAuthorThanks(int curPage, int chapEnd) {
		// Fires on exactly one page: with chapEnd 20, only curPage 17 passes; any other page or a
		// missing manager returns at once.
		if (curPage != chapEnd - 3 || giftRewardsManager == null) {
			return;
		}
		boolean need = giftRewardsManager.isNeedRequestAuthorThankData();
		if (need) {
			loadGiftConfig();
		}
	}

	final void onDownloadChapterFinish(int waitChapter, int waitIndex, boolean isDelete) {
		// The parameters are ignored; the core is always told that the download finished.
		layoutCore.notifyDownLoadChapFinish(true);
	}

	private void saveIdea(String idea, String content, boolean showDialog) {
		PercentIdeaBean percentIdea = new PercentIdeaBean();
		percentIdea.bookId = book.getBookItem().mID;
		percentIdea.percent = layoutCore.getPageMaxPercentInChapter();
		// Stored one-based: a max chapter index of 0 becomes chapter 1.
		percentIdea.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
		percentIdea.positionS = layoutCore.getPageMinPosition();
		percentIdea.positionE = layoutCore.getPageMaxPosition();
		percentIdea.style = System.currentTimeMillis();
		// With no chapter name, the name is built from the string template and the one-based
		// current chapter index.
		percentIdea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(
				APP.getString(com.dj.qinxian.R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
		percentIdea.remark = idea;
		// 1 when a dialog is shown, 2 otherwise.
		percentIdea.noteType = showDialog ? 1 : 2;
		// The random UUID keeps two notes at the same percent from sharing a key.
		percentIdea.unique = String.valueOf(percentIdea.percent) + "_" + UUID.randomUUID().toString();
		percentIdea.summary = content;

		int submitType = EditorSubmitState.getInstance().getSubmitType();
		if (submitType != 0) {
			percentIdea.taskId = submitType;
		}

		// The remote submit is asynchronous; the local insert, in-memory add and info bar refresh
		// below do not wait for its success callback.
		ideaManager.saveIdea(percentIdea, false, new IdeaSubmitCallback() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				showIdeaPost();
			}
		});

		PercentIdeaDao.getInstance().insert(percentIdea);
		ideaManager.addPercentIdea(percentIdea);
		layoutCore.onRefreshInfobar();
		onReadBookHook(showDialog);
	}

	private void postDelayedMessage() {
		// Sends message 200004 after a 200 ms delay.
		getHandler().sendEmptyMessageDelayed(200004, 200);
	}

	private boolean isAdEnabledForPage() {
		// Page ads need an opened book, no guide showing, no auto scroll, effect mode other than 3
		// and screen direction 0.
		return (layoutCore != null && layoutCore.isBookOpened() && (guideManager == null || !guideManager.isShowing()) && !layoutCore.mIsAutoScrolling
				&& ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
				&& ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0);
	}

	/**
	 * Each gate is checked in order and the first failure returns false; only when all pass is the
	 * page ad policy asked.
	 */
	private boolean shouldShowPageOpenAd() {
		if (isToufangSource()) {
			return false;
		} else if (isPageAdSuppressed) {
			return false;
		} else if (PluginRely.isInMultiWindowMode()) {
			if (PluginRely.isDebuggable()) {
				LOG.I("PAGE_OPEN", "分屏模式下不显示");
			}
			return false;
		} else if (!AdUtil.isShowAdPageByFinalPage(adProxy)) {
			if (PluginRely.isDebuggable()) {
				LOG.I("PAGE_OPEN", "插页策略优化二期，不显示");
			}
			return false;
		} else if (!AdUtil.isShowAdByNewBookProtect(adProxy, "PAGE_OPEN", getBookId4(), readTimer.getReportedDuration(), readTimer.getCurBookTodayReadDuration())) {
			if (PluginRely.isDebuggable()) {
				LOG.I("PAGE_OPEN", "新书保护机制，不显示");
			}
			return false;
		}
		boolean result = AdUtil.isShowPageAd(adProxy, "PAGE_OPEN", getDefaultViewType(), readTimer.getTodayReadDuration());
		// The flag is read before it is set to true, so a false value blocks the ad for this call
		// only; later calls read true unless it is changed elsewhere.
		boolean shouldSkipPerAd = AdHelper.isShowPageOpenAd();
		AdHelper.setShowPageOpenAd(true);
		return result && shouldSkipPerAd;
	}

	final void openClubDetail(BookBrowserAudioBean audioBook) {
		// Builds the plugin URL with the book id, name, reqType 26 and the auto-play flag.
		String href = "plugin://pluginwebdiff_djbookstore/ClubDetailFragment?" + "id=" + audioBook.bookId + "&name=" + audioBook.bookName + "&reqType=26" + "&tryPlay=" + audioBook.canAutoPlay();
		DynamicPageLauncher.launch(getActivity(), href, null, -1, true);
	}

	private void handleJumpRecord(JumpWithRecordInfo eventInfo) {
		// The chapter recommendation is recorded before the new book is opened.
		recordChapterRecBook();
		openBookFromUrl(eventInfo.getUrl());
	}

	private void reportCoinTouch(String tag) {
		ActivityFee.setBookId(getActivity(), bookId);
		try {
			JSONObject json = new JSONObject();
			json.put("block", "item");
			json.put("position", tag);
			json.put("content", "阅读器右上角金币触点");
			json.put("item_id", getBookIdentifier());
			// Any tracking failure is swallowed, so the click flow continues.
			SensorsTrackHelper.track2("click_Item", json);
		} catch (Exception ignore) {

		}
	}

	private boolean showRetentionPopIfNeeded() {
		boolean result = false;
		if (readTimer != null) {
			// Both timers are finished before any decision, even when the pop-up was already
			// shown.
			readTimer.finish(false);
		}

		if (altReadTimer != null) {
			altReadTimer.finish(false);
		}

		if (retentionPopManager.isDisplayedPop()) {
			LOG.D("RetentionManager", "已显示过挽留弹窗");
			return result;
		}

		// 阅读时长截断到整秒
		long second = (readDuration / 1000) * 1000L;

		boolean isFirstExit = false;
		boolean isNewUser = ABTestUtil.needTFUserFirstExitReader() && APP.isNewUserFirstLaunch && isToufangSource();
		int userFirstExit = SPHelper.getInstance().getInt("new_user_first_exit_reader", -1);

		LOG.D("RetentionManager", "timeLimit:" + retentionPopManager.getReadTimeLimit() + ", curReadTime:" + second);

		// -1 means never recorded. A new user exiting under the limit (limit 60,000, second
		// 30,000) stores 0 and counts as a first exit; any later exit with a stored value stores
		// 1. If -1 stays because the limit was reached, a new user still counts as first exit.
		if (userFirstExit < 0) {
			if (isNewUser && retentionPopManager.getReadTimeLimit() > 0 && retentionPopManager.getReadTimeLimit() > second) {
				SPHelper.getInstance().setInt("new_user_first_exit_reader", 0);
				userFirstExit = 0;
			}
		} else {
			// 不在首次退出范围内
			SPHelper.getInstance().setInt("new_user_first_exit_reader", 1);
			userFirstExit = 1;
		}
		if (isNewUser && userFirstExit < 1) {
			isFirstExit = true;
		}

		int openBookCount = retentionPopManager.getOpenBookCount(getBookId4());
		RetentionStrategy retentionStrategy = retentionPopManager.getRetentionStrategy(second, openBookCount, isFirstExit);
		// A null strategy or NotInterested shows nothing and returns false.
		if (retentionStrategy == null || retentionStrategy instanceof RetentionStrategy.NotInterested) {
			LOG.D("RetentionManager", "用户类型，" + (retentionStrategy == null ? "配置异常" : "无兴趣用户"));
			return result;
		}

		if (retentionStrategy instanceof RetentionStrategy.WeakInterest) {
			LOG.D("RetentionManager", "弱兴趣用户");
			RecommendBookBean bean = retentionPopManager.getRecommendBookBean();
			// Weak interest needs recommendation data checked with a count of 3 before the book
			// list is shown.
			if (!retentionPopManager.hasRecommendData(bean, 3)) {
				LOG.D("RetentionManager", "推荐书籍异常：" + bean);
				return result;
			}
			showRetentionRecommendBooks(bean);
			result = true;
		} else if (retentionStrategy instanceof RetentionStrategy.StrongInterest) {
			LOG.D("RetentionManager", "强兴趣用户");
			// Strong interest shows the add-to-shelf dialog only for books not yet on the shelf
			// and only with valid dialog info.
			if (PluginRely.isExistInBookshelf(getBookId4())) {
				LOG.D("RetentionManager", "已加入书架");
				return result;
			}
			AddBookSelfBean selfBean = retentionPopManager.getAddBookSelfBean();
			if (!retentionPopManager.hasAddBookSelfInfo(selfBean)) {
				LOG.D("RetentionManager", "推荐信息异常：" + selfBean);
				return result;
			}
			showAddShelfDialog(selfBean);
			result = true;
		}
		return result;
	}

	private boolean isWindowShowing() {
		// Checks whether window 900000000 is showing.
		return mControl != null && mControl.isShowing(900000000);
	}

	private boolean isAdOpenedFlag() {
		return isPageAdFlagged || isLannoRiaShown;
	}

	private boolean isAdPageFlag() {
		return hasPendingReset2 || hasPendingReset;
	}

	private boolean shouldSkipAdPage() {
		// Skips while auto-scrolling, when not loading and the screen direction is not 0, or for
		// users with neither VIP level in effect mode 3.
		if (layoutCore != null && layoutCore.mIsAutoScrolling) {
			return true;
		}
		if (!isPageLoading() && ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
			return true;
		}
		boolean isScrollMode = !AppVipHelper.getInstance().isVip() && !AppVipHelper.getInstance().isSuperVip() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3;
		if (isScrollMode) {
			return true;
		}
		return false;
	}

	final boolean shouldShowReadAd(boolean forceCheck) {
		// Returns true when checkPrivilege grants privilege or the read-end flag is set.
		boolean isVip = AppVipHelper.getInstance().checkPrivilege(forceCheck);
		boolean isReadEnd = isReadEndFlagSet();
		return isVip || isReadEnd;
	}
}
