/*
 * Abstract base activity for a book-list detail screen: it builds the shared views, pages the
 * list's books in as the user scrolls, and then shows a footer of supplementary books. Subclasses
 * supply the data (loadData, requestData, getBookListId) and click handling (onViewClick).
 * onCreate and resetState both run setupViews, which loads data, finds views, wires the no-network
 * view and then requests data or shows the offline state. Paging state (currentPage, hasMore,
 * loadedCount, pageSize, loadingMore) is shared by the load-more listener, appendReplenishBooks
 * and updateLoadedCount. The class also launches the add-book screen, shares the list and applies
 * a returned comment count.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsActivityDetail extends ActivityBase {
    public static final int FIRST_PAGE = 1;
    public static final int LOAD_MORE_PAGE = 2;
    /**
     * isBookListFull compares the list's total book count against this cap; at 300 or more books,
     * adding is refused with a toast.
     */
    public static final int MAX_BOOK_COUNT = 300;
    protected final static String CAN_SHARE_KEY = "canShare";
    /**
     * Sent with each page request and the share event; startAddBook parses it as an int and falls
     * back to 0 when it is not numeric.
     */
    protected String bookListId;
    protected TextView nameTv;
    protected TextView descTv;
    protected TextView favoriteTv;
    protected TextView likeCountTv;
    protected TextView shareCountTv;
    protected TextView authorTv;
    protected TextView bookCountTv;
    protected TextView commentCountTv;

    protected View footerView;
    protected TextView footerTv;
    protected TextView hotTv;

    protected View replenishView;
    protected TextView replenishTitleTv;
    protected TextView replenishCountTv;
    protected TextView detailTv;
    protected View noNetView;
    protected ViewLoadMore bookListView;
    protected ListLayoutView replenishListView;
    protected ViewCenterDrawableTV emptyView;
    protected ViewCenterDrawableTV replenishEmptyView;
    /**
     * The load-more listener calls this without a null check, so it has to be assigned before
     * paging starts.
     */
    protected CommentRequest detailLoader;
    protected DetailBookAdapter bookListAdapter;
    protected RelativeLayout loadMoreLayout;
    protected ReplenishAdapter replenishAdapter;
    /**
     * Stays null until detail data arrives; the share, add-book, replenish and comment-count paths
     * each test for null first.
     */
    protected BeanDetail detailBean;
    private LinearLayout replenishTitleLayout;
    private TextView titleTv;
    protected TextView shareTv;
    private View divideLine;

    /**
     * A running-total threshold rather than a per-request size: updateLoadedCount stops paging
     * once loadedCount reaches it; resetState sets it to 0.
     */
    protected int pageSize;
    /**
     * Holds the page to request next; it only advances in appendReplenishBooks, after a page's
     * books reach the adapter.
     */
    protected int currentPage = 1;
    protected boolean hasMore = true;
    protected int totalCount;
    protected int loadedCount = 0;
    /**
     * Set while a page request is in flight so scroll events cannot start a second one; every
     * response path clears it.
     */
    protected boolean loadingMore;

    /**
     * Shared by the no-network view and the load-more row; it passes the click to the subclass
     * through onViewClick, then reports it to the click-tracking helper.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onViewClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Fetches the next page of books when the list scrolls to its end, appends them and, once no
     * pages remain, shows the supplementary footer.
     */
    protected ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            if (!hasMore) {
                return;
            }
            // Check-and-set in one step, so a second scroll event while a request is pending
            // returns early.
            if (!loadingMore) {
                loadingMore = true;
            } else {
                return;
            }
            // Sends both the field bookListId and the subclass's getBookListId, along with the
            // current page number.
            detailLoader.requestPage(bookListId, currentPage, getBookListId(), new OnHttpsEventListener() {

                @Override
                public void onHttpEvent(int eventId, Object obj) {
                    switch (eventId) {
                        // Treated as a failure: the list shows its error state and the flag is
                        // cleared so a later scroll can retry.
                        case 0:
                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  bookListView.showError();
                                                  loadingMore = false;
                                              }
                                          }
                            );
                            break;
                        // Carries the response body as a String; a null body only clears the
                        // in-flight flag.
                        case 5:
                            if (obj == null) {
                                resetLoading();
                            } else {
                                final String result = (String) obj;
                                try {
                                    JSONObject rootObject = new JSONObject(result);
                                    JSONArray array = new JSONArray();
                                    // Only a "msg" equal to OK (any case) is accepted; any other
                                    // value makes the array null, which clears the flag without
                                    // showing an error.
                                    if ("OK".equalsIgnoreCase(rootObject.getString("msg"))) {
                                        array = rootObject.getJSONArray("body");
                                    } else {
                                        array = null;
                                    }
                                    if (array == null) {
                                        resetLoading();
                                    } else if (array.length() == 0) {
                                        runOnUiThread(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              hasMore = false;
                                                              showReplenish();
                                                              loadingMore = false;
                                                          }
                                                      }
                                        );
                                    } else {
                                        // A non-empty page is parsed and appended; the count is
                                        // then added to loadedCount, which may end paging. If
                                        // parsing yields no books, only the flag is cleared and
                                        // currentPage stays put.
                                        final ArrayList<AbsBeanDetail> books = DetailBookParser.parseBooks(
                                                array);
                                        if (null != books && books.size() > 0) {
                                            appendReplenishBooks(books);
                                            runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  updateLoadedCount(books.size());
                                                                  loadingMore = false;
                                                              }
                                                          }
                                            );
                                        } else {
                                            resetLoading();
                                        }
                                    }
                                } catch (Exception e) {
                                    resetLoading();
                                }
                            }
                            break;
                    }
                }
            });
        }

    };

    /**
     * Clears the in-flight flag through runOnUiThread, as the other paths in the load-more
     * callback do.
     */
    private void resetLoading() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              loadingMore = false;
                          }
                      }
        );
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the exit uses the right-slide animation.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the comment page carries the updated comment count
        if (requestCode == 4355 && data != null) {
            if (detailBean != null) {
                // If the extra is absent, the current count is kept as the default.
                detailBean.mCommentNum = data.getIntExtra("commentCount", detailBean.mCommentNum);
                // Only the edit subclass has a comment-count view to refresh here.
                if (this instanceof ActivityDetailEdit && commentCountTv != null) {
                    commentCountTv.setText(detailBean.mCommentNum + "");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the first request are set up as soon as the activity is created.
        setupViews();
    }

    protected void setNoNetClickListener() {
        noNetView.setOnClickListener(clickListener);
    }

    /**
     * Needs detailBean to be non-null. Example: a total of 300 shows the toast and returns true;
     * 299 returns false.
     */
    protected boolean isBookListFull() {
        if (detailBean.mDetailBookList != null && detailBean.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }

    /**
     * The guards run in order: throttle rapid taps, require loaded detail data, then enforce the
     * size cap; any failing guard returns without opening the screen.
     */
    protected void startAddBook(int source, int requestCode) {
        if (ShareHelper.isFastClick()) {
            return;
        }
        if (null == detailBean) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        if (isBookListFull()) {
            return;
        }

        int bid = 0;
        Intent intent = new Intent(this, ActivityBookListAddBook.class);
        try {
            bid = Integer.parseInt(bookListId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Carries the numeric id, the caller's source, the list name and its current book count,
        // so the add-book screen can apply its own limit.
        intent.putExtra("BOOK_LIST_ID", bid);
        intent.putExtra("FROM_SOURCE", source);
        intent.putExtra("BOOK_LIST_NAME", detailBean.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", detailBean.mBeanUpdate.getTotalBookCount());
        // Started for a result with the caller's request code, so the subclass's onActivityResult
        // can tell which launch returned.
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(),
                 R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Despite its name, it appends a parsed page to the main book adapter. It is posted to the
     * handler, and currentPage is incremented only after the books are added. If the adapter is
     * null, the page is dropped and the page number does not advance.
     */
    protected void appendReplenishBooks(final ArrayList books) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bookListAdapter == null) {
                    return;
                }
                bookListAdapter.addAll(books);
                bookListAdapter.notifyDataSetChanged();
                currentPage++;
            }
        });
    }

    /**
     * Once hasMore is false, later counts are ignored. Example: with pageSize 20, a first page of
     * 10 gives loadedCount 10, so paging goes on; a second page of 10 gives 20, which is not below
     * 20, so paging stops and the footer is shown.
     */
    protected void updateLoadedCount(int count) {
        if (!hasMore) {
            return;
        }
        loadedCount = loadedCount + count;
        if (loadedCount < pageSize) {
            hasMore = true;
        } else {
            hasMore = false;
            showReplenish();
        }
    }

    /**
     * The supplementary part is inflated without a parent; showReplenish later attaches it as a
     * list footer. The edit subclass drops the title padding and shows the divider line.
     */
    protected void initViews() {
        bookListView = (ViewLoadMore) findViewById(R.id.listView_lv);
        replenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        replenishCountTv = (TextView) replenishView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        replenishTitleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        divideLine = replenishView.findViewById(R.id.divide_line);
        replenishEmptyView = (ViewCenterDrawableTV)replenishView.findViewById(R.id.replenish_default_tv);
        replenishTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = findViewById(R.id.booklist_channel_no_net);
        if (this instanceof ActivityDetailEdit) {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            divideLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to page 1 with cleared counters and the flag off, then reruns the full setup, which
     * inflates the footer again and sends a new request.
     */
    protected void resetState() {
        currentPage = 1;
        hasMore = true;
        loadedCount = 0;
        pageSize = 0;
        loadingMore = false;
        setupViews();
    }

    /**
     * loadData runs first. initViews must come before setNoNetClickListener and checkNetAndLoad,
     * because both use noNetView, which initViews looks up.
     */
    protected final void setupViews() {
        loadData();
        initViews();
        setNoNetClickListener();
        checkNetAndLoad();
    }

    protected void shareBookList() {
        // The share event is logged before the fast-click check, so throttled taps are still
        // recorded.
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("id",bookListId);
        params.put("pos","bklist");
        BEvent.event("share",params);
        if (ShareHelper.isFastClick()) {
            return;
        }
        // A list whose status is "check" (any case) cannot be shared yet, and neither can a list
        // that is not public.
        if ((null != detailBean) && "check".equalsIgnoreCase(detailBean.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }
        if (null != detailBean && (!"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic))) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }
        if (null != detailBean && (null != detailBean.mDetailBookList) && detailBean.mDetailBookList.size() > 0) {
            // The first book supplies the share image, so a list needs at least one non-null first
            // entry to be shared.
            BeanDetailBook book = (BeanDetailBook) detailBean.mDetailBookList.get(0);
            if (null != book) {
                // The list id is appended twice, once right after the share base URL and once as
                // the id parameter, then act=share is added; appendURLParam processes the whole
                // URL before it goes into the share object.
                String shareString = URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId + "&id=" + detailBean.mBeanUpdate.mId
                        + "&act=share";
                JSONObject objectShare = ShareHelper.buildShareObject(APP.getString(R.string.my_booklist_my) + ":"
                        + detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mDescription, URL.appendURLParam(shareString), book.mBookCoverUrl);
                Share.getInstance().shareWeb(this, objectShare, new ShareListener());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }

        } else if (null == detailBean) {
            APP.showToast(R.string.tip_net_error);
        } else if (null == detailBean.mDetailBookList
                || detailBean.mDetailBookList.size() == 0) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    /**
     * Creates a 45dp-high, full-width row whose text embeds totalCount. It is added to
     * parentLayout, uses the shared click listener and is returned so the caller can keep a
     * reference to it.
     */
    protected RelativeLayout addLoadMoreItem(ViewGroup parentLayout, int totalCount) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(
                 getApplicationContext()).inflate(
                 R.layout.booklist_detail_item_load_more, null);
        TextView loadMoreTv = (TextView) relativeLayout.findViewById(R.id.click_load_more_tv);
        loadMoreTv.setText(IMenu.file2ShelfHTML(
                 APP.getString(R.string.booklist_detail_load_more),
                 totalCount));
        parentLayout.addView(relativeLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(
                 APP.getAppContext(), 45)));
        relativeLayout.setOnClickListener(clickListener);
        return relativeLayout;
    }

    /**
     * Shows the supplementary books as the list footer when there are any; otherwise, only in the
     * edit subclass, the footer shows its empty hint.
     */
    protected void showReplenish() {
        if (detailBean == null) {
            return;
        }
        if (detailBean != null && detailBean.mReplenishBookList != null && detailBean.mReplenishBookList.size() > 0) {
            replenishAdapter = new ReplenishAdapter(AbsActivityDetail.this, detailBean.mReplenishBookList, bookListId,
                    detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
            replenishListView.setAdapter(replenishAdapter);
            replenishAdapter.notifyDataSetChanged();
            int totalNum = detailBean.mBeanUpdate.mTotalRepNum;
            // The adapter is given the list's supplementary books; a load-more row is added only
            // when the reported total is above 3. Example: a total of 5 adds a row showing 5,
            // while 3 adds none.
            if (totalNum > 3) {
                loadMoreLayout = addLoadMoreItem(replenishListView, totalNum);
            }
            // Existing footers are removed before the supplementary part is added, so repeated
            // calls leave one footer rather than stacking copies.
            bookListView.removeFooterViews();
            replenishEmptyView.setVisibility(View.GONE);
            bookListView.addFooterView(replenishView);
            bookListView.setLoadMoreEnabled(true);
        } else if (this instanceof ActivityDetailEdit) {
            bookListView.removeFooterViews();
            replenishEmptyView.setVisibility(View.VISIBLE);
            bookListView.addFooterView(replenishView);
        }
    }

    protected void checkNetAndLoad() {
        // A network type of -1 takes the offline path: the no-network view is shown and
        // onLoadFinished runs without a request. Any other value calls requestData.
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onLoadFinished();
        } else {
            requestData();
        }
    }

    /**
     * Called first in setupViews, before any view lookup.
     */
    protected abstract void loadData();

    /**
     * Called by checkNetAndLoad only when a network is present.
     */
    protected abstract void requestData();

    /**
     * Receives every click routed through clickListener.
     */
    protected abstract void onViewClick(View view);

    /**
     * No-op hook; checkNetAndLoad calls it on the offline path so subclasses can end any loading
     * state.
     */
    protected void onLoadFinished(){}

    /**
     * The second id passed with each page request.
     */
    protected abstract String getBookListId();

    /**
     * JSON field names for book-list detail data; TOTAL and TOTAL_NUM both map to "total".
     */
    class BookListKeys {
        static final String ID = "id";
        static final String TOTAL = "total";
        static final String USER_NAME = "user_name";
        static final String USER_NICK = "user_nick";
        static final String NAME = "name";
        static final String DESCRIPTION = "description";
        static final String COUNT = "count";
        static final String AVATAR = "avatar";
        static final String ADDITION_BOOKS = "addition_books";
        static final String BOOKS = "books";
        static final String CAN_ADD = "can_add";
        static final String LIKABLE = "likable";
        static final String FAVORITE_ABLE = "favorite_able";
        static final String IS_PUBLIC = "is_public";
        static final String COMMENT_NUM = "comment_num";
        static final String TOTAL_NUM = "total";
        static final String FAV_NUM = "fav_num";
        static final String LIKE = "like";
        static final String USER_LEVEL = "user_level";
        static final String UPDATE_TIME = "update_time";
        static final String TYPE = "type";
        static final String TAGS = "tags";
        static final String STATUS = "status";
        static final String CREATE_TIME = "create_time";
    }

    /**
     * JSON field names for comment entries.
     */
    class CommentKeys {
        static final String NAME = "name";
        static final String CMNT_ID = "cmnt_id";
        static final String NICK_NAME = "nick_name";
        static final String AUTHOR = "author";
        static final String BOOK_ID = "book_id";
        static final String LIKE_NUM = "like_num";

    }

    /**
     * JSON field names for single book entries.
     */
    class BookKeys {
        static final String ID = "id";
        static final String NAME = "name";
        static final String AUTHOR = "author";
        static final String COVER = "cover";
        static final String LIKABLE = "likable";
        static final String READABLE = "readable";
        static final String IS_ISBN = "is_isbn";
        static final String IS_REMOVED = "is_removed";
        static final String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
        static final String COPYRIGHT = "copyright";
        static final String DESCRIPTION = "description";
        static final String FEE_UNIT = "fee_unit";
        static final String LIKE = "like";
        static final String BOOK_TYPE = "book_type";

    }
}
