/*
 * Reading-page fragment that anchors tip popups to an on-page rectangle, posts a gold-task book
 * push, records analytics, opens the TTS free-time and add-to-shelf retention dialogs, and turns
 * book-open failures into toasts and reports. Both tip popups use the same placement: centre on
 * the anchor, clamp to the sides, and go above the anchor unless there is no room there.
 * showExtendedTipPopup first measures its view hidden in the activity content and only builds the
 * window from the size callback. Both popups use window id 900000002 in mControl, so a submit in
 * the extended popup closes whichever tip is showing.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.reader.ChapFeeController;
import com.dj.qinxian.reader.DrmTokenUtil;
import com.dj.qinxian.retention.RetentionInfo;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Core.Class.EpubProgressHolder;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读页
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    
    private TopMenuView topMenuView;
    /**
     * Read by showOpenErrorTip to choose between the chapter-fee report and the open-book report,
     * and to pick the default message.
     */
    boolean bookOpened;
    private boolean openStateFlag;
    private GoldTask taskInfo;
    public String bookPath;
    private GalleryManager galleryManager;
    public AbsBook book;
    private WindowBase windowBase;
    private PageController pageController;
    private ChapterController chapterController;
    BookEventHelper bookEventHelper;
    public LayoutCore layoutCore;
    String bookId;
    /**
     * When set, showOpenErrorTip skips the DRM failure report but still shows the toast and logs
     * the event.
     */
    private boolean isDialogCancelled;
    /**
     * Compared against exactly 100 in showOpenErrorTip's default branch, where it is reset to 0
     * and that toast is suppressed.
     */
    private int errorRetryCount;
    /**
     * Set when the retention dialog is cancelled or closed rather than answered with add-to-shelf.
     */
    private boolean dialogDismissed;
    public BookView bookView;
    /**
     * Holds failCode and failMessage; a failCode of 0 means there is nothing to report.
     */
    private EpubProgressHolder bookOpenTracker = new EpubProgressHolder();
    private TtsFreeTimeDialogManager ttsFreeTimeDialogManager = new TtsFreeTimeDialogManager();
    private final RetentionPopManager retentionPopManager;
    
	/**
	 * Positions a TaggingView bubble next to rect in bookView coordinates, with an arrow pointing
	 * at the rect's horizontal centre; listener, when non-null, handles taps on the text.
	 */
	private final void showTipPopup(final String tip, final Rect rect, View.OnClickListener listener) {

		
		// Visible window height; it is capped at the free space above or below the anchor, and the
		// ScrollView lets clipped text scroll.
		int scrollerViewHeight = 0;
		
		int screenWidth = bookView.getMeasuredWidth();
		int screenHeight = bookView.getMeasuredHeight();

		int marginLeft = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
		int marginTop = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);

		// Text wrap width is the display width minus four side margins, e.g. 1080 - 4*45 = 900.
		int totalTipWidth = DeviceInfor.DisplayWidth(getActivity()) - (marginLeft << 2);  //窗口最大宽度
		
		TaggingLayout taggingLayout = new TaggingLayout(getActivity());
		TaggingView pView = new TaggingView(getActivity().getApplicationContext(), tip, totalTipWidth);
		
		// Window size adds padding on both sides, and for height also the arrow triangle.
		int totalWidth = pView.mWidth + (marginLeft * 2);
		int totalHeight = pView.mHeight + (marginTop * 2) + taggingLayout.getTriangleHeight();
		int triWidth = taggingLayout.getTriangleWidth();

		// Centred on the anchor: with rect 100..300 and totalWidth 400, startX = 200 - 200 = 0.
		int startX = rect.left + (rect.right - rect.left) / 2 - totalWidth / 2;
		// Preferred placement is above the anchor with a 5px gap.
		int startY = rect.top - totalHeight - 5;
		
		float pivotY = 1.0f;
		
		//左右超出边检测
		if(startX < 0) {
			
			// Overflow on the left snaps the window to one margin from the edge.
			startX = marginLeft;
		
		} else if(startX + totalWidth > screenWidth) {
			
			// Overflow on the right moves it inward; e.g. screenWidth 1080, anchor centre 950,
			// totalWidth 400, margin 45 gives 750 -> 1080 - 400 - 45 = 635.
			startX = (screenWidth - totalWidth) - marginLeft;
		}
				
		
		// Arrow offset is measured from the window's left edge after clamping, minus half the
		// triangle width so the tip sits on the anchor centre.
		int tmpCenter = rect.left + (rect.right - rect.left) / 2 - (triWidth / 2 + startX);   //箭头中心
		taggingLayout.setTriangle(tmpCenter, true);
		//上方放不下时，在上下两侧中选空间大的一侧
		if(startY < 0) {
			
			// Room above (rect.top minus the gap) is compared with room below the rect; e.g. top
			// 100, bottom 150, screen 1800 gives 95 vs 1645, so it goes below.
			int distance = rect.top - 5;
			startY = rect.bottom;
			int distance2 = screenHeight - startY - 5;
			
			//放上面或者放下面
			if(distance < distance2) {
				

				// Below the anchor the arrow is redrawn pointing up, with the same horizontal
				// offset.
				taggingLayout.setTriangle(tmpCenter, false);
				
				if(distance2 > totalHeight) {
					
					scrollerViewHeight = totalHeight;
				}
				
				else {
					
					scrollerViewHeight = distance2;
				}
			
				// The window grows from its top edge when placed below, and from its bottom edge
				// otherwise (pivotY 1).
				pivotY = 0;
				
				
			} else {
				
				if(distance > totalHeight) {
					
					scrollerViewHeight = totalHeight;
				}
				
				else {
					
					scrollerViewHeight = distance;
				}
				
				// Bottom of the window is aligned with the anchor's top.
				startY = rect.top - scrollerViewHeight;
			}
			
		} else {
			
			// Fits above, so the full content height is used.
			scrollerViewHeight = totalHeight;
		}
		
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(new WindowManager.LayoutParams(totalTipWidth, -2));
		scrollView.addView(pView);
		scrollView.setVerticalScrollBarEnabled(false);
		
		taggingLayout.addView(scrollView);
		taggingLayout.setBackgroundColor(Color.TRANSPARENT);
		taggingLayout.setPadding(marginLeft, marginTop, marginLeft, marginTop);
		
		if(listener != null) {
			
			pView.setOnClickListener(listener);
		}
		
		// Window is created at the computed origin with the clamped height.
		WindowSite site = new WindowSite(getActivity().getApplicationContext(), startX, startY, totalWidth, scrollerViewHeight);
		// Anchor centre as a fraction of window width, e.g. (200 - 0) / 400 = 0.5, used as the
		// horizontal pivot.
		float percent = (rect.left + (rect.right - rect.left) / 2 - startX) * 1.0f / totalWidth;  //箭头在窗口中的横向比例
		site.setWindowPivotY(pivotY, percent);
		site.setBodyView(taggingLayout);
		// 900000002：提示弹窗的窗口 id
		mControl.show(900000002, site);
	}
	
	/**
	 * 显示增强版的TIP POPUP 
	 * @param highlightText
	 * @param rect
	 */
	private final void showExtendedTipPopup(final String highlightText, final Rect rect) {
		
		// Builds a comment-entry bubble for highlighted text. The size is unknown until the view
		// measures itself, so placement runs inside the size callback.
		final int marginLeft = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
		final int marginTop = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);

		final int totalTipWidth = DeviceInfor.DisplayWidth(getActivity()) - (marginLeft << 2);  //窗口最大宽度
		
		
		// Submitting closes the popup by its window id and passes the comment with the current
		// book to bookEventHelper.
		final TaggingViewExtended pView = new TaggingViewExtended(getActivity(), highlightText, totalTipWidth, marginLeft, marginTop);
		pView.setOnSubmitListener(new TaggingViewExtended.OnSubmitListener() {
			
			@Override
			public void onSubmit(String comment) {
				
				mControl.dissmiss(900000002);
				bookEventHelper.onSubmitText(getActivity(), book, comment);
			}
		});
		
		pView.setOnSizeListener(new TaggingViewExtended.OnSizeListener() {
			
			@Override
			public void onSizeChanged(int width, int height) {
				
				int scrollerViewHeight = 0;
				
				// The view must be detached from the activity content before it can be added to
				// the ScrollView, which accepts only a parentless child.
				ViewGroup parent = (ViewGroup)pView.getParent();
				parent.removeView(pView);
				pView.setVisibility(View.VISIBLE);
				
				// Reported width is capped at the wrap width; the rest mirrors showTipPopup's
				// placement.
				width = width > totalTipWidth ? totalTipWidth : width;
				
				int screenWidth = bookView.getMeasuredWidth();
				int screenHeight = bookView.getMeasuredHeight();

				TaggingLayout taggingLayout = new TaggingLayout(getActivity());				
				int totalWidth = width + (marginLeft * 2);
				int totalHeight = height + (marginTop * 2) + taggingLayout.getTriangleHeight();

				int startX = rect.left + (rect.right - rect.left) / 2 - totalWidth / 2;
				int startY = rect.top - totalHeight - 5;
				int triWidth = taggingLayout.getTriangleWidth();
				
				float pivotY = 1.0f;
				
				//左右超出边检测
				if(startX < 0) {
					
					startX = marginLeft;
				
				} else if(startX + totalWidth > screenWidth) {
					
					startX = (screenWidth - totalWidth) - marginLeft;
				}
						
				
				int tmpCenter = rect.left + (rect.right - rect.left) / 2 - (triWidth / 2 + startX);   //箭头中心
				taggingLayout.setTriangle(tmpCenter, true);
				//上方放不下时，在上下两侧中选空间大的一侧
				if(startY < 0) {
					
					int distance = rect.top - 5;
					startY = rect.bottom;
					int distance2 = screenHeight - startY - 5;
					
					//放上面或者放下面
					if(distance < distance2) {
						

						taggingLayout.setTriangle(tmpCenter, false);
						
						if(distance2 > totalHeight) {
							
							scrollerViewHeight = totalHeight;
						}
						
						else {
							
							scrollerViewHeight = distance2;
						}
					
						pivotY = 0;
						
						
					} else {
						
						if(distance > totalHeight) {
							
							scrollerViewHeight = totalHeight;
						}
						
						else {
							
							scrollerViewHeight = distance;
						}
						
						startY = rect.top - scrollerViewHeight;
					}
					
				} else {
					
					scrollerViewHeight = totalHeight;
				}
				
				// ScrollView width follows the measured width, not the maximum width as in
				// showTipPopup.
				ScrollView scrollView = new ScrollView(getActivity());
				scrollView.setLayoutParams(new WindowManager.LayoutParams(width, -2));
				scrollView.addView(pView);
				scrollView.setVerticalScrollBarEnabled(false);
				
				taggingLayout.addView(scrollView);
				taggingLayout.setBackgroundColor(Color.TRANSPARENT);
				taggingLayout.setPadding(marginLeft, marginTop, marginLeft, marginTop);
				
				
				WindowSite site = new WindowSite(getActivity().getApplicationContext(), startX, startY, totalWidth, scrollerViewHeight);
				float percent = (rect.left + (rect.right - rect.left) / 2 - startX) * 1.0f / totalWidth;  //箭头在窗口中的横向比例
				site.setWindowPivotY(pivotY, percent);
				site.setBodyView(taggingLayout);
				mControl.show(900000002, site);
			}
		});
		
		//先隐藏加入界面测量尺寸，尺寸回调后再放入弹窗
		if(getActivity().getWindow() != null) {
			getActivity().addContentView(pView, new LinearLayout.LayoutParams(totalTipWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		}
		
		// Kept invisible while it sits in the activity content, so only the popup copy is ever
		// seen.
		pView.setVisibility(View.INVISIBLE);
		pView.show();
		
	}
	/**
	 * 推送书，记录书名id
	 */
	private void pushBookTiming() {
		// With no network the push is skipped entirely and not retried.
		if (NetUtil.isNetInvalid()) {
			LOG.D("pushBookTimingTask", "NetInvalid() -- EVENT_ON_ERROR");
			return;
		}
		final Map<String, String> map = new HashMap<>();
		// taskInfo must already be assigned, since its task id is read unconditionally.
		map.put("taskId", taskInfo.getTaskId());
		map.put("bookId", getBookIdentifier());
		map.put("usr", Account.getInstance().getUserName());
		// Signing happens before the map is turned into the query string, so the signature travels
		// with these three parameters.
		AccountHandler.signWithHash(map);

		final HttpChannel hc = new HttpChannel();
		hc.setOnHttpEventListener(new OnHttpEventListener() {

			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				switch (what) {
				case 0: // 出错
					LOG.D("pushBookTimingTask", "EVENT_ON_ERROR");
					break;
				case 5: // 完成
					String result = (String) msg;
					// An empty body ends handling silently; only a JSON code of 0 is logged as
					// success.
					if (STR.isEmptyNull(result)) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							LOG.D("pushBookTimingTask", "成功");
						} else {
							LOG.D("pushBookTimingTask", "失败--" + code);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
		// Base URL gets the common unsigned parameters, then the signed map is appended after "&".
		String url = URL.appendURLParamNoSign(URL.URL_GOLD_RECOMMEND_BOOK_PUSH);
		url = url + "&" + Util.getUrledParamStr(map);
		hc.getUrlString(url);
	}
	
	private void trackReadContent(String content) {
		// No-op until the top menu exists. The sent content is read back from the view after
		// setReadContent, and any failure while building the event is swallowed so it never
		// reaches the reader.
		if (topMenuView != null) {
			topMenuView.setReadContent(false, content);
			try {
				JSONObject params = new JSONObject();
				params.put("page", "阅读器");
				params.put("position", "免广告菜单入口");
				params.put("from_page", "阅读器");
				params.put("from_page_type", "read");
				params.put("content", topMenuView.getReadContent());
				MineRely.sensorsTrackNoReplace("get_read_content", params);
			} catch (Exception e) {
			}
		}
	}
	
	private void releasePageController() {
		
		// A running controller is cancelled before release. Nulling the field afterwards makes
		// repeated calls harmless.
		if (pageController != null) {
			if (pageController.isRunning()) {
				pageController.cancel();
			}
		}
		
		if (pageController != null ) {
			pageController.release();
			pageController = null;
		}
	}
	
	private boolean startIdriverSession(final String basis, final String subareaId) {
			// Sets the audio recover type before opening the free-time dialog for this book.
			AudioRecoverUtils.setCurType(1);
			ttsFreeTimeDialogManager.showDialogWithType(basis, subareaId, getActivity(), getBookIdText(),
					new com.torbedor.iReader.module.idriver.Callback() {
						@Override
						public void onReply(Bundle bundle, Object... params) {
							// The reply is keyed by subareaId, or by basis when subareaId is
							// empty.
							onVideoCallback(TextUtils.isEmpty(subareaId) ? basis : subareaId, bundle);
						}
					}, 6, false, new TtsFreeTimeDialogManager.DialogClickListener() {
				@Override
				public void onClick(int pos) {
					// Only button position 3 stops TTS playback; other clicks are ignored here.
					if (pos == 3) {
						TtsPlayerHelper.stopPlayback();
					}
				}
			});
		// Always reports that the session was started, whatever the dialog outcome.
		return true;

	}
	
	/**
	 * 挽留弹窗
	 */
	private void showAddShelfDialog(final RetentionInfo info) {
		// Without retention info or an attached activity, nothing is shown and showPop is not
		// called.
		if (info == null || getActivity() == null) {
			return;
		}
		// showPop is recorded before the dialog is built, so it counts even if the user later
		// cancels.
		retentionPopManager.showPop();
		final RetentionAddBookSelfDialog dialog = new RetentionAddBookSelfDialog(getActivity());
		dialog.setBookInfo(getBookIdInt(), getBookName());
		dialog.setContent(info.title, info.message);
		dialog.setAddBookListener(new RetentionAddBookSelfDialog.AddBookListener() {
			@Override
			public void onAddToShelf() {
				dialog.dismiss();
				APP.showToast("加入书架成功");
				PluginRely.addToBookShelf(BookBrowserFragment.this.getBookIdInt());
				// Finishing is posted so it runs after the dismiss and this click callback return;
				// without a handler it finishes immediately.
				if (BookBrowserFragment.this.getHandler() != null) {
					BookBrowserFragment.this.getHandler().post(()-> {
						BookBrowserFragment.this.finish();
					});
				} else {
					BookBrowserFragment.this.finish();
				}
			}

			@Override
			public void onCancel() {
				// Cancel keeps the reader open; close (below) also finishes the page.
				dialogDismissed = true;
				dialog.dismiss();
			}

			@Override
			public void onClose() {
				dialogDismissed = true;
				dialog.dismiss();
				BookBrowserFragment.this.finish();
			}
		});
		dialog.show();
	}

	private void showOpenErrorTip(String message) {
		// Maps the tracker's failCode to a toast. For DRM books it also reports failCodes 1 and 9,
		// and it always logs an open_error event unless failCode is 0.
		if(bookOpenTracker == null) {
			return;
		}

		String msg = null;
		int failCode = bookOpenTracker.failCode;
		// A zero failCode means no failure: no toast and no event.
		if(failCode == 0) {
			return;
		}

		// Starts from the tracker's message. Only 20704 (with a fallback when empty) and 20706
		// keep it; every other code replaces it.
		msg = bookOpenTracker.failMessage;

		if (PluginRely.isDebuggable()) {
			LOG.D("common_reyun_test", "阅读页openFail-->failCode:" + failCode + "\n" + Log.getStackTraceString(new Throwable()));
		}

		switch(failCode) {

			case 1:
			case 9:
				// A network type of -1 picks the refresh-error text instead of the generic
				// open-failure text.
				if(Device.getNetType()==-1){
					msg = getString(R.string.refresh_tip_error);
				} else {
					msg = getString(R.string.tip_openbook_fail);
				}

				// DRM 书打开失败时上报详情
				if (!isDialogCancelled && DrmTokenUtil.isDrmBook(bookPath)) {
					// Report attributes for a DRM open failure.
					ArrayMap<String, String> attrs = new ArrayMap<>();
					attrs.put("book_id", getBookIdText());
					attrs.put("bookPath", bookPath);
					ZLError err;
					// While a chapter is downloading, the last engine error is used and the
					// chapter is reported one-based; otherwise the open error is used.
					if(isChapterDownloading()) {
						err = layoutCore.getLastError();
						attrs.put("serialized_epub_mark", String.valueOf(1));
						attrs.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
					} else {
						err = layoutCore.getOpenError();
					}
					if(err != null && err.code > 0) {
						// Code 408 only flags the book item for re-download and sends no report;
						// other positive codes are reported.
						if(err.code == 408) {
							APP.setReDownloadBookItem(book.getBookItem());
						} else {
							attrs.put("scene_reason_code", String.valueOf(err.code));
							String errMsg = err.toString();
							if(isChapterDownloading()) {
								errMsg = "getLastError=" + errMsg + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
							}
							attrs.put("error_msg", (message == null ? "" : message) + errMsg);
							// failCode 1 is reported with scene_reason 6, failCode 9 with 7.
							if(failCode == 1) {
								attrs.put("scene_reason", "6");
							} else {
								attrs.put("scene_reason", "7");
							}
							// After the book has opened, the error goes through the chapter-fee
							// controller; before that, through the open-book report.
							attrs.put("isOpenBook", bookOpened ? "0" : "1");
							if(bookOpened) {
								ChapFeeController.getInstance().reportOpenError(attrs);
							} else {
								ReportManager.report(ReportField.OPEN_BOOK, attrs);
							}
						}
					}
				}

				break;
			case 2:
			case 3:
				msg = getString(R.string.tip_openbook_fail);
				break;
			case 4:
				msg = getString(R.string.tip_openbook_fail_nosupport);
				break;
			case 6:
				msg = getString(R.string.tip_openbook_fail_drm_net_invalid);
				break;
			case 7:
				msg = getString(R.string.tip_openbook_fail_drm_no_timestamp);
				break;
			case 8:
				msg = getString(R.string.tip_openbook_fail_drm_invalid);
				break;
			case 10:
				msg = getString(R.string.tip_net_error);
				break;
			case 20704:
				// The expiry text is used only when the tracker supplied no message.
				if(TextUtils.isEmpty(msg)) {
					msg = getString(R.string.tip_openbook_fail_drm_expired);
				}
				break;
			// Shows the tracker's own message unchanged.
			case 20706:
				break;
			case 20707:
				msg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
				break;
			default:
				// A failed chapter download in an already opened book gets its own message.
				if(isChapterDownloading() && bookOpened) {
					msg = getString(R.string.chapter_accept_fail);
				} else {
					msg = getString(R.string.tip_openbook_fail);
					// A count of exactly 100 clears the message and resets the counter; any other
					// value shows the generic text.
					if (errorRetryCount == 100) {
						errorRetryCount = 0;
						msg = "";
					}
				}
				break;
		}

		// The event is logged for every nonzero failCode, even when no toast follows; bookPath is
		// sent under "bookname".
		ArrayMap<String, String> attrs = new ArrayMap<>();
		attrs.put("reason", String.valueOf(failCode));
		attrs.put("bookid", bookId);
		attrs.put("bookname", bookPath);

		BEvent.event("open_error", attrs);

		// An empty message, as from the 100-count case or 20706 with no tracker text, shows no
		// toast.
		if (!TextUtils.isEmpty(msg)) {
			APP.showToast(msg);
		}
	}
	
}
