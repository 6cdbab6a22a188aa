/*
 * Runs an emoticon panel as a FrameLayout stacking three children: an error and loading view, a
 * blank mask, and the emoticon layout with a pager, page indicator, pack strip and delete button.
 * showMask and updateContent choose which child is visible. loadPages builds new page and pack
 * adapters from ZyEditorHelper.getLstEmot(emotType). A listener stored in EmotManager's static
 * soft reference lets pack loads rebuild those adapters or switch between the loading and retry
 * states. The panel finds its ZyEditorView by walking up its parents and sends deletions there,
 * while pack insertions go through EmotInserter; touch interception repeats deletion while the
 * delete button is held and turns PluginRely gestures off and on.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.view.widget.CirclePageIndicator;
import com.torbedor.iReader.ui.view.widget.editor.EmotInserter;
import com.torbedor.iReader.ui.view.widget.editor.EmotManager;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class ZyEditorEmotView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	/**
	 * initViews sets this to 3, and it is the key for ZyEditorHelper.getLstEmot and
	 * EmotInserter.insert; setEmotType and setKeys change it, but packs are only reread by a later
	 * loadPages, or by updateContent when no packs are cached.
	 */
	private int emotType;
	private List<EmotPackInfo> packs;
	private ZyEditorEmotPackAdapter.PackClickListener packClickListener;

	private Context context;
	private ZyEditorEmotPageAdapter pageAdapter;
	private ZyEditorEmotPackAdapter packAdapter;

	private View errorView;
	private MaterialProgressBar loadingProgress;
	private View errorLayout;
	private View maskView;
	private View emotLayout;
	private View deleteButton;
	private View packShadow;
	private ViewPager emotPager;
	private CirclePageIndicator indicator;
	private RecyclerView packList;
	private String htmlFeeOrderKey;
	private String adKeyPrefix;
	/**
	 * Starts true so the first showMask or updateContent builds the adapters; both clear it after
	 * calling loadPages.
	 */
	private boolean needsRefresh;
	private EmotManager.EmotDataListener emotDataListener;

	public ZyEditorEmotView(Context context)
	{
		super(context);
		initViews(context);
	}

	public ZyEditorEmotView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public ZyEditorEmotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ZyEditorEmotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	/**
	 * Multi-window mode gives the full-screen layout in any orientation; otherwise the editor must
	 * be in full-screen mode and the device landscape, and without a ZyEditorView ancestor the
	 * result is false.
	 */
	private boolean isFullScreenMode()
	{
		boolean fullScreen = isInMultiWindow();
		if (!fullScreen)
		{
			ZyEditorView editorView = getEditorView();
			if (editorView != null )
			{
				fullScreen = editorView.isModeFullScreen() && ZyEditorHelper.isLandscape();
			}
		}
		return fullScreen;
	}

	private boolean isInMultiWindow()
	{
		ZyEditorView editorView = getEditorView();
		if (editorView != null)
		{
			return editorView.isInMultiWindowMode();
		}
		return false;
	}

	/**
	 * Children are added as error view, mask, then emoticon layout, so the emoticon layout draws
	 * on top, and at first only the mask is visible. Registering the listener replaces whatever
	 * EmotManager held before, so the most recently built or attached panel gets the load
	 * callbacks.
	 */
	private void initViews(Context context)
	{
		this.context = context;
		needsRefresh = true;
		// Inflating with a null root leaves the root without layout params, so they are set here
		// to fill this frame.
		errorView = LayoutInflater.from(context).inflate(R.layout.zyeditor_emot_error_layout, null);
		errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		errorLayout = errorView.findViewById(R.id.error_layout);
		loadingProgress = (MaterialProgressBar) errorView.findViewById(R.id.loading_progress);

		maskView = new View(this.context);
		maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		emotLayout = LayoutInflater.from(this.context).inflate(R.layout.zyeditor_emot_layout, null);
		emotLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emotPager = (ViewPager) emotLayout.findViewById(R.id.zyeditor_emot_viewpager);

		indicator = (CirclePageIndicator) emotLayout.findViewById(R.id.zyeditor_emot_indicator);

		packList = (RecyclerView) emotLayout.findViewById(R.id.zyeditor_emot_pack_lst);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		packList.setLayoutManager(linearLayoutManager);
		deleteButton = emotLayout.findViewById(R.id.zyeditor_emot_del);
		packShadow = emotLayout.findViewById(R.id.zyeditor_pack_shadow);

		errorView.setVisibility(GONE);
		addView(errorView);

		maskView.setVisibility(VISIBLE);
		addView(maskView);

		emotLayout.setVisibility(GONE);
		addView(emotLayout);

		EmotManager.listenerRef = new SoftReference<>(getEmotDataListener());
		errorLayout.setOnClickListener(this);
		indicator.setOnPageChangeListener(this);
		deleteButton.setOnClickListener(this);
		emotType = 3;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Maps the page to its pack and inserts that pack. The strip scrolls when the pack sits at or
	 * past the first or last visible tab: with tabs 2 to 5 visible, pack 5 scrolls to position 5,
	 * while pack 3 does not scroll.
	 */
	@Override
	public void onPageSelected(int position)
	{
		int pack = pageAdapter.getPackIndex(position);
		if (packAdapter.isValidPack(pack))
		{
			insertPack(pack);
			LinearLayoutManager layoutManager = (LinearLayoutManager) packList.getLayoutManager();
			int min = layoutManager.findFirstVisibleItemPosition();
			int max = layoutManager.findLastVisibleItemPosition();
			if (pack <= min || pack >= max)
			{
				packList.scrollToPosition(pack);
			}
		}
	}

	private void deleteEmot()
	{
		ZyEditorView editorView = getEditorView();
		if (editorView != null)
		{
			editorView.delEmot();
		}
	}

	/**
	 * Returns without action when the adapters or pack list are missing, when the index is past
	 * the end, or when there is no ZyEditorView ancestor. The VIP toast does not skip the insert
	 * call that follows it.
	 */
	private void insertPack(int pack)
	{
		if (packAdapter == null || packAdapter.getPacks() == null || packAdapter.getPacks().size() <= pack)
		{
			return;
		}
		ZyEditorView editorView = getEditorView();
		if (editorView == null)
		{
			return;
		}
		EmotPackInfo packInfo = (EmotPackInfo) packAdapter.getPacks().get(pack);
		if (packInfo != null && packInfo.isNeedVipType() && !PluginRely.hasPrivilege(false))
		{
			APP.showToast(APP.getString(R.string.emoji_vip_toast));
		}
		EmotInserter.insert(emotType, editorView.isIdeaInBook(), packInfo);
	}

	/**
	 * Built once and reused by every loadPages call. A tab click moves the pager, through the
	 * indicator, to the page that the page adapter maps to that pack, then inserts the pack.
	 */
	private ZyEditorEmotPackAdapter.PackClickListener getPackClickListener()
	{
		if (packClickListener == null)
		{
			packClickListener = new ZyEditorEmotPackAdapter.PackClickListener()
			{
				@Override
				public void onPackClick(View view, int pack)
				{
					indicator.setCurrentItem(pageAdapter.getPageForPack(pack));
					insertPack(pack);
				}
			};
		}
		return packClickListener;
	}

	/**
	 * Walks all ancestors, so the panel can sit at any depth inside a ZyEditorView; it returns
	 * null when detached or outside one, and every caller checks for that.
	 */
	private ZyEditorView getEditorView()
	{
		ViewParent viewParent = this.getParent();
		while (viewParent != null)
		{
			if (viewParent instanceof ZyEditorView)
			{
				return (ZyEditorView) viewParent;
			}
			viewParent = viewParent.getParent();
		}
		return null;
	}

	/**
	 * Kept in a field because EmotManager holds it only through a SoftReference; the field keeps
	 * it reachable while this view lives, and onDetachedFromWindow compares against it by
	 * identity.
	 */
	private EmotManager.EmotDataListener getEmotDataListener()
	{
		if (emotDataListener == null)
		{
			emotDataListener = new EmotManager.EmotDataListener()
			{
				@Override
				public void onPacksLoaded(List<EmotPackInfo> packInfoList)
				{
					if (packAdapter != null)
					{
						packAdapter.setPacks(packInfoList);
					}
					if (pageAdapter != null)
					{
						pageAdapter.refreshPages();
					}
				}

				@Override
				public void onPackChanged(int pack)
				{
					if (packAdapter != null)
					{
						packAdapter.notifyPackChanged(pack);
					}
					if (pageAdapter != null)
					{
						pageAdapter.refreshPages();
					}
				}

				@Override
				public void update(boolean success)
				{
					// A successful load rebuilds the pages at once. The error view's children
					// change only when that view is showing, which means the panel was in its
					// loading or retry state.
					if (success)
					{
						loadPages();
					}
					if (errorView.getVisibility() == VISIBLE)
					{
						if (success)
						{
							updateContent();
						}
						else
						{
							// On failure the spinner stops and the retry layout replaces it, so
							// the user can tap to retry.
							loadingProgress.stopProgressAnim();
							loadingProgress.setVisibility(INVISIBLE);
							errorLayout.setVisibility(VISIBLE);
						}
					}
				}
			};
		}
		return emotDataListener;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.error_layout:
			// Util.inQuickClick swallows rapid repeat taps. Otherwise the retry layout gives way
			// to the spinner and EmotManager reloads, reporting back through update.
			if (Util.inQuickClick())
			{
				break;
			}
			loadingProgress.setVisibility(VISIBLE);
			loadingProgress.startProgressAnim();
			errorLayout.setVisibility(INVISIBLE);
			EmotManager.retryLoad();
			break;
		case R.id.zyeditor_emot_del:
			deleteEmot();
			break;
		default:
			break;
		}
		// Reached for every click, including swallowed quick clicks, because break only leaves the
		// switch.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	// Keeps deleting while the delete button is held down
	private Runnable longPressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Reposts itself every 100 ms, so deletion repeats until onInterceptTouchEvent removes
			// the callback on up, cancel or outside.
			deleteEmot();
			postDelayed(longPressRunnable, 100);
		}
	};

	/**
	 * Compares raw screen coordinates with the view's on-screen bounds using strict inequalities:
	 * for left 100 and width 50, x of 120 is inside, while 100 or 150 is outside.
	 */
	private boolean isTouchInside(MotionEvent event, View v)
	{
		if (event == null)
		{
			return false;
		}
		boolean t1 = false;
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		int left = loc[0];
		int right = left + v.getWidth();
		int top = loc[1];
		int bottom = top + v.getHeight();
		if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom)
		{
			t1 = true;
		}
		return t1;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Registering again on attach takes the callbacks back from any panel that registered in
		// the meantime.
		EmotManager.listenerRef = new SoftReference<>(getEmotDataListener());
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Clearing this view's own reference on detach stops load callbacks from reaching a view
		// that is off screen; it is registered again on attach.
		if (EmotManager.listenerRef != null && EmotManager.listenerRef.get() == emotDataListener)
		{
			EmotManager.listenerRef = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Gestures are turned back on after the children have handled the event;
		// onInterceptTouchEvent turns them off on down.
		boolean handled = super.dispatchTouchEvent(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			PluginRely.enableGesture(true);
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Every event first reaches the indicator, and the default interception result is
		// returned, so the children still get the event.
		indicator.handleTouch(event);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			PluginRely.enableGesture(false);
			if (isTouchInside(event, deleteButton))
			{
				// The repeat starts only after 500 ms; a tap released sooner has the callback
				// removed, leaving the single deletion from onClick.
				postDelayed(longPressRunnable, 500);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			removeCallbacks(longPressRunnable);
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Turns gestures back on for events that end at this view itself, matching
		// dispatchTouchEvent.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			PluginRely.enableGesture(true);
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public boolean isMaskShown()
	{
		return maskView != null && maskView.getVisibility() == VISIBLE;
	}

	/**
	 * Hides the content behind the blank mask. On the first call, while needsRefresh is true, it
	 * builds the adapters so a later updateContent can reveal them without another load.
	 */
	public void showMask()
	{
		errorView.setVisibility(INVISIBLE);
		emotLayout.setVisibility(INVISIBLE);
		maskView.setVisibility(VISIBLE);
		if (needsRefresh)
		{
			loadPages();
			needsRefresh = false;
		}
	}

	public void loadPages()
	{
		// Each call rereads packs and replaces both adapters. The page adapter gets the
		// full-screen flag and a separate flag for multi-window landscape, and the indicator count
		// is read from the new adapter so they match.
		packs = ZyEditorHelper.getLstEmot(emotType);
		pageAdapter = new ZyEditorEmotPageAdapter(context, packs, isFullScreenMode(), isInMultiWindow() && ZyEditorHelper.isLandscape());
		emotPager.setAdapter(pageAdapter);
		indicator.setViewPager(emotPager);
		indicator.setPageCount(pageAdapter.getPageCount());
		packAdapter = new ZyEditorEmotPackAdapter(context, packs);
		packAdapter.setPackClickListener(getPackClickListener());
		packList.setAdapter(packAdapter);
		indicator.setPadding(0, 0, 0, EmotManager.getBottomPadding());
		// Show the shadow only when the packs overflow the list width
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted so it runs after layout, when the strip has a width and laid-out
				// children; with no child yet the shadow keeps its visibility. It treats every tab
				// as the first child's width: 6 packs of 60 px give 360, which is over 320 and
				// shows the shadow.
				int visibleWidth = packList.getWidth();
				LinearLayoutManager lm = (LinearLayoutManager) packList.getLayoutManager();
				if (lm.getChildCount() > 0)
				{
					int itemWidth = lm.getChildAt(0).getWidth();
					int show = itemWidth * packs.size() > visibleWidth ? 1 : 0;
					packShadow.setVisibility(show != 0 ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	public void setEmotType(int emotType)
	{
		this.emotType = emotType;
	}

	private boolean backgroundSet = false;

	/**
	 * The backgroundSet flag means the colour is set at most once per instance.
	 */
	public void applyBackground()
	{
		if (backgroundSet)
		{
			return;
		}
		backgroundSet = true;
		setBackgroundColor(getResources().getColor(R.color.color_fffcfcfc));
	}

	public void setKeys(String feePayOrderKey, String adKeyPrefix, int emotType)
	{
		this.htmlFeeOrderKey = feePayOrderKey;
		this.adKeyPrefix = adKeyPrefix;
		// As with setEmotType, the new type takes effect only when packs are next read.
		this.emotType = emotType;
	}

	/**
	 * Reads packs only when none are cached. With packs it hides the error view, reveals the
	 * emoticon layout, and reloads if a refresh is pending, no adapter exists, or it has zero
	 * pages. With none it shows the error view, as a spinner while EmotManager.loading is true and
	 * as the retry layout otherwise, and update refreshes it after the load.
	 */
	public void updateContent()
	{
		if (packs == null || packs.size() == 0)
		{
			packs = ZyEditorHelper.getLstEmot(emotType);
		}
		if (packs.size() > 0)
		{
			if (errorView.getVisibility() != GONE)
			{
				loadingProgress.stopProgressAnim();
				errorView.setVisibility(GONE);
			}
			maskView.setVisibility(View.INVISIBLE);
			emotLayout.setVisibility(View.VISIBLE);
			if (needsRefresh || pageAdapter == null || pageAdapter.getCount() == 0)
			{
				loadPages();
				needsRefresh = false;
			}
		}
		else
		{
			maskView.setVisibility(INVISIBLE);
			emotLayout.setVisibility(INVISIBLE);
			errorView.setVisibility(VISIBLE);
			if (EmotManager.loading)
			{
				loadingProgress.setVisibility(VISIBLE);
				loadingProgress.startProgressAnim();
				errorLayout.setVisibility(INVISIBLE);
			}
			else
			{
				loadingProgress.setVisibility(INVISIBLE);
				loadingProgress.stopProgressAnim();
				errorLayout.setVisibility(VISIBLE);
			}
		}
	}
}
