/*
 * Builds the reader's top info bar: a right-aligned row of optional entries (read-task progress,
 * gold, free-ad entry, TTS button, a second top menu) placed into contentFrame, whose measured
 * width is passed to JNIPaintInfobar so the layout core can redraw the infobar around it.
 * adDialogFlag decides whether the free-ad entry and a notification strip under the row are built.
 * The read-task listener shares adTagList, bookmarkShown and adRequestAllowed with the rest of the
 * fragment to limit coin tracking and popups. The fragment also restarts reading timers on account
 * change, answers ad and gift-acknowledgement checks, and runs the TTS button's guarded start/stop
 * toggle.
 */
package com.torbedor.iReader.read.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.vellelor.iReader.ui.activity.PrivacyDialogUtil;
import com.dj.qinxian.floatwindow.FloatWindowRely;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.recommend.bean.NovelItemExt;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.task.read.NewUserReadUtil;
import com.torbedor.iReader.task.read.ReadTaskProgressManagerOld;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.widget.BottomWidget;
import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver
        , JNIEventCallback
        , JNITokenLoader
        , ReadBrowserCallback
{
	/**
	 * Dereferenced without a null check in initTopMenuLayout, so it must be assigned before that
	 * method runs.
	 */
	private ReadTaskProgressProxy readTaskProxy;
	private TopMenuView topMenuView;
	private FrameLayout contentFrame;
	private FrameLayout clickContainer;
	private FrameLayout freeAdEntrance;
	private LinearLayout bottomLinearLayout;
	private FrameLayout lottieFrameLayout;
	private FrameLayout secondTopMenuContainer;
	private ReadTTSButtonLayout ttsButtonLayout;
	private TopMenuView secondTopMenuView;
	private LinearLayout goldLayout;
	private FrameLayout goldContainer;
	private ChapterController chapterController;
	public MainView mainView;
	public LayoutCore layoutCore;
	public BottomWidget bookWidget;
	Activity_BookBrowser_TXT activity;
	private FreeAdNotificationLayout freeAdNotification;
	private AdMonitoringLayout adMonitoringLayout;
	private IAdView lannoRiaView;
	private boolean adReady;
	/**
	 * When true, initTopMenuLayout presets a 255dp infobar width, builds the top menu and free-ad
	 * entrance, and wraps the row with the free-ad notification.
	 */
	private boolean adDialogFlag;
	/**
	 * While true, showCoinPop returns without showing any popup.
	 */
	private boolean adRequestAllowed;
	/**
	 * While true, none of the three coin popups in showCoinPop is shown.
	 */
	private boolean bookmarkShown;
	GiftRewardsManager giftRewardsManager;
	/**
	 * Only readTimer's reported duration is exposed; both timers are finished on account change.
	 */
	private ReadDuration readTimer;
	private ReadDuration altReadTimer;
	private long lastStartTime;
	/**
	 * Tags already sent by the coin-exposure tracking; the visibility listener stops tracking once
	 * it holds two entries, and it must be non-null before that listener fires.
	 */
	private List<String> adTagList;
	private boolean isReadEnabled = true;

	/**
	 * Null timers are skipped; both are finished with false before startReadDuration, so the
	 * restart comes after the old sessions end, and new-user views are refreshed last.
	 */
	public void onAccountChangeResetDuration() {
		if (readTimer != null) {
			readTimer.finish(false);
		}
		if (altReadTimer != null) {
			altReadTimer.finish(false);
		}
		LOG.D(LOG.DJ_APM_READ_DURATION+"-[ReadDuration_txt]"," onAccountChangeResetDuration call startNormalReadDuration lastStartTime "+lastStartTime);
		startReadDuration();
		refreshNewUserViews();
	}

	/**
	 * Returns readTimer.getReportedDuration(), or 0 when no timer exists.
	 */
	public long getReadDurationStartTime() {
		if (readTimer != null) {
			return readTimer.getReportedDuration();
		} else {
			return 0;
		}
	}

	// 展示页面广告
	public boolean shouldShowReadPageAd() {
		// The inner isShowReadPageAd call takes lannoRiaView and a default bundle; its result
		// goes to a second isShowReadPageAd overload, whose answer is returned.
		return AdUtil.isShowReadPageAd(AdUtil.isShowReadPageAd(lannoRiaView, buildDefaultAdBundle()));
	}

	/**
	 * Returns false, with a log line, both before the manager exists and when the book has no
	 * acknowledgements configured.
	 */
	public boolean isGiftAcknowledgementReady() {
		if (giftRewardsManager == null) {
			LOG.D("GiftRewardsManager", "礼物管理类为空，未开书成功，未初始化");
			return false;
		}
		if (!giftRewardsManager.isConfigAcknowledgements()) {
			LOG.D("GiftRewardsManager", "本书:" + getBookName() + ",id:" + getBookId() + ",未配置作者感谢");
			return false;
		}
		return true;
	}

	public boolean isReadEnabledState() {
		return isReadEnabled;
	}

	public void initTopMenuLayout()
	{
		// The preset width applies only until the row's first layout, when onLayout replaces it
		// with the measured width.
		if (adDialogFlag) {
			JNIPaintInfobar.setsTopMenusWidth(Util.dipToPixel2(255));
		}

		// Touches are forwarded to adMonitoringLayout after normal dispatch, without changing the
		// result; onLayout publishes the measured width and asks layoutCore to refresh only when
		// the width is above zero.
		bottomLinearLayout = new LinearLayout(getActivity()){
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				boolean b = super.dispatchTouchEvent(event);
				if (adMonitoringLayout != null) {
					adMonitoringLayout.onDispatchTouch(event);
				}
				return b;
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				JNIPaintInfobar.setsTopMenusWidth(bottomLinearLayout.getMeasuredWidth());
				if (bottomLinearLayout.getMeasuredWidth() > 0 && layoutCore != null) {
					layoutCore.onRefreshInfobar();
				}
			}
		};
		bottomLinearLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		// initTtsButton creates lottieFrameLayout and ttsButtonLayout, so it must run before the
		// TTS block below, which is skipped when lottieFrameLayout is null.
		initReadTaskViews();

		// 初始化TTS按钮
		initTtsButton();

		initTopMenuViews();

		if (adDialogFlag) {
			initTopMenu();
		}

		// Every entry shares this right margin: 12dp by default, 8dp once a read-task progress
		// layout exists.
		int btnMarginRight = Util.dipToPixel2(12);
		if (readTaskProxy.isReadTaskManagerValid() && readTaskProxy.getReadTaskProgressLayout() != null) {
			btnMarginRight = Util.dipToPixel2(8);
			// Only the old manager type gets the visibility and popup listener and has its
			// progress view placed in the row.
			if (readTaskProxy.getManager() instanceof ReadTaskProgressManagerOld) {
				ReadTaskProgressManagerOld manager = (ReadTaskProgressManagerOld) readTaskProxy.getManager();
				View taskProgressLayout = manager.getReadTaskProgressLayout();
				if (clickContainer != null && taskProgressLayout != null) {
					manager.setOnVisibilityChangedListener(new IReadTaskProgressManager.OnVisibilityChangedListener() {
						@Override
						public void onVisibilityChanged(int visibility) {
							// Tracks at most two distinct tags: returns when two are stored or
							// when the current task text is already stored, otherwise records the
							// triple's first value once. Example: with one tag stored and a new
							// first value, that value is added and tracked; after that every later
							// call returns early.
							if(visibility == View.VISIBLE && manager != null){
								if (adTagList.size() >= 2) {
									return;
								}
								String taskDescText = readTaskProxy.getReadTaskContentEvent();
								if (adTagList.contains(taskDescText)) {
									return;
								}
								Triple<String, String, String> triple = buildTaskContentTriple();
								String firstStr = triple.getFirst();
								if (!adTagList.contains(firstStr)) {
									adTagList.add(firstStr);
									SensorsTrackHelper.trackCoinTouch(triple.getFirst(), triple.getSecond(), triple.getThird());
								}
							}
						}

						@Override
						public void showCoinPop(int highestGold, int toClaimGold, boolean showNewUserTask, String newUserTaskDesc) {
							if (isGuideShowing()) {
								return;
							}
							if (mControl != null && mControl.hasShowMenu()) {
								return;
							}
							if (adRequestAllowed) {
								return;
							}
							int highestClaimedNum = SPHelper.getInstance().getInt("sp_key_read_highest_can_claimed_gold_pop_num", 0);
							int claimedNum = SPHelper.getInstance().getInt("sp_key_read_can_claimed_gold_pop_num", 0);
							long highestClaimedTime = SPHelper.getInstance().getLong("sp_key_read_highest_can_claimed_gold_pop_time", 0L);
							long claimedTime = SPHelper.getInstance().getLong("sp_key_read_can_claimed_gold_pop_time", 0L);
							if (showNewUserTask && !bookmarkShown) {
								// An empty description falls back to the fixed 100-coin text.
								if (!TextUtils.isEmpty(newUserTaskDesc)) {
									showGoldPop(taskProgressLayout, "", "", 0, "获得新人福利 " + newUserTaskDesc);
									LOG.D(NewUserReadUtil.TAG, "showCoinPop - newReadTaskText = " + newUserTaskDesc);
								} else {
									showGoldPop(taskProgressLayout, "", "", 0, "获得新人福利 100金币");
									LOG.D(NewUserReadUtil.TAG, "showCoinPop - newReadTaskText is null or Empty");
								}
							} else if (highestClaimedNum < 7 && !DATE.isSameDayOfMillis(highestClaimedTime, PluginRely.getServerTimeOrPhoneTime()) && highestGold > 0 && !bookmarkShown) {
								showGoldPop(taskProgressLayout, "sp_key_read_highest_can_claimed_gold_pop_num", "sp_key_read_highest_can_claimed_gold_pop_time", highestClaimedNum, "今日读书最高赚" + NovelItemExt.Companion.formatNumber(highestGold) + "金币");
							} else if (claimedNum < 7 && !DATE.isSameDayOfMillis(claimedTime, PluginRely.getServerTimeOrPhoneTime()) && toClaimGold > 1000 && !bookmarkShown) {
								showGoldPop(taskProgressLayout, "sp_key_read_can_claimed_gold_pop_num", "sp_key_read_can_claimed_gold_pop_time", claimedNum, NovelItemExt.Companion.formatNumber(toClaimGold) + "金币待领取");
							}
						}
					});
					// -2 is WRAP_CONTENT with a fixed 40dp height; weight 0 keeps the natural
					// width, and only this first entry gets the 15dp left margin.
					clickContainer.setLayoutParams(new LinearLayout.LayoutParams(-2, Util.dipToPixel2(40)));
					LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) clickContainer.getLayoutParams();
					linearLayoutParams.weight = 0;
					linearLayoutParams.rightMargin = btnMarginRight;
					linearLayoutParams.leftMargin = Util.dipToPixel2(15);
					taskProgressLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, Util.dipToPixel2(40)));
					clickContainer.addView(taskProgressLayout);
					bottomLinearLayout.addView(clickContainer);
				}
			}
		}
		// Containers are 30dp tall with 5dp top and bottom padding, leaving exactly the 20dp
		// height given to the inner view; the order of addView calls sets the left-to-right order
		// of entries.
		if (goldContainer != null) {
			goldContainer.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(30)));
			goldContainer.setPadding(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5));
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) goldContainer.getLayoutParams();
			linearLayoutParams.weight = 0;
			linearLayoutParams.rightMargin = btnMarginRight;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
			goldLayout.setLayoutParams(params);
			goldContainer.addView(goldLayout);
			bottomLinearLayout.addView(goldContainer);
		}
		// 免广告次数入口
		if (adDialogFlag) {
			if (freeAdEntrance != null) {
				freeAdEntrance.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(30)));
				freeAdEntrance.setPadding(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5));
				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) freeAdEntrance.getLayoutParams();
				linearLayoutParams.weight = 0;
				linearLayoutParams.rightMargin = btnMarginRight;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
				topMenuView.setLayoutParams(params);
				freeAdEntrance.addView(topMenuView);
				bottomLinearLayout.addView(freeAdEntrance);
			}
		}
		// TTS入口
		if (lottieFrameLayout != null) {
			lottieFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(30)));
			lottieFrameLayout.setPadding(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5));
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lottieFrameLayout.getLayoutParams();
			linearLayoutParams.weight = 0;
			linearLayoutParams.rightMargin = btnMarginRight;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20));
			ttsButtonLayout.setLayoutParams(params);
			lottieFrameLayout.addView(ttsButtonLayout);
			bottomLinearLayout.addView(lottieFrameLayout);
		}
		if (secondTopMenuContainer != null) {
			secondTopMenuContainer.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(30)));
			secondTopMenuContainer.setPadding(0, Util.dipToPixel2(5), 0, Util.dipToPixel2(5));
			LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) secondTopMenuContainer.getLayoutParams();
			linearLayoutParams.weight = 0;
			linearLayoutParams.rightMargin = btnMarginRight;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20));
			secondTopMenuView.setLayoutParams(params);
			secondTopMenuContainer.addView(secondTopMenuView);
			bottomLinearLayout.addView(secondTopMenuContainer);
		}
		// Runs once all entries have been added to the row.
		updateTopInfoBarLayout();
		// 点击响应，拦截穿透
		bottomLinearLayout.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

		// Vertical wrapper with the row on top and the notification under it, both right-aligned;
		// the notification's right margin is the shared margin plus 8dp, e.g. 20dp, or 16dp when a
		// task layout exists.
		if (adDialogFlag) {
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.RIGHT);
			layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.RIGHT;
			layout.addView(bottomLinearLayout);
			freeAdNotification = new FreeAdNotificationLayout(getActivity());
			freeAdNotification.setVisibility(View.GONE);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linearLayoutParams.rightMargin = btnMarginRight + Util.dipToPixel2(8);
			freeAdNotification.setLayoutParams(linearLayoutParams);
			freeAdNotification.setListener(new FreeAdNotificationLayout.FreeAdNotificationListener() {
				@Override
				public void onNoAdTimeClick() {
					showNoAdTimeDialog();
				}
			});
			//处理引导
			boolean tipsShowToday = isExemptTipShownToday();
			boolean isGuideShow = SPHelperTemp.getInstance().getBoolean("guideNew12", false);
			if (PluginRely.isDebuggable()) {
				LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 是否显示过引导？" + isGuideShow + " 今天首次开书提醒过？ " + tipsShowToday);
			}
			// The notification stays hidden until the guideNew12 flag is true; after that
			// checkFreeAdBubble decides. tipsShowToday is used only in the debug log.
			if (!isGuideShow) {
				freeAdNotification.setVisibility(View.GONE);
			} else {
				checkFreeAdBubble();
			}
			layout.addView(freeAdNotification);
			contentFrame.addView(layout);
		} else {
			// Without adDialogFlag the row goes straight into contentFrame, with no notification.
			contentFrame.addView(bottomLinearLayout);
		}
	}

	/**
	 * Creates new button views on each call and binds them to the current book and chapter.
	 */
	public void initTtsButton() {
		ttsButtonLayout = new ReadTTSButtonLayout(getActivity());
		lottieFrameLayout = new FrameLayout(getActivity());
		ttsButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
		ttsButtonLayout.setData(getBookIdString(), getRealChapterId());
		lottieFrameLayout.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override public void onClick(View v) {
				if (PluginRely.inQuickClick()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				if (hasChapterDownload()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				boolean isDestroyPageAd = tryDestroyPageAdWall() || tryDestroyMidDrawAd();
				if (mPresenter == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				if (!mPresenter.isViewAttached()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				if (!mIsOnResume && !isDestroyPageAd) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				if (!PrivacyDialogHelper.isUserAgreed()) {
					// Agreeing records consent but does not start TTS on this tap; declining shows
					// a toast.
					PrivacyDialogUtil.INSTANCE.showPrivacyDialog(activity, new Function0<Unit>() {
						@Override public Unit invoke() {
							PrivacyDialogHelper.onPrivacyAgreed();
							return null;
						}
					}, new Function0<Unit>() {
						@Override public Unit invoke() {
							PluginRely.showToast("此功能需您同意隐私政策后才可使用");
							return null;
						}
					});
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// Waits 300ms after an ad was torn down, otherwise runs at once; if this book is
				// already playing it only sends a stop state to the float window, otherwise it
				// starts TTS.
				final int delayTime = isDestroyPageAd ? 300 : 0;
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (TtsPlayerHelper.isPlayingBook(getBookFilePath(), getBookId())) {
							FloatWindowRely.updateSpeakState(false, getBookId());
						} else {
							tryStartTts();
						}
					}
				}, delayTime);
				// The button is rebound and refreshed right away, before the posted toggle runs.
				if (ttsButtonLayout != null) {
					ttsButtonLayout.setData(getBookIdString(), getRealChapterId());
					ttsButtonLayout.refresh();
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	public void refreshMenuLayout() {
		updateTopInfoBarLayout();
	}

	public void refreshBottomWidget() {
		// Does nothing when the widget is absent or hidden; the refresh is posted to the UI
		// thread, so callers on any thread can use it.
		if (bookWidget == null || !bookWidget.isShowing()) {
			return;
		}
		PluginRely.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bookWidget.refresh();
			}
		});
	}
}
