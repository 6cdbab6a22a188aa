/*
 * Base activity for a paged book list that loads one page at a time into a ListView with a
 * tappable footer. onCreate sets the subclass layout, wires the list, footer and adapter, requests
 * the first page, then installs a scroll listener that asks for the next page when scrolling stops
 * on the last row. The isLoading flag gates every request: loadPage clears it before calling
 * requestPage. It is set again only by addLoadedCount while rows remain, or by a footer tap after
 * a failed request. Subclasses parse replies in handleResponse and hand rows back through
 * appendBooks and addLoadedCount.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

public abstract class AbsActivityDetailLoadMore<T> extends ActivityBase {

	protected ListView listView;
	protected BookListAdapter<T> adapter;
	protected ArrayList<T> books;
	/**
	 * One-based number of the next page to request; only appendBooks advances it, after a page's
	 * rows are added.
	 */
	protected int pageIndex = 1;
	protected int loadedCount = 0;
	protected int totalCount;
	protected String bookListId;
	protected View loadMoreFooter;
	protected View loadMoreProgress;
	protected TextView loadMoreText;
	protected View loadingView;
	protected PlayTrendsView trendsView;
	/**
	 * True means another request may be sent. It starts true so the first loadPage from init goes
	 * through.
	 */
	protected boolean isLoading = true;

	@Override
	public void finish() {
		super.finish();
		// The slide-out transition is applied after super.finish so it replaces the default exit
		// animation.
		Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The adapter hears about configuration changes only in multi-window mode.
		if (APP.isInMultiWindowMode) {
			if (adapter != null) {
				adapter.onConfigurationChanged(newConfig);
			}
		}
	}

	/*------------
	 * 创建
	 * ------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setLayout must run before init, because init looks up booklist_lv in the layout it sets.
		setLayout();

		init();
		initScrollListener();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.booklist_lv);
		listView.setDrawingCacheEnabled(true);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		initFooter();
		adapter = createAdapter();
		listView.setAdapter(adapter);
		loadPage();
	}

	private void loadPage() {
		if (isLoading) {
			isLoading = false;
			requestPage(pageIndex, httpListener);
		}
	}

	/**
	 * 初始化底部View
	 */
	private void initFooter() {
		// 加载更多
		loadMoreFooter = View.inflate(this, R.layout.booklist_channel_footerview, null);
		loadMoreProgress = loadMoreFooter.findViewById(R.id.load_more_progress);
		((AnimationDrawable) loadMoreProgress.getBackground()).start();
		loadMoreText = (TextView) loadMoreFooter.findViewById(R.id.load_more_text);
		// The footer stays disabled while a request may be running; only the failure path enables
		// it, so a tap means retry.
		loadMoreFooter.setEnabled(false);
		loadMoreFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				loadMoreFooter.setEnabled(false);
				isLoading = true;
				loadMoreProgress.setVisibility(View.VISIBLE);
				loadMoreText.setText(getResources().getString(R.string.dealing_tip));
				loadPage();

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		listView.addFooterView(loadMoreFooter);
	}

	protected void initScrollListener() {
		APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The extra -1 discounts the footer row. Example: 10 rows plus the footer, all
				// visible from 0, gives 0+11-2 = 9, which equals adapter.getCount()-1.
				lastVisiblePosition = firstVisibleItem + visibleItemCount - 1 - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				LOG.I("LOG", "onScrollStateChanged:" + state);
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (lastVisiblePosition == adapter.getCount() - 1) {
						// The next page is loaded only while a footer is attached; loadPage still
						// checks isLoading.
						if (listView.getFooterViewsCount() > 0)
							loadPage();
					}
				}
			}

			private int lastVisiblePosition;

		});
		listView.setOnItemClickListener(null);
	}

	protected abstract void setLayout();

	protected abstract void requestPage(int pageIndex, OnHttpsEventListener listener);

	protected abstract void handleResponse(Object response);

	protected abstract BookListAdapter<T> createAdapter();

	@SuppressLint("SetTextI18n")
	protected void showEnd() {
		// Clearing isLoading makes later scroll or footer calls to loadPage send nothing.
		isLoading = false;
		loadMoreProgress.setVisibility(View.GONE);
		loadMoreText.setText("END");
	}

	private OnHttpsEventListener httpListener = new OnHttpsEventListener() {

		@Override
		public void onHttpEvent(int event, Object msg) {
			switch (event) {
			// Event 0 is the failure path. The UI changes are posted to the UI thread, and the
			// footer becomes a retry button.
			case 0:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadMoreFooter.setEnabled(true);
						isLoading = false;
						loadMoreProgress.setVisibility(View.GONE);
						loadMoreText.setText(getResources().getString(R.string.cloud_note_error));
					}
				});
				break;
			case 5:
				// Event 5 passes the raw message to handleResponse on the callback thread. The
				// shown helpers post their UI work themselves.
				handleResponse(msg);
				break;
			}
		}
	};

	/**
	 * Appends newBooks to the rows already loaded and sets the result as the data set.
	 */
	protected void appendBooks(final ArrayList<T> newBooks) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The list is created lazily on the first page and then grows across pages.
				if (books == null) {
					books = new ArrayList<T>();
				}
				books.addAll(newBooks);
				adapter.setData(books);
				adapter.notifyDataSetChanged();
				pageIndex++;
			}
		});
	}

	protected void addLoadedCount(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadedCount += count;
				// Example: totalCount 45 with pages of 20. After 20 and 40 rows, loading stays
				// allowed; after 45, showEnd runs.
				if (loadedCount < totalCount) {
					isLoading = true;
				} else {
					isLoading = false;
					showEnd();
				}
			}
		});
	}
}
