/*
 * Runs the reading screen: it holds the open book, the layout engine, the page view, several ad
 * slots, the read-duration and gold-task timers and a set of one-shot flags that other code
 * raises. onStart builds the page view and highlighter and leaves reading if either throws.
 * onResume then restores the reading session in order: tracking timestamps, TTS playback, eye
 * protection, pending fee and online-access results (each of which may finish the fragment and
 * return early), auto-scroll, timers, ad lifecycles and queued guides. onResume uses bookView,
 * book and goldTaskTracker without null checks, so they must be set before it runs.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.dj.qinxian.chapfee.ChapFeeController;
import com.dj.qinxian.floatwindow.FloatWindowManager;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.idea.ChapterCommentDialog;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.OnlineBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.ui.chap.ChapterListPanel;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTaskTimer;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import com.torbedor.iReader.ui.view.TimeChallengeView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
		implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, TtsStateCallback {

	public AbsBook book;
	public MainView mainView;
	public ConfigChanger configChanger;
	public LayoutCore layoutCore;
	public BookView bookView;
	EpubConverter bookEventHelper;
	ReadMenu_Bar readMenuBar;


	private View.OnKeyListener keyListener;
	private JNIDividePageCallback dividePageCallback;
	private ReaderHintWindow hintWindow;
	HighLighter highLighter;


	boolean eyeProtectChanged;
	private FrameLayout contentFrame;


	private IAdView pageTurnAd;
	private IAdView lannoRiaView;
	private IAdView readEndAdView;
	private IAdView floatAdView;
	private IAdView adView2;
	private IAdView adView3;
	private IAdView authorAdView;

	/**
	 * Set to the current time on every resume.
	 */
	private long lastResumeTime;
	private long lastPageTime;
	private boolean pendingChapReload;
	/**
	 * -1 means no chapter; onResume puts it back to -1 after handling a pending chapter reload.
	 */
	int chapterIndex = -1;


	IdeaDialog alertDialog2;
	private AlertDialog alertDialog;
	String bookId2;
	private String bookKey2;

	private String bookFilePath;
	private String bookKey;

	private long lastStartTime;
	private boolean adReady;

	private NewUserTwoRMBView newUserView;

	public long durationMillis;
	private ReadDuration readTimer;
	private GoldTaskTimer goldTask2;
	private GoldTask goldTaskTracker;

	/**
	 * Gates the TTS restore, the start-reading report and the double-click tips in onResume.
	 */
	boolean bookOpened;
	boolean lowPassEnabled;
	boolean feeDialogPending = false;
	/**
	 * One-shot: onResume clears it on every pass, so the start-reading report fires at most once
	 * per time it is raised.
	 */
	private boolean adRequestAllowed;
	/**
	 * If TTS is playing the same book when this is true, onResume clears it instead of enabling
	 * TTS page turning.
	 */
	private boolean chapterLoaded;
	private boolean chapEndPending;
	private boolean openNotificationPending;
	private boolean pendingHalfWelfareGuide;
	private boolean pendingResumeRefresh;
	private PageDurationEvent pageDurationEvent;
	private ChapterListPanel chapterListPanel;
	/**
	 * Created with the fragment, so it is never null when first used.
	 */
	private Time currentTime = new Time();
	private TtsPlayCallback ttsCallback;
	/**
	 * Being final, this must be assigned during construction; onResume hands it to TtsPlayerHelper
	 * as the state callback.
	 */
	private final TtsIdleListener idleCallback;

	private BottomRecommendView bottomRecommendView;

	private ChapterCommentDialog chapterEditDialog;

	private boolean boolState;

	private PointOutFloatLayout pointOutLayout;

	private TimeChallengeView timeChallengeView;

	private ReadEndBottomRecommendManager readEndRecommendManager;

	private BaseAnimProgressInterface animProgress;

	/**
	 * Set only from the guide's show() callback, so onResume keeps scheduling the shelf guide
	 * until it has actually appeared.
	 */
	private boolean addShelfGuideShown;

	private NewUserTwoRMBChapterEndView newUserChapterEndView;

	private boolean pendingNotifyRefresh;


	@Override
	public void onResume() {
		// The read-start timestamps and the tracker's pending book id, name and chapter are
		// refreshed before super.onResume() runs.
		lastPageTime = System.currentTimeMillis();
		AdSensorsTracker.readStartTime = System.currentTimeMillis();
		AdSensorsTracker.pendingRemark = bookId2;
		AdSensorsTracker.pendingBookName = getBookName();
		AdSensorsTracker.pendingState = getRealChapterId();

		lastResumeTime = System.currentTimeMillis();
		mPageType = "阅读页";
		mPage = "阅读页";
		super.onResume();
		if (pageDurationEvent != null) {
			pageDurationEvent.onResume();
		}
		reportInsertedAdExposure();
		// A finishing fragment only leaves the read scene and returns, so none of the timers, TTS
		// or ads below restart.
		if (isFinishing()) {
			setReadSceneMode(false, true);
			return;
		}
		setReadSceneMode(true, false);
		tryStartReadAndTtsListenDuration();
		// A warm open is tracked only when this fragment is on top of the cover stack and a
		// chapter has loaded.
		if (getCoverFragmentManager().getTopFragment() instanceof BookBrowserFragment && chapterLoaded) {
			AdSensorsTracker.trackWarmBooking(bookId2, getBookName());
		}
		// If TTS is idle, the engine's TTS state is stopped. If it is playing, the layout is
		// attached only when the player's source is this book, but playback and the idle callback
		// are always re-registered.
		if (bookOpened && layoutCore != null) {
			if (!TtsPlayerHelper.isPlaying()) {
				layoutCore.stopTTS();
			} else {
				if (TtsPlayerHelper.isSameSource(getBookFilePath(), getBookId())) {
					TtsPlayerHelper.attachLayout(layoutCore);
					if (!chapterLoaded) {
						setTtsPageTurnEnabled(true);
					} else {
						chapterLoaded = false;
					}
				}
				TtsPlayerHelper.startPlayback(getBookId(), getBookFilePath(), ttsCallback);
				TtsPlayerHelper.setStateCallback(idleCallback);
			}
		}
		getReadTaskCallback().refreshTimers();
		// One-shot flag: the system eye-protect setting is reapplied and the menu icon refreshed
		// once, then the flag is cleared.
		if (eyeProtectChanged) {
			Util.forceChangeProtectEyesMIUILocal();
			if (readMenuBar != null && readMenuBar instanceof ReadMenu_Bar)
				readMenuBar.updateEyeStatus();
			eyeProtectChanged = false;
		}
		if (readMenuBar != null && readMenuBar instanceof ReadMenu_Bar) {
			// Eye protection needs the overlay permission; if the permission was revoked while
			// away, the setting is switched off here.
			if (ConfigMgr.getInstance().getReadConfig().mProtectEyes && !Util.hasOverlayPermission()) {
				ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
				readMenuBar.updateEyeStatus();
			}
		}

		AdUtil.setPageResume(adView3, true);
		AdUtil.setPageResume(readEndAdView, true);
		AdUtil.setPageResume(adView2, true);
		AdUtil.setPageResume(authorAdView, true);
		if (adRequestAllowed) {
			if (bookOpened) {
				reportStartReading("onResume");
				// readTimer is dereferenced without a null check here, unlike the ad code further
				// down.
				durationMillis = readTimer.getCurBookTodayReadDuration();
			}
		}
		adRequestAllowed = false;


		if (shouldShowReadAd(false)) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		updateAutoOrder();
		// When this returns true the method stops, so nothing below runs for that book.
		if (checkSdcardBookAndExit()) {
			return;
		}
		reloadTtsChapter();
		if (mControl != null && mControl.isShowing(900000000)) {
			if (readMenuBar != null) {
				readMenuBar.setIsShowListen(TtsUtils.isAllowedBook(book));
				readMenuBar.setIsShowFloatWindow(FloatWindowManager.isFloatWindowShown());
			}
		}

		if (OnlineBookManager.getInstance().isOnlineModeActive()) {
			pendingNotifyRefresh = false;
			// Without online access the book is removed silently and the fragment finishes; the
			// online state is cleared after finish() is called.
			if (!OnlineBookManager.getInstance().hasOnlineAccess()) {
				AbsBook.removeBookSilently(book.getBookItem());
				finish();
				OnlineBookManager.getInstance().clearOnlineState();
				return;
			}

		}

		if (CartoonFeeManager.getInstance().isPaymentPending()) {
			CartoonFeeManager.getInstance().setPaymentPending(false);
		}

		if (CartoonFeeManager.getInstance().isChapterFeeRequired()) {
			setTmpInsertBook(true);

			if (CartoonFeeManager.getInstance().isAutoOrderEnabled() && book.getBookItem() != null) {
				book.getBookItem().mAutoOrder = 1;
			}
			// The fee result and file name are read into locals before the cache or state is
			// cleared, and the exit check below uses only these locals.
			boolean isFeeReady = CartoonFeeManager.getInstance().isFeeResultReady();

			String feeFileName = CartoonFeeManager.getInstance().getFeeFileName();

			// With a pending fee dialog, the fee cache and controller are reset and the chapter
			// DRM is requested again. The check below then clears the flag and keeps reading.
			if (feeDialogPending) {
				CartoonFeeManager.getInstance().clearFeeCache();
				ChapFeeController.getInstance().reset();
				ChapFeeController.getInstance().logEvent("chapFee,onResume,bookId=" + book.getBookItem().mBookID + ",chapter=-9527");
				requestChapterDrm(book.getBookItem().mBookID, -9527);
			} else {
				// A ready fee result applies to this book unless the book is resource type 1 with
				// a different file; in that case the download status and URL are copied onto the
				// book item.
				if (isFeeReady && (book.getBookItem().mResourceType != 1 || book.getBookItem().mFile.equals(feeFileName))) {
					book.getBookItem().mDownStatus = 3;
					book.getBookItem().mDownUrl = CartoonFeeManager.getInstance().getDownloadUrl();
				}
				CartoonFeeManager.getInstance().clearFeeState();
			}

			// Example: the fee is ready, mResourceType is 2 and no dialog is pending, so every
			// clause is false and the fragment finishes. With type 1 and a different file name,
			// the second clause holds and reading continues.
			if (!isFeeReady || (book.getBookItem().mResourceType == 1 && !book.getBookItem().mFile.equals(feeFileName)) || feeDialogPending) {
				feeDialogPending = false;
			} else {
				finish();
				return;
			}
		} else if (Ebk3Manager.getInstance().isPending()) {
			pendingNotifyRefresh = false;
			Ebk3Manager.getInstance().setPending(false);
			finish();
			return;
		}

		if (PayToFreeHelper.getInstance().isPayToFreeNeeded()) {
			setTmpInsertBook(true);
			PayToFreeHelper.getInstance().updatePayToFreeState(false);
		}
		loadSerialNotify();

		refreshEyeProtectMenu();
		registerTimeBatteryReceiver();

		applyThemeChange();

		bookView.setEnabled(true);
		ExperienceOpenBookManager.getInstance().openBook(book.getBookItem());
		resetBookIdIfCurrent();
		if (layoutCore != null) {

			// Auto-scroll resumes only when menu 900000001 is not showing, the read-ad check
			// passes and no chapter-end handling is pending.
			if (mControl != null && !mControl.isShowing(900000001) && shouldShowReadAd(false) && !chapEndPending) {
				layoutCore.onResumeAutoScroll();
			}
		}
		if (hintWindow != null) {

			// The hint window is moved only when the page is shifted vertically and no 910038
			// message is queued.
			if (!this.getHandler().hasMessages(910038)) {
				if (bookView != null && bookView.getTranslationY() != 0) {
					hintWindow.updatePosition(1);
				}
			}
		}

		LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", " onResume call startNormalReadDuration lastStartTime " + lastStartTime);
		startReadDuration();

		if (goldTask2 != null) {
			goldTask2.resume();
		}
		// Unlike goldTask2, the tracker is assumed non-null here.
		goldTaskTracker.resume();

		// A deferred chapter reload runs once; the flag and chapterIndex are reset after
		// handleChapterFee.
		if (pendingChapReload) {
			handleChapterFee();
			pendingChapReload = false;
			chapterIndex = -1;
		}
		refreshReadState();

		if (alertDialog2 != null && alertDialog2.isShowing()) {
			alertDialog2.resumeEditor();
		}

		if (chapterEditDialog != null && chapterEditDialog.isShowing()) {
			chapterEditDialog.resumeEditor();
		}

		if (readMenuBar != null && readMenuBar.isShown()) {
			readMenuBar.refreshChapUI();
		}

		// readEndAdView, and otherwise pageTurnAd, get the resume event only when the fragment is
		// not a Toufang source with low pass disabled. The unconditional pageTurnAd call further
		// down runs either way.
		if (isToufangSource() && !lowPassEnabled) {
			LOG.APM_E(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "onResume，低通 no");

		} else if (readEndAdView != null) {
			LOG.APM_E(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "onResume，低通 yes");
			AdUtil.setLifecycle(readEndAdView, "lifecycle_on_resume");
		} else if (pageTurnAd != null) {
			AdUtil.setLifecycle(pageTurnAd, "lifecycle_on_resume");
		}
		if (adView2 != null) {
			AdUtil.setLifecycle(adView2, "lifecycle_on_resume");
		}
		if (adView3 != null) {
			// When a read timer exists, these ads also receive today's read duration under
			// "read_time".
			if (readTimer != null) {
				Bundle bundle = new Bundle();
				bundle.putLong("read_time", readTimer.getTodayReadDuration());
				AdUtil.setLifecycle(adView3, bundle, "lifecycle_on_resume");
			} else {
				AdUtil.setLifecycle(adView3, "lifecycle_on_resume");
			}
		}
		if (authorAdView != null) {
			if (readTimer != null) {
				Bundle bundle = new Bundle();
				bundle.putLong("read_time", readTimer.getTodayReadDuration());
				AdUtil.setLifecycle(authorAdView, bundle, "lifecycle_on_resume");
			} else {
				AdUtil.setLifecycle(authorAdView, "lifecycle_on_resume");
			}
		}
		if (lannoRiaView != null) {
			AdUtil.setLifecycle(lannoRiaView, "lifecycle_on_resume");
		}

		if (pageTurnAd != null) {
			AdUtil.setLifecycle(pageTurnAd, "lifecycle_on_resume");
		}
		if (floatAdView != null) {
			AdUtil.setLifecycle(floatAdView, "lifecycle_on_resume");
		}

		// Runs after every ad slot has received its resume event.
		onPageAdCheck();

		// The user came back from the system notification settings
		if (openNotificationPending && pointOutLayout != null) {

			// The current permission state is reported to the prompt, which is then hidden and
			// dropped so this branch runs once.
			boolean enabled = NotificationRemindManager.isNotificationEnabled(getActivity());

			pointOutLayout.onClickEvent("立即开启", enabled);
			pointOutLayout.hide();
			pointOutLayout = null;
			openNotificationPending = false;
		}
		reportTtsReading(true);
		if (bookOpened && !hasShownDoubleClickTips()) {
			showDoubleClickTips();
		}
		if (pendingHalfWelfareGuide) {
			showHalfWelfareGuide();
			pendingHalfWelfareGuide = false;
		}

		if (configChanger != null && configChanger.isSettingChanged()) {
			onReadSettingChanged();
		}

		// A running time challenge restarts and its time is pushed to the presenter so both agree.
		if (timeChallengeView != null && timeChallengeView.isChallengeActive()) {
			timeChallengeView.resumeChallenge();
			if (mPresenter != null) {
				mPresenter.setChallengeTime(timeChallengeView.getChallengeTime());
			}
		}

		if (bottomRecommendView != null) {
			bottomRecommendView.onRenderingTheme();
		}

		// The guide is scheduled on every resume until it has been shown, while the book is not on
		// the shelf; its add callback shelves the book and shows a toast.
		if (!isAddedToShelf() && !addShelfGuideShown) {
			GuideAddToBookShelfStrategy.INSTANCE.tryAddToBookShelfDelay(contentFrame, new GuideAddToBookShelfStrategy.IAddToBookShelf() {
				@Override
				public void addToBookShelf() {
					PluginRely.addToBookShelf(getBookId());
					PluginRely.showToast("已成功加入书架");
				}

				@Override
				public void show() {
					addShelfGuideShown = true;
				}
			});
		}

		if (newUserChapterEndView != null && newUserChapterEndView.isShowing()) {
			newUserChapterEndView.exposeNewUserRMB();
		}
		if (newUserView != null) {
			newUserView.exposeNewUserRMB();
		}

		// Runs last, after any dialogs or guides above have been shown.
		hideNavigationBarIfNeeded();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Catching Throwable means even errors during view or highlighter setup lead to
		// exitReading() rather than a crash; the message is logged only in debuggable builds.
		try {
			initBookView();
			initHighLighter();
		} catch (Throwable e) {

			if (PluginRely.isDebuggable()) {
				LOG.D("阅读页", "阅读页启动异常 直接退出 错误信息:" + e.getMessage());
			}
			exitReading();
		}
		// Runs even when setup failed and exitReading() was called.
		if (readEndRecommendManager != null) {
			readEndRecommendManager.onStart();
		}
	}

}
