/*
 * Concrete list of supplementary books for one book list. It reads totalCount, bookListId,
 * bookListName and canAdd from the launching intent before the base onCreate, which needs them to
 * build the adapter and send the first request. Pages come from CommentRequest. A reply is parsed
 * as JSON, and when msg is OK its body goes through DetailBookParser and the rows are appended and
 * counted. The lifecycle overrides wrap their super calls in ActivityAgent.onTrace begin and end
 * markers.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

public class ActivityDetailReplenishMore extends AbsActivityDetailLoadMore {

	private String canAdd;
	private String bookListName;

	@Override
	public void assembleToolbar() {
		mToolbar.setTitle(APP.getString(R.string.booklist_detail_replenish));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onCreate",
				true);
		Intent intent = getIntent();
		totalCount = intent.getIntExtra("totalCount", 0);
		bookListId = intent.getStringExtra("bookListId");
		bookListName = intent.getStringExtra("bookListName");
		canAdd = intent.getStringExtra("canAdd");
		// super.onCreate runs last because it creates the adapter and requests page 1 using
		// bookListId.
		super.onCreate(savedInstanceState);
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onCreate",
				false);
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.booklist_detail_books_more);
	}

	@Override
	protected void requestPage(int pageIndex, OnHttpsEventListener listener) {
		CommentRequest req = new CommentRequest();
		req.request(bookListId, pageIndex, listener);
	}

	@Override
	protected void handleResponse(Object response) {
		// A null reply changes nothing. isLoading stays false, so no further page is requested
		// from scrolling.
		if (response == null) {
			return;
		}
		// Any JSON or cast failure is swallowed, leaving state as it is for a null reply.
		try {
			JSONObject json = new JSONObject((String) response);
			String msg = json.getString("msg");
			// msg is compared ignoring case, so ok and OK both pass.
			if ("OK".equalsIgnoreCase(msg)) {
				PageResult results = DetailBookParser.parse(json.getJSONObject("body"));
				// The total is rebuilt from the reply and replaces the intent value. Example:
				// count 20 plus remaining 25 gives 45, the limit addLoadedCount compares against.
				totalCount = results.count + results.remaining;
				((ReplenishAdapter) adapter).setTotalCount(results.count);
				// A body without items appends nothing and leaves the loaded count unchanged.
				if (results.items != null) {
					appendBooks(results.items);
					addLoadedCount(results.items.size());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected BookListAdapter createAdapter() {
		return new ReplenishAdapter(this, null, bookListId, bookListName, canAdd);
	}

	@Override
	public void onRestart() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onRestart",
				true);
		super.onRestart();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onRestart",
				false);
	}

	@Override
	public void onResume() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onResume",
				true);
		super.onResume();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onResume",
				false);
	}

	@Override
	public void onStart() {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onStart",
				true);
		super.onStart();
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore", "onStart",
				false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailReplenishMore",
				"onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
