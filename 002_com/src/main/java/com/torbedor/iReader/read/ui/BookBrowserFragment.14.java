/*
 * Builds and shows the popup menu that appears over selected or already highlighted text in the
 * reader, using either a stored BookHighLight or the live selection held by layoutCore as its
 * source. showHighlightMenu sizes the window from bookView's measured size and dip values, wires
 * listeners for open and close, menu items, dictionary lookups and paragraph expressions, then
 * hands the window to mControl. The bookHighLight field is shared state: when it is non-null every
 * branch reads text, color, chapter and paragraph from it, otherwise from layoutCore. Analytics
 * events are sent along the way.
 */
package com.torbedor.iReader.read.ui;
import android.view.View;
import androidx.collection.ArrayMap;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import org.json.JSONObject;

/**
 * Reader fragment that also serves as the callback target for the native layout engine and for
 * font-switch notifications; only the highlight menu logic lives here.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

	/**
	 * Once true, the idea guide is no longer scheduled when the menu finishes layout.
	 */
	private boolean guideShown;
	/**
	 * When this plugin or its dict instance is null, dictionary type 5 falls back to a Baike
	 * search.
	 */
	private PluginLoader dictPlugin;
	private ChapterPresenter chapterIndexTracker;
	/**
	 * When false, closing the highlight menu turns TTS page turning back on.
	 */
	private boolean adRequestAllowed;
	private com.torbedor.iReader.guide.GuideHelper guideManager;
	private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
	HighLighter highLighter;
	public LayoutCore layoutCore;
	public BookView bookView;
	/**
	 * Highlight the menu is acting on; null means the menu works on the current layoutCore
	 * selection instead.
	 */
	private BookHighLight bookHighLight;
	private boolean mStateFlag = false;

	/**
	 * keepHighlight false discards bookHighLight so the menu treats the text as a fresh selection;
	 * focusEnabled also decides whether closing the window clears the picture and leaves highlight
	 * mode.
	 */
	private final void showHighlightMenu(final TwoPointF twoPTF, final boolean focusEnabled, boolean keepHighlight) {
		if (!keepHighlight) {
			this.bookHighLight = null;
		}
		int measuredWidth = this.bookView.getMeasuredWidth();
		int measuredHeight = this.bookView.getMeasuredHeight();
		int sideMargin = Util.dipToPixel(getActivity().getApplicationContext(), 20);
		int menuHeight = Util.dipToPixel(getActivity().getApplicationContext(), 56);
		int smallGap = Util.dipToPixel(getActivity().getApplicationContext(), 5);
		float menuLeftOffset = (float) Util.dipToPixel(getActivity().getApplicationContext(), 20);
		// Integer division happens before the float conversion, so an odd pixel height is
		// truncated: 57 px gives 28.0, not 28.5.
		float halfMenuHeight = menuHeight / 2;
		final float menuLeft = menuLeftOffset;
		// The menu top is half a menu height below the first selection point, e.g. y=400 with
		// menuHeight 168 gives 484.
		final float menuTop = twoPTF.mPoint1.y + halfMenuHeight;
		// Width is 328dp unless that exceeds the view, in which case it becomes the view width
		// minus both side margins; either way twice the first screen padding is removed. At
		// density 3 on a 900 px view: 984 > 900, so 900 - 120 = 780, then minus the padding.
		int menuWidth = (Util.dipToPixel(getActivity().getApplicationContext(), 328) > measuredWidth ? measuredWidth - (sideMargin * 2) : Util.dipToPixel(getActivity().getApplicationContext(), 328)) - (DiffShapeScreenUtil.getPaddingArray()[0] * 2);
		ArrayMap<String, String> menuEventMap = new ArrayMap<>();
		// Records whether the menu opened on an existing highlight ("1") or a new selection ("0").
		menuEventMap.put("tg", keepHighlight ? "1" : "0");
		BEvent.event("ps_menu", menuEventMap);
		final WindowReadHighlight windowReadHighlight = new WindowReadHighlight(getActivity().getApplicationContext(), twoPTF, (int) menuLeft, (int) menuTop, menuWidth, menuHeight, 0);
		windowReadHighlight.noPaddingTop = true;
		windowReadHighlight.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
		int color;
		// An existing highlight always shows the rubber and keeps its own color; a new selection
		// shows it only if it overlaps a highlight at index 0 or 1, and takes the saved color with
		// -36352 as default.
		if (this.bookHighLight != null) {
			windowReadHighlight.setShowRubber(true);
			color = this.bookHighLight.color;
		} else {
			if (this.layoutCore.isHighlightOverlap(0) || this.layoutCore.isHighlightOverlap(1)) {
				windowReadHighlight.setShowRubber(true);
			}
			color = SPHelper.getInstance().getInt("HighlightColor", -36352);
		}
		// Final copy so the item 11 handler applies the color chosen when the menu opened.
		final int highlightColor = color;
		windowReadHighlight.setPaintColor(color);
		if (focusEnabled) {
			windowReadHighlight.enableFocus();
		} else {
			windowReadHighlight.disableFocus();
		}
		WindowReadHighlight.ShowGuideListener showGuideListener = new WindowReadHighlight.ShowGuideListener() {
			@Override
			public void onGlobalLayoutCompleted(final boolean flag, final View anchorView) {
				if (!BookBrowserFragment.this.guideShown) {
					// The half-second delay lets the window settle before the idea guide is
					// anchored to anchorView.
					BookBrowserFragment.this.getView().postDelayed(new Runnable() {
						@Override
						public void run() {
							BookBrowserFragment.this.showIdeaGuide(flag, anchorView);
						}
					}, 500);
				}
			}
		};
		windowReadHighlight.setListenerWindowStatus(new ListenerWindowStatus() {
			@Override
			public void onClosed(int dlgId) {
				// Only this window's close is handled; other dialogs closing through the same
				// listener are ignored.
				if (dlgId == windowReadHighlight.getId()) {
					if (!BookBrowserFragment.this.adRequestAllowed) {
						BookBrowserFragment.this.setTtsPageTurnEnabled(true);
					}
					if (focusEnabled) {
						BookBrowserFragment.this.highLighter.clearPicture();
						BookBrowserFragment.this.layoutCore.exitHighlight();
					}
					BookBrowserFragment.this.hideIdeaGuides();
					if (BookBrowserFragment.this.guideManager != null && BookBrowserFragment.this.guideManager.getGuideType() == 9527) {
						BookBrowserFragment.this.guideManager.hideGuide();
					}
				}
			}

			@Override
			public void onOpened(int dialogId) {
				// TTS page turning is paused while the menu is visible.
				BookBrowserFragment.this.setTtsPageTurnEnabled(false);
			}
		});
		windowReadHighlight.setListener(new WindowReadHighlight.OnHighlightClickListener() {
			@Override
			public void onClick(int itemId) {
				// Items 1 to 4 reload the page with fixed colors, item 1 using the same value as
				// the default highlight color.
				switch (itemId) {
					case 0:
						BookBrowserFragment.this.handleHighlightPrimaryAction();
						return;
					case 1:
						BookBrowserFragment.this.reloadPage(-36352);
						return;
					case 2:
						BookBrowserFragment.this.reloadPage(-11093194);
						return;
					case 3:
						BookBrowserFragment.this.reloadPage(-12408335);
						return;
					case 4:
						BookBrowserFragment.this.reloadPage(-6004769);
						return;
					case 5: {
						BEvent.event("ps_delete");
						BookBrowserFragment.this.toggleHighlight();
						ArrayMap<String, String> deleteEventMap = new ArrayMap<>();
						deleteEventMap.put("bid", BookBrowserFragment.this.getBookIdText());
						deleteEventMap.put("cid", String.valueOf(BookBrowserFragment.this.getChapterNumber()));
						BEvent.event("read_cachuhuaxian", deleteEventMap);
						return;
					}
					case 6: {
						BookBrowserFragment.this.openIdeaEditor();
						ArrayMap<String, String> noteEventMap = new ArrayMap<>();
						noteEventMap.put("way", "0");
						BEvent.event("ps_note", noteEventMap);
						return;
					}
					case 7:
						BEvent.event("ps_copy");
						BookBrowserFragment.this.showClipboardPermissionDialog();
						return;
					case 8:
						BEvent.event("ps_error_correct");
						BookBrowserFragment.this.showErrorReportDialog();
						return;
					case 9: {
						BookHighLight light = BookBrowserFragment.this.bookHighLight;
						int noteType = -1;
						String summary;
						String remark;
						// An existing highlight supplies its summary, remark and note type; a
						// plain selection sends its text with line breaks, an empty remark and
						// note type -1.
						if (light != null) {
							summary = BookBrowserFragment.this.bookHighLight.summary;
							noteType = BookBrowserFragment.this.bookHighLight.mIdea.noteType;
							remark = BookBrowserFragment.this.bookHighLight.remark;
						} else {
							summary = BookBrowserFragment.this.layoutCore.getHighlightContentContainLineBreak(-1, 0);
							remark = "";
						}
						// When the read config's mLanguage flag is set the shared text is passed
						// through core.convertStrFanJian with mode 1 first.
						if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
							summary = core.convertStrFanJian(summary, 1);
						}
						BookBrowserFragment.this.trackShareClick(summary, remark, noteType);
						return;
					}
					case 10:
						// Status 1 opens the install dialog, 2 and 3 open the update dialog,
						// anything else shows nothing; the highlight is reset and the newest
						// plugin version stored in every case.
						switch (WindowReadHighlight.mInstallDictStatus) {
							case 1:
								BookBrowserFragment.this.showDictInstallDialog();
								break;
							case 2:
							case 3:
								BookBrowserFragment.this.showUpdateTtsDialog();
								break;
							default:
								break;
						}
						BookBrowserFragment.this.resetBookHighLight();
						SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) PluginUtil.getPluginNewestVersion("plugin_dict2"));
						BEvent.event("dict");
						return;
					case 11: {
						BookBrowserFragment.this.setHighlightColor(highlightColor, false);
						ArrayMap<String, String> highlightEventMap = new ArrayMap<>();
						highlightEventMap.put("bid", BookBrowserFragment.this.getBookIdText());
						highlightEventMap.put("cid", String.valueOf(BookBrowserFragment.this.getChapterNumber()));
						BEvent.event("read_huaxian", highlightEventMap);
						return;
					}
					default:
						return;
				}
			}
		});
		// Captured once here, so dictionary lookups use the text as it was when the menu opened,
		// even if bookHighLight changes later.
		final String highlightText = this.bookHighLight != null ? this.bookHighLight.summary : this.layoutCore.getHighlightContentContainLineBreak(-1, 0);
		windowReadHighlight.setDictListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Views without a tag are only tracked; tagged views carry the dictionary type as
				// an integer string, which parseInt would reject if non-numeric.
				if (v.getTag() == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick((View) v);
					return;
				}
				String text = highlightText;
				if (text == null) {
					text = "";
				}
				int dictType = Integer.parseInt(v.getTag().toString());
				String url = null;
				if (dictType == 5) {
					if (BookBrowserFragment.this.dictPlugin == null || BookBrowserFragment.this.dictPlugin.getDictInstance() == null) {
						BEvent.event("baike_inquiry");
						url = DictWrapper.generateBaikeSearchUrl(text);
					} else {
						BEvent.event("youdao_inquiry");
						url = PluginLoader.buildYoudaoSearchUrl(text);
					}
				} else if (dictType == 4) {
					url = DictWrapper.generateIcibaSearchUrl(text);
				} else if (dictType == 3) {
					BEvent.event("baike_inquiry");
					url = DictWrapper.generateBaikeSearchUrl(text);
				}
				// Page turning is paused before leaving for the lookup page, matching what
				// onOpened does for the menu itself.
				BookBrowserFragment.this.setTtsPageTurnEnabled(false);
				EntranceNavigator.openUrl(BookBrowserFragment.this.getActivity(), url);
				Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), com.dj.qinxian.R.anim.options_panel_enter, 0);
				SensorsDataAutoTrackHelper.trackViewOnClick((View) v);
			}
		});
		// Share hiding, final layout parameters and the layout listener are applied after the
		// window is handed to mControl.
		mControl.show(900000003, windowReadHighlight);
		// Sharing is hidden when getBookId4 returns 0 or MineRely reports a multi-package build.
		if (getBookId4() == 0 || MineRely.isMultiPackage()) {
			windowReadHighlight.hideShare();
		}
		windowReadHighlight.setParams((int) menuLeft, (int) menuTop, menuWidth, menuHeight, twoPTF, measuredWidth, measuredHeight, 0, smallGap, sideMargin);
		windowReadHighlight.setSelfOnGlobalLayoutListener(showGuideListener);
		windowReadHighlight.setOnParagraphExpressionClickListener(new ChapterPresenter.OnParagraphExpressionClickListener() {
			@Override
			public void onExpressionClick(View view, ParagraphExpression paragraphExpression, ParagraphEmoji paragraphEmoji) {
				BookBrowserFragment.this.chapterIndexTracker.sendParagraphExpression(paragraphExpression, paragraphEmoji);
				// After sending the reaction the view is scheduled for a refresh so the change
				// appears.
				BookBrowserFragment.this.scheduleRefresh2();
			}
		});
		int chapterId;
		int paragraphId;
		// A stored highlight gives its own chapter and paragraph ids; a live selection uses the
		// core's chapter index plus one and its paragraph id.
		if (this.bookHighLight != null) {
			chapterId = this.bookHighLight.getChapterId();
			paragraphId = (int) this.bookHighLight.getParagraphId();
		} else {
			chapterId = this.layoutCore.getHighlightParagraphChapterIndex() + 1;
			paragraphId = this.layoutCore.getHighlightParagraphID();
		}
		// Loading is asynchronous; the callback binds the result into this window and schedules a
		// refresh, even if the window has closed by then.
		this.chapterIndexTracker.loadParagraphExpressions(chapterId, paragraphId, new ChapterPresenter.OnParagraphExpressionLoadListener() {
			@Override
			public void onExpressionLoaded(ParagraphExpression paragraphExpression) {
				windowReadHighlight.bindParagraphExpressions(paragraphExpression);
				BookBrowserFragment.this.scheduleRefresh2();
			}
		});
		// JSONObject.put can throw; the exception is swallowed so a tracking failure never stops
		// the menu from showing.
		try {
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("block", "item");
			jSONObject.put("position", "\u9605\u8bfb\u9875\u957f\u6309\u63d0\u793a");
			SensorsTrackHelper.track2("get_Item", jSONObject);
		} catch (Exception e) {
		}
	}
}
