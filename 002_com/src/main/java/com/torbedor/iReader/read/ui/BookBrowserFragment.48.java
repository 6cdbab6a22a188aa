/*
 * Places native views into the page areas that the layout engine reserves. onDrawPageAdItem gets a
 * PageView and a JNIAdItem, branches on the item's integer adId, builds or reuses the matching
 * view and adds it to the page, usually sized and offset by the item's adRect. Several branches
 * keep the view they create in a field, so other code can reach the instance shown last.
 * Per-chapter SparseArrays record comment views, red envelope tasks and unlock order listeners.
 * Any Exception thrown while drawing is caught, printed and passed to CrashReporter, so it does
 * not reach the engine's callback.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.JNIAdItemParams;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.runtime.RecordJNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashReporter;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.video.IVideoView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.SerializedBook;
import com.torbedor.iReader.read.Book.ChapFooter.AuthorAcknowledgementsJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterPageView;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterState;
import com.torbedor.iReader.read.Book.ChapFooter.EventAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.GoldTaskAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIADItem;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIAdItemData;
import com.torbedor.iReader.read.Book.ChapFooter.RedEnvelopeAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ThirtyDayAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.WelfareFooter;
import com.torbedor.iReader.read.Book.ChapFooter.WithdrawReminderJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.WithdrawReminderJniData;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chapter.ChapterRecommendBean;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskHelper;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.RedEnvelopesDataManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.task.WithdrawReminderBean;
import com.torbedor.iReader.read.ui.bean.AuthorThankBean;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.read.ui.bookEnd.BookEndView;
import com.torbedor.iReader.read.ui.chap.ChapListPanel;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.GiftRewardsUtils;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.view.TimeChallengeView;
import java.lang.ref.WeakReference;

// Read screen fragment. This part attaches the views that the engine asks for
// on each page (unlock orders, ads, chapter-end tasks and recommendations).
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback
{
	/**
	 * Source of the in-page ad views for the long adId list in onDrawPageAdItem; when it is null,
	 * that whole branch returns without drawing.
	 */
	private IAdView adView3;
	/**
	 * adShowing is cleared on every draw of that ad list. isAdShowing is passed to showReadPageAd
	 * and then reset to false, so a true value affects only the next matching draw; the 1011
	 * parameter path neither reads nor resets it.
	 */
	private boolean adShowing, isAdShowing;

	/**
	 * Comment view built last for adId 1009; each new draw overwrites it, while pageAdViews keeps
	 * one per chapter index.
	 */
	private ReadView commentChapter;

	/**
	 * Set on each page that hosts an ad, author or detail view; the field is final, so every such
	 * page gets the same instance.
	 */
	private final PageView.AdPageVideoBitmapCallback videoBitmapCallback;
	boolean brightnessChanged = false;
	GiftRewardsManager giftRewardsManager;
	public String fromPage;

	/**
	 * While true, drawing the 1008 content page may open the menu through onCenterTapped, subject
	 * to a same-day check on a stored timestamp.
	 */
	boolean firstOpenMenuPending;
	public MotionEvent lastMotionEvent2 = null;
	boolean firstLoad = true;
	int chapterIndex2 = -1;
	/**
	 * Posted to the handler when the ad list finds no view: drawRetryRunnable while isLoading() is
	 * true, drawFallbackRunnable otherwise.
	 */
	private Runnable drawRetryRunnable;
	private Runnable drawFallbackRunnable;
	/**
	 * Its left and right become the horizontal padding of the view drawn for adId 1017.
	 */
	private Rect contentRect;

	/**
	 * Called once per reserved area. Page padding is reset first, so bottom padding that the ad
	 * branch applied to this same page object does not carry over to its next item.
	 */
	@Override
	public void onDrawPageAdItem(final PageView pageView, JNIAdItem jniAdItem) {
		try {
			pageView.setPadding(0,0,0,0);
			int adId = jniAdItem.adId;
			// The data source type both selects ad views and forms unlock order keys below.
			int adType = jniAdItem.adDataSourceType;

			// Runs for every adId before branching, including ids that no branch handles.
			recordPendingCode(adId);
			if (1026 == adId) {
				// The order key is bookId2 concatenated with adDataSourceType + 1; the sum is
				// computed first, so book id 123 with type 4 gives the key 1235, not 128.
				String bookKey2 = bookId2 + (jniAdItem.adDataSourceType + 1);
				ReadOrder order = BookBrowserPresenter.orderMap.get(bookKey2);
				// Nothing is added when no order is stored under that key.
				if (order != null) {
					DirectUnlockOrderView unlockView = getUnlockOrderView2(jniAdItem, order);
					// Only the second page type pads the bottom of the unlock view.
					if (isSecondPageType()) {
						applyBottomPadding(unlockView);
					}
					pageView.addView(unlockView);
					// Cached by data source type, replacing any earlier entry for that type; the
					// weak reference means the cache alone does not keep the view reachable.
					orderViewCache.put(jniAdItem.adDataSourceType, new WeakReference<PageAdListener>(unlockView));
				}
			} else if (1025 == adId) {
				// Same keying, padding and caching as the previous branch; only the view type
				// differs.
				String bookKey2 = bookId2 + (jniAdItem.adDataSourceType + 1);
				ReadOrder order = BookBrowserPresenter.orderMap.get(bookKey2);
				if (order != null) {
					UnlockOrderView unlockView = getUnlockOrderView(jniAdItem, order);
					if (isSecondPageType()) {
						applyBottomPadding(unlockView);
					}
					pageView.addView(unlockView);
					orderViewCache.put(jniAdItem.adDataSourceType, new WeakReference<PageAdListener>(unlockView));
				}
			} else if (1024 == adId) {
				// All lookup and attaching for this id happens inside showAdOrderView.
				showAdOrderView(pageView, jniAdItem);

			} else if (1008 == adId) {
				View contentView;
				// While the activity's local detail page is showing, its view and video are moved
				// here; otherwise the fragment's own page view is used with the recommend
				// container's video view. videoView is overwritten in both cases.
				if (activity.isLocalDetailShowing()) {
					contentView = activity.getLocalDetailView();
					videoView = activity.getLocalDetailVideo();
				} else {
					contentView = getPageView();
					videoView = recommendView.getVideoView();
				}
				// The view is detached twice, first by Util.removeView and then from any ViewGroup
				// parent, because addView throws if the child still has a parent.
				Util.removeView(contentView);
				if (contentView != null) {
					ViewParent parent = contentView.getParent();
					if (parent instanceof ViewGroup) {
						((ViewGroup) parent).removeView(contentView);
					}
					pageView.addView(contentView);
					pageView.setAdPageVideoBitmapCallback(videoBitmapCallback);

					// 首次绘制前关闭本地详情页
					ViewTreeObserver treeObserver = contentView.getViewTreeObserver();
					treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Removing the listener first makes it run for the first frame only.
							treeObserver.removeOnPreDrawListener(this);
							if (activity.isLocalDetailShowing()) {
								LOG.I("city_open_book","\u79fb\u9664\u672c\u5730\u8be6\u60c5\u9875");
								activity.closeLocalDetail();
							}
							// Returning true lets that first frame draw normally.
							return true;
						}
					});

					// The menu opens only while firstOpenMenuPending is set and the stored time
					// falls on the same day as the current server or phone time; a missing value
					// reads as 0. The stored time is then set to the current time.
					if (firstOpenMenuPending && DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), SPHelper.getInstance().getLong(CONSTANT.SP_KEY_FIRST_OPEN_BOOK_SHOW_MENU_TIME, 0L))) {
						onCenterTapped();
						SPHelper.getInstance().setLong(CONSTANT.SP_KEY_FIRST_OPEN_BOOK_SHOW_MENU_TIME, PluginRely.getServerTimeOrPhoneTime());
					}
				}
			} else if (1006 == adId) {
				// Skipped when no author ad source is set; the bundle carries the adId under
				// param_jni_ad_item_id.
				if (authorAdView != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("param_jni_ad_item_id", adId);
					View view = authorAdView.getAdView(bundle);
					applyBottomPadding(view);
					if (view != null) {
						ViewParent parent = view.getParent();
						if (parent instanceof ViewGroup) {
							((ViewGroup) parent).removeView(view);
						}
						pageView.addView(view);
						pageView.setAdPageVideoBitmapCallback(videoBitmapCallback);
					}
				}
			} else if (1019 == adId
					|| 1020 == adId
					|| 1021 == adId
					|| 1023 == adId
					|| 1000 == adId
					|| 1022 == adId
					|| 1011 == adId
					|| 1027 == adId
					|| 1028 == adId
					|| 1029 == adId
					|| 1033 == adId
					|| 1043 == adId
					|| 1036 == adId) {
				// Every id in this list takes one path: mark the ad as shown, fetch its view, then
				// either attach it or schedule a redraw.
				if (adView3 == null) {
					return;
				}
				adShowing = false;
				// RecordJNIAdItem and ordinary items consume the pending isAdShowing flag. A 1011
				// JNIAdItemParams item sets the flag from its parameter instead, true only for
				// param_insert_ad_item_in_curt_page.
				if (jniAdItem instanceof RecordJNIAdItem) {
					showReadPageAd(adView3, adId, isAdShowing, adType);
					isAdShowing = false;
				} else if (1011 == adId && jniAdItem instanceof JNIAdItemParams) {
					if (TextUtils.equals(((JNIAdItemParams) jniAdItem).getParam(), "param_insert_ad_item_in_curt_page")) {
						showReadPageAd(adView3, adId, true, adType);
					} else {
						showReadPageAd(adView3, adId, false, adType);
					}
				} else {
					showReadPageAd(adView3, adId, isAdShowing, adType);
					isAdShowing = false;
				}
				View adView = getAdView(adView3, adId, adType);
				// A null view draws nothing now. Unless a quick click is in progress, a runnable
				// is posted: the retry while loading, the fallback otherwise.
				if (adView == null) {
					if (!PluginRely.inQuickClick()) {
						if (isLoading()) {
							getHandler().post(drawRetryRunnable);
						} else {

							getHandler().post(drawFallbackRunnable);
						}

					}
				} else {

					// Here the padding goes on the page itself rather than on the child, and the
					// next draw of this page clears it again.
					applyBottomPadding(pageView);
					pageView.addView(adView);
					pageView.setAdPageVideoBitmapCallback(videoBitmapCallback);
				}
			} else if (1 == jniAdItem.adId) {
				// adId 1 hosts the view returned by detachAudioLayout; a null result draws
				// nothing.
				View view = detachAudioLayout();
				if(view == null){
					return;
				}
				pageView.addView(view);
			} else if(1009 == jniAdItem.adId){
				// Comment views are built only while isCommentViewEnabled() allows them.
				if (!isCommentViewEnabled()) {
					return;
				}
				int chapterIndex = -100;// -100 为无效值
				// Only lifecycle items carry a chapter index. All other items keep the sentinel,
				// so they share the -100 key in pageAdViews.
				if (jniAdItem instanceof JNIAdItemLifeCycle) {
					chapterIndex = ((JNIAdItemLifeCycle)jniAdItem).getChapterIndex();
				}
				// This id expects a SerializedBook; any other book throws ClassCastException here,
				// which the catch below reports.
				ReadView commentChapter = ((SerializedBook)book).getPageManager().createReadView(chapterIndex);
				commentChapter.setContentCallback(contentView);
				commentChapter.setScreenName(getFragmentScreenName());
				commentChapter.setFromPage(fromPage);
				commentChapter.setBookId(getBookId4());
				commentChapter.setGiftRewardEnabled(canShowGiftReward());
				// Full width and ReadView.ITEM_HEIGHT tall; the top margin follows adRect when the
				// engine supplies one and stays 0 otherwise.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						ReadView.ITEM_HEIGHT);
				if(jniAdItem.adRect != null){
					params.topMargin = (int) jniAdItem.adRect.top;
				}
				this.commentChapter = commentChapter;
				pageView.addView(commentChapter, params);
				// Stored per chapter index, replacing any earlier view for that chapter.
				pageAdViews.put(chapterIndex,commentChapter);
			} else if (1016 == jniAdItem.adId) { // 引擎控制章尾红包
				if(jniAdItem instanceof RedEnvelopeAdItem){
					RedEnvelopeAdItem redEnvelopeAdItem = (RedEnvelopeAdItem) jniAdItem;
					RedEnvelopesTask defaultTask = redEnvelopeAdItem.getTask();
					// The task fetched with 31 and false is used when it is a RedEnvelopesTask;
					// otherwise the item's own task is used. The amount always comes from the
					// item.
					GoldTasknd fetchTask12 = RedEnvelopesDataManager.getInstance().fetchTask(31, false);
					RedEnvelopesTask finalTask = (fetchTask12 instanceof RedEnvelopesTask)?(RedEnvelopesTask)fetchTask12:defaultTask;
					chapFooter = new ChapFooterState(finalTask,redEnvelopeAdItem.getAmount());
					// TTS page turning is disabled when the footer starts and enabled again when
					// it finishes.
					chapFooter.setListener(new ChapFooterState.StateListener() {
						@Override
						public void onFinish() {
							setTtsPageTurnEnabled(true);
						}

						@Override
						public void onStart() {
							setTtsPageTurnEnabled(false);
						}
					});
					View view = chapFooter.getView(getActivity());

					logTaskEvent("RedEnvelopesTask","\u5f15\u64ce\u83b7\u53d6\u7ae0\u5c3e\u7ea2\u5305view");
					// record 当前展示的task
					if (redEnvelopesByChapter!=null) {
						// The key is getDefaultViewType() - 1, so a default view type of 5 records
						// the task under 4.
						redEnvelopesByChapter.put(getDefaultViewType() - 1, chapFooter.getTask());
						logTaskEvent("RedEnvelopesTask","\u8bb0\u5f55\u5f53\u524d\u663e\u793a\u7684task: \u5bf9\u5e94\u7ae0\u8282\u662f --"+(getDefaultViewType() - 1));
					}

					Util.removeView(view);
					// This and the following footer branches size the view exactly to adRect and
					// push it down by adRect.top, so they require a non-null adRect.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
					params.topMargin = (int) jniAdItem.adRect.top;
					pageView.addView(view, params);
				}
			} else if (1030 == jniAdItem.adId) {
				if(jniAdItem instanceof EventAdItem){
					EventAdItem eventAdItem = (EventAdItem) jniAdItem;
					// Each draw makes a new controller that replaces the previous one. The welfare
					// type is copied from readTaskProxy's manager only when a proxy exists.
					chapFooterController = new ChapFooterController(eventAdItem.getSource());
					if(readTaskProxy != null){
						chapFooterController.setWelfareType(readTaskProxy.getManager().getWelfareType());
					}
					View view = chapFooterController.getView(getActivity());
					logTaskEvent("gold_recon","\u5f15\u64ce\u83b7\u53d6\u7ae0\u5c3e\u9605\u8bfb\u8ba1\u65f6\u4efb\u52a1view");

					Util.removeView(view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
					params.topMargin = (int) jniAdItem.adRect.top;
					pageView.addView(view, params);
				}
			} else if (1034 == adId) {//限时阅读任务
					// Drawn only when the entry is allowed and getReadBookBean() returns data. The
					// view comes from initChallengeView, is detached from any earlier page, is
					// centered horizontally, and gets its data after it is attached.
					if(canShowTimeChallengeEntry()){
						TimeChallengeBean bean = getReadBookBean();
						if (bean == null) {
							return;
						}
						initChallengeView();

						Util.removeView(timeChallengeView);

							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
							params.topMargin = (int) jniAdItem.adRect.top;
							params.gravity= Gravity.CENTER_HORIZONTAL;
							pageView.addView(timeChallengeView, params);
						timeChallengeView.setData(bean);
					}

			} else if (1031 == adId) {
				if (jniAdItem instanceof ThirtyDayAdItem) {
					// Nothing is drawn without task data. Each draw builds a new
					// ChapFooterPageView from the single and monthly amounts, URL, title and
					// subtitle.
					ThirtyTaskData taskData = ((ThirtyDayAdItem) jniAdItem).getTaskData();
					if (taskData == null) {
						return;
					}
					thirtyTaskView = new ChapFooterPageView();
					thirtyTaskView.setData(taskData.amount,taskData.monthAmount,taskData.url,taskData.getTitle(),taskData.getSubtitle());
					View view = thirtyTaskView.getView(getActivity());
					logTaskEvent("UserThirtyTask_jni","\u5f15\u64ce\u83b7\u53d6\u7ae0\u5c3e 30\u65e5\u4efb\u52a1 view");
					Util.removeView(view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
					params.topMargin = (int) jniAdItem.adRect.top;
					pageView.addView(view, params);
				}

			} else if (1035 == adId) {
				if (jniAdItem instanceof ImproveActiveUsrJNIAdItemData) {
					// Same flow as the ThirtyDayAdItem branch, but the item gets only the
					// formatted amount and the URL.
					ThirtyTaskData taskData = ((ImproveActiveUsrJNIAdItemData) jniAdItem).getTaskData();
					if (taskData == null) {
						return;
					}
					improveActiveAdItem = new ImproveActiveUsrJNIADItem();
					improveActiveAdItem.updateInfoData(taskData.formatAmount, taskData.url);
					View view = improveActiveAdItem.getView(getActivity());
					logTaskEvent("UserThirtyTask_jni","\u5f15\u64ce\u83b7\u53d6\u7ae0\u5c3e \u62c9\u6d3b-\u56de\u6d41\u4efb\u52a1 view");
					Util.removeView(view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
					params.topMargin = (int) jniAdItem.adRect.top;
					pageView.addView(view, params);
				}

			} else if (1032 == adId) {
				if (jniAdItem instanceof GoldTaskAdItem) {
					ReadGoldTask task = ((GoldTaskAdItem) jniAdItem).getTask();
					if (task == null) {
						return;
					}
					// 已达今日曝光次数上限时不绘制
					if (book instanceof SerializedBook) {
						if (((SerializedBook) book).getPageManager() != null && ((SerializedBook) book).getPageManager().isDailyLimitReached()) {
							if (PluginRely.isDebuggable()) {
								LOG.D("chapter_footer","\u6691\u671f\u6d3b\u52a8\uff0c\u7ed8\u5236\u65f6\u53d1\u73b0\u5df2\u7ecf\u8fbe\u5230\u4eca\u65e5\u66dd\u5149\u6b21\u6570\u4e0a\u9650\uff0c\u4e0d\u7ed8\u5236");
							}
							return;
						}
					}
					// chapFooterHelper always refers to the WelfareFooter drawn last; the task's
					// show name and content are passed to setCoverAndUrl.
					WelfareFooter welfareFooter = new WelfareFooter();
					chapFooterHelper = welfareFooter;
					chapFooterHelper.setCoverAndUrl(task.getShowName(), task.getContent());

					View view = chapFooterHelper.getView(getActivity());
					Util.removeView(view);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
					params.topMargin = (int) jniAdItem.adRect.top;
					pageView.addView(view, params);
				}

			} else if (1042 == adId) {
				if (jniAdItem instanceof WithdrawReminderJniData) {
					// The item's type only gates this branch. The reminder data is looked up from
					// the current read duration with 1 as the second argument, and a null result
					// draws nothing.
					WithdrawReminderBean data = ReadTaskManager.getInstance().getWithdrawReminder(getReadDuration(), 1);
					if (data != null) {
						withdrawReminderAdItem = new WithdrawReminderJNIAdItem(getActivity());
						withdrawReminderAdItem.setData(data);
						View view = withdrawReminderAdItem.getView();
						logTaskEvent("chapter_footer","\u5f15\u64ce\u83b7\u53d6\u7ae0\u5c3e \u63d0\u73b0\u63d0\u9192 view");
						Util.removeView(view);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
						params.topMargin = (int) jniAdItem.adRect.top;
						pageView.addView(view, params);
					}
				}

			}else if (1017 == adId) {
				// lannoRiaView hands back its view, which is padded horizontally by contentRect
				// and detached from any earlier parent before it moves to this page.
				View  authorThankItemView = lannoRiaView.getAdView(null);
				authorThankItemView.setPadding(contentRect.left,authorThankItemView.getPaddingTop(),contentRect.right,authorThankItemView.getPaddingBottom());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) jniAdItem.adRect.width(), (int) jniAdItem.adRect.height());
				params.topMargin = (int) jniAdItem.adRect.top;
				Util.removeView(authorThankItemView);
				pageView.addView(authorThankItemView, params);

			} else if(1018 == adId){
				// Created once and reused. Its 80 dp top margin lives in its own layout params,
				// which addView without params keeps.
				if(bookEndView == null){
					bookEndView = new BookEndView(getContext(), getBookIdText(), new BookEndView.ActionListener() {
						@Override
						public void onAction() {

						}
					});
					FrameLayout.LayoutParams bookEndParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
					bookEndParams.topMargin = Util.dipToPixel2(80);
					bookEndView.setLayoutParams(bookEndParams);
				}
				Util.removeView(bookEndView);
				pageView.addView(bookEndView);

			}
			else if(1037 == adId){
				if (getContext() == null) {
					return;
				}
				LOG.I("EndChapterRecommendedManager","\u5f15\u64ce\u5f00\u59cb\u7ed8\u5236\u7ae0\u5c3e\u63a8\u4e66"+ getBookName());
				// Created once, with a top margin equal to the status bar height plus 46 dp.
				if(chapterEndRecommendView == null){
					chapterEndRecommendView = new ChapterEndRecommendBookView(getContext());
					FrameLayout.LayoutParams bookEndParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					bookEndParams.topMargin = Util.getHWStatusBarHeight()+ Util.dipToPixel2(46);
					chapterEndRecommendView.setLayoutParams(bookEndParams);
				}
				// The bean is read and then reset on the manager, so one bean feeds one draw;
				// without a manager the view gets null.
				ChapterRecommendBean bean = null;
				if(recommendManager != null){
					bean = recommendManager.getRecommendBean();
				}
			chapterEndRecommendView.setBookInfo(getBookId4(), getBookName(),getChapterNumber());//设置章尾书籍信息
				chapterEndRecommendView.setRecommendInfo(bean);
				if(recommendManager != null){
					recommendManager.resetRecommendBean();
				}
				Util.removeView(chapterEndRecommendView);
				pageView.addView(chapterEndRecommendView);
			}else if(1038 == adId){
				// Requires a context, a manager with acknowledgements configured, gift info and a
				// visible footer. The log below shows landscape, auto scrolling and effect mode 3
				// as related state when the footer is hidden.
				if (getContext() == null || giftRewardsManager == null || !giftRewardsManager.isConfigAcknowledgements()) {
					return;
				}
				AuthorThankBean mAuthorThankBean = giftRewardsManager.getGiftInfo();
				if (mAuthorThankBean == null) {
					return;
				}
				boolean canDrawAuthorThank = !(isFooterHidden());
				if(!canDrawAuthorThank){
					LOG.D("GiftRewardsManager","\u5f53\u524d\u7ffb\u9875\u6a21\u5f0f\u7b49\u4e0d\u652f\u6301\u4f5c\u8005\u611f\u8c22\u5165\u53e3\uff0cisScreenOrientationLandscape\uff1a" + isScreenOrientationLandscape() + " mIsAutoScrolling\uff1a" + (layoutCore != null && layoutCore.mIsAutoScrolling) + " \u662f\u5426\u662f\u6ed1\u52a8\u7ffb\u9875\uff1a" + (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3));
					return;
				}
				// Each draw creates a new item; its view is attached first, then setInfo fills
				// avatar, name and text.
				authorAcknowledgementsItem = new AuthorAcknowledgementsJNIAdItem();
				View adView = authorAcknowledgementsItem.getView(getContext());
				Util.removeView(adView);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)jniAdItem.adRect.width(), (int)jniAdItem.adRect.height());
				params.topMargin = (int) jniAdItem.adRect.top;
				pageView.addView(adView, params);
				authorAcknowledgementsItem.setInfo(mAuthorThankBean.authorAvatar,mAuthorThankBean.authorName,mAuthorThankBean.authorThankContent);

				// The click path rechecks the activity and the network, needs a non-empty thank
				// URL, reports a click event, then opens the URL after the gift reward and common
				// parameters are appended.
				authorAcknowledgementsItem.setOnViewClickListener(()->{
					if (getActivity() == null) {
						return;
					}
					if (NetUtil.isNetInvalid()) {
						APP.showToast(com.dj.qinxian.R.string.no_net_tip);
						return;
					}
					String authorThankUrl = giftRewardsManager.getAuthorThankUrl();
					if(TextUtils.isEmpty(authorThankUrl)){
						return;
					}
			    	GiftRewardsUtils.Companion.clickReadContentEvent(getBookIdText(),getBookName(),
							String.valueOf(getChapterNumber()), getCurChapterName(),"\u4f5c\u8005\u611f\u8c22","\u4f5c\u8005\u611f\u8c22");
					String url = GiftRewardsUtils.Companion.appendGiftRewardsUrl(authorThankUrl, getBookIdText(), getBookName(), String.valueOf(getChapterNumber()), getCurChapterName());
					url = URL.appendURLParam(url);
					//跳转作者感谢页
					GiftRewardsUtils.Companion.openAuthorAcknowledgementsPage(getActivity(),url);
				});

				LOG.D("GiftRewardsManager","\u5f15\u64ce\u5f00\u59cb\u7ed8\u5236:\u4f5c\u8005\u611f\u8c22," + getBookName());
			} else if (1039 == adId) {// 章尾banner引擎控制绘制
				if (getContext() == null) {
					return;
				}
				LOG.I("ChapFootBanner", "onDrawPageAdItem \u5c06\u8981\u5f00\u59cb\u5c55\u793a\u7ae0\u5c3ebanner");
				// Only the margins of the view's existing FrameLayout params change; that object
				// is edited in place and kept by addView.
				View adView = bannerAdView.getAdView(new Bundle());
				if(jniAdItem.adRect != null) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)adView.getLayoutParams();
					layoutParams.topMargin = (int)jniAdItem.adRect.top;
					layoutParams.leftMargin = Util.dipToPixel2(20);
				}
				Util.removeView(adView);
				pageView.addView(adView);
			}else if (1040 == adId){
				// Drawn only when canShowNewUserRmbEndView() allows. The view is initialized,
				// detached, refreshed with readTaskHelper's data, then sized to adRect and
				// centered horizontally.
				if(!canShowNewUserRmbEndView()){
					return;
				}
				initNewUserRmbChapterEndView();//初始化新用户章尾视图
				Util.removeView(newUserChapterEndView);
				newUserChapterEndView.setData(readTaskHelper.getNewUserRmbData());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						(int) jniAdItem.adRect.width(),
						(int) jniAdItem.adRect.height());
				params.topMargin = (int) jniAdItem.adRect.top;
				params.gravity= Gravity.CENTER_HORIZONTAL;
				pageView.addView(newUserChapterEndView, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.report(getHandler(), e);
		}
	}


	private ReadTaskProgressProxy readTaskProxy;
	private IVideoView videoView;
	private ChapFooterState chapFooter;// 章尾红包
	private ChapFooterController chapFooterController;// 章尾阅读计时任务
	private WelfareFooter chapFooterHelper;// 章尾福利页
	private ChapFooterPageView thirtyTaskView;
	/**
	 * Provides the video view when the 1008 page shows the fragment's own content.
	 */
	private ReadPageContainer recommendView;
	private NewUserTwoRMBChapterEndView newUserChapterEndView;
	private BookEndView bookEndView;
	private ChapterEndRecommendBookView chapterEndRecommendView;
	/**
	 * Single view sources: bannerAdView for 1039, lannoRiaView for 1017, authorAdView for 1006.
	 */
	private IAdView bannerAdView;
	private IAdView lannoRiaView;
	private IAdView authorAdView;
	private AuthorAcknowledgementsJNIAdItem authorAcknowledgementsItem;
	private WithdrawReminderJNIAdItem withdrawReminderAdItem;
	private ImproveActiveUsrJNIADItem improveActiveAdItem;
	private String extraParam;
	private BrowserDelegate browserDelegate;
	public AbsBook book;
	private ChapListPanel chapPanel;
	private View.OnKeyListener keyListener;
	private AlertDialog alertDialog;
	public LayoutCore layoutCore;
	/**
	 * Prefix of the unlock order keys read from BookBrowserPresenter.orderMap.
	 */
	String bookId2;
	private TimeChallengeView timeChallengeView;
	Activity_BookBrowser_TXT activity;
	private String sourceTag;
	private boolean readyFlag;
	private boolean pendingFlag;

	/**
	 * Supplies the data shown in the new-user chapter end view.
	 */
	private final ReadTaskHelper readTaskHelper;
	/**
	 * Its recommendation bean is read and then reset on each 1037 draw.
	 */
	private EndChapterRecommendedManager recommendManager;
	/** 按章节缓存的章评视图 */
	private SparseArray<ReadView> pageAdViews;
	private SparseArray<RedEnvelopesTask> redEnvelopesByChapter;// 章尾任务map

	/**
	 * Set as the content callback of every comment ReadView built for 1009.
	 */
	private ReadView.ContentCallback contentView;

	/**
	 * Filled by the 1025 and 1026 branches; an entry may return null from get() once its view is
	 * collected, so readers must check it.
	 */
	private SparseArray<WeakReference<PageAdListener>> orderViewCache;
}
