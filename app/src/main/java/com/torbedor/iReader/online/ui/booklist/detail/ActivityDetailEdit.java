/*
 * Shows one of the user's book lists. loadData reads the list id from the intent, binds the header
 * views and wires the list view to a DetailBookAdapter and the shared load-more listener.
 * requestData then fetches the detail and hands it to showDetail on the UI thread. showDetail
 * fills the header and starts the paging; without a detail it shows the retry view, whose tap
 * resets the state and so loads again. Returning from the add-book page does the same reset.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

/**
 * The detail page of the user's own book list (extra "bookListId"): its name, description and
 * counts, its books page after page, then the books others read with it. The list can be shared,
 * books added to it, and all its supplementary books seen.
 */
public class ActivityDetailEdit extends AbsActivityDetail {
    public static final String EXTRA_BOOK_LIST_ID = "bookListId";
    /** FROM_SOURCE of the add-book page opened here */
    static final int FROM_DETAIL = 1;
    static final int REQUEST_ADD_BOOK = 1;

    @Override
    protected void loadData() {
        // Read before anything else, since requestData and getBookListId both use it; a missing
        // extra leaves it null.
        bookListId = getIntent().getStringExtra(EXTRA_BOOK_LIST_ID);
        setContentView(R.layout.booklist_detail_edit);
        nameTv = (TextView) findViewById(R.id.booklist_name_tv);
        descTv = (TextView) findViewById(R.id.booklist_desc_tv);
        bookCountTv = (TextView) findViewById(R.id.booklist_book_count_tv);
        commentCountTv = (TextView) findViewById(R.id.booklist_comment_count_tv);
        shareTv = (TextView) findViewById(R.id.booklist_share_tv);
        shareTv.setOnClickListener(clickListener);
        findViewById(R.id.booklist_add_book_tv).setOnClickListener(clickListener);
        detailLoader = new CommentRequest();
        bookListAdapter = new DetailBookAdapter(this);
        ViewLoadMore list = (ViewLoadMore) findViewById(R.id.listView_lv);
        list.setAdapter(bookListAdapter);
        list.setOnLoadMoreListener(loadMoreListener);
    }

    @Override
    protected void requestData() {
        // The result is posted with runOnUiThread before any view is touched, so the listener's
        // thread does not matter.
        detailLoader.requestDetail(bookListId, new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                BeanDetail detail = null;
                // Event 5 carries the answer text; a msg other than OK, a parse error or a missing
                // array leaves detail null. Event 0 also goes on with null, so both lead to the
                // retry view; every other event returns without showing anything.
                if (event == 5) {
                    try {
                        JSONObject root = new JSONObject((String) obj);
                        if ("OK".equalsIgnoreCase(root.getString("msg"))) {
                            detail = DetailBookParser.parseDetail(root.getJSONObject("body"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (event != 0) {
                    return;
                }
                final BeanDetail loaded = detail;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDetail(loaded);
                    }
                });
            }
        });
    }

    /** The header, then the first page of the books; a failed detail shows the retry view. */
    private void showDetail(BeanDetail detail) {
        if (detail == null) {
            noNetView.setVisibility(View.VISIBLE);
            onLoadFinished();
            return;
        }
        detailBean = detail;
        // pageSize takes the list's total book count, which also fills the count line; for example
        // 37 books shows 37 through the booklist_detail_book_count format.
        pageSize = detail.mBeanUpdate.getTotalBookCount();
        nameTv.setText(detail.mBeanUpdate.mName);
        descTv.setText(detail.mBeanUpdate.mDescription);
        bookCountTv.setText(String.format(APP.getString(R.string.booklist_detail_book_count), pageSize));
        commentCountTv.setText(detail.mCommentNum + "");
        // The first page is asked only after the header is set, through the same listener the list
        // itself calls on scroll.
        loadMoreListener.onLoadMore();
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.booklist_share_tv) {
            shareBookList();
        } else if (view.getId() == R.id.booklist_add_book_tv) {
            startAddBook(FROM_DETAIL, REQUEST_ADD_BOOK);
        } else if (view == loadMoreLayout) {
            Intent intent = new Intent(this, ActivityDetailReplenishMore.class);
            // Reads detailBean, which only showDetail sets on a successful load.
            intent.putExtra("totalCount", detailBean.mBeanUpdate.mTotalRepNum);
            intent.putExtra("bookListId", bookListId);
            intent.putExtra("bookListName", detailBean.mBeanUpdate.mName);
            intent.putExtra("canAdd", detailBean.mBeanUpdate.mCanAdd);
            startActivity(intent);
        } else if (view == noNetView) {
            noNetView.setVisibility(View.GONE);
            // resetState is the same path used after adding books.
            resetState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from adding books: the list is loaded again with them.
        if (requestCode == REQUEST_ADD_BOOK) {
            resetState();
        }
    }

    @Override
    protected String getBookListId() {
        return bookListId;
    }
}
