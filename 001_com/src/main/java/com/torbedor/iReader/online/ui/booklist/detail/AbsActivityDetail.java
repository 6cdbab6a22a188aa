/*
 * Base screen for a book-list detail page that loads the list's data, shows a section of extra
 * ("replenish") books under the main list, and pages more of them in on scroll. onCreate runs
 * setUp, which calls initData, inflates the replenish section, wires the no-network view and then
 * either shows that view or calls the subclass's fetchData. Paging state (pageIndex, loadedCount,
 * totalCount, hasMore, loading) is shared between loadMoreListener, updateLoadedCount and
 * appendReplenishBooks, and resetState zeroes it before running setUp again. Subclasses also reuse
 * the add-book launcher, the share flow and the comment-count result handling.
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

import com.dj.chamei.R;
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

/**
 * Subclasses supply the list id, the data fetch, initData and click handling; detailBean must be
 * set by them before the add, share and replenish paths can do anything.
 */
public abstract class AbsActivityDetail extends ActivityBase {

    protected static final String canShareKey = "canShare";

    /**
     * Upper bound on books in one list; isBookCountFull blocks opening the add-book screen once
     * the list's total count reaches it.
     */
    public static final int MAX_BOOK_COUNT = 300;

    protected BeanDetail detailBean;

    protected TextView titleTextView;
    protected TextView subtitleTextView;
    protected TextView authorTextView;
    protected TextView timeTextView;
    protected TextView countTextView;
    protected TextView likeTextView;

    protected TextView levelTextView;
    protected TextView nickTextView;

    protected TextView commentNumTextView;
    protected TextView descTextView;

    protected TextView rightContentTextView;

    protected BookListAdapterBase replenishAdapter;

    /**
     * Set while a page request is in flight so that repeated load-more callbacks do not start a
     * second request; every exit path of the response handler clears it.
     */
    protected boolean loading;

    private TextView replenishCountTextView;

    /**
     * Number of items the paging expects in total; updateLoadedCount compares the running
     * loadedCount against it to decide when paging is finished.
     */
    protected int totalCount;

    private LinearLayout replenishTitleLayout;

    protected int loadedCount = 0;

    protected TextView leftTitleTextView;

    protected TextView hotTextView;

    protected View replenishView;
    private View dividerView;
    protected ViewCenterDrawableTV emptyView;

    protected ViewCenterDrawableTV emptyTipView;

    protected ViewLoadMore loadMoreView;

    /**
     * Two public mode constants; nothing in this class reads them.
     */
    public static final int MODE_FIRST = 1;

    public static final int MODE_SECOND = 2;
    protected ReplenishBookAdapter replenishBookAdapter;

    protected ListLayoutView replenishBookList;

    protected BookListRequester bookListRequester;

    protected String bookListId;

    /**
     * Page number sent with the next load-more request; it starts at 1 and goes up by one only
     * after a page has been appended to replenishAdapter.
     */
    protected int pageIndex = 1;

    /**
     * Cleared when the server returns an empty page or when loadedCount reaches totalCount; after
     * that onLoadMore returns without sending a request.
     */
    protected boolean hasMore = true;

    protected View noNetView;

    protected RelativeLayout headerLayout;
    protected TextView replenishTitleTextView;

    protected int pageBookCount;

    protected View shareBarView;

    /**
     * Routes taps on the no-network view through the shared clickListener, so the subclass's
     * onViewClick decides what a retry does.
     */
    protected void bindNoNetClickListener(){
        noNetView.setOnClickListener(clickListener);
    }

    abstract protected String getBookListId();

    /**
     * Puts paging back to page 1 with nothing loaded, and detaches the replenish footer so that
     * the next showReplenishBooks does not add it a second time. It then runs the full setUp
     * sequence again.
     */
    protected void resetState() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalCount = 0;
        loading = false;
        if (loadMoreView != null && replenishView != null) {
            loadMoreView.removeFooterView(replenishView);
        }
        setUp();
    }

    /**
     * A net type of -1 is treated as offline: the no-network view is shown and onLoadEnd lets the
     * subclass stop any loading indicator. Otherwise the subclass fetch starts.
     */
    protected void checkNetwork() {
        int netType = DeviceInfor.getNetType(APP.getAppContext());
        if (netType == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onLoadEnd();
        } else {
            fetchData();
        }
    }

    abstract protected void fetchData();

    /**
     * Empty hook; subclasses override it to react when loading stops because there is no network.
     */
    protected void onLoadEnd(){

    }

    abstract protected void initData();

    /**
     * Every click wired in this class goes through this listener, which hands the view to
     * onViewClick and then records the click for analytics.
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
     * Inflates a 45dp-high "load more" row whose text is built by IMenu.file2ShelfHTML from a
     * string resource and the given count, for example 12 replenish books. The row is added at the
     * bottom of parent, and its taps go to onViewClick through clickListener.
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup parent, int count) {
        RelativeLayout retView = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.booklist_detail_item_load_more, null);
        TextView loadMoreTextView = (TextView) retView.findViewById(R.id.click_load_more_tv);
        loadMoreTextView.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more),
                count));
        parent.addView(retView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(
                        APP.getAppContext(), 45)));
        retView.setOnClickListener(clickListener);
        return retView;
    }

    abstract protected void onViewClick(View v);

    /**
     * Returns true and shows a toast only when the list of detail books exists and the list's
     * total count is 300 or more. With a total of 299 the add screen can still be opened.
     */
    protected boolean isBookCountFull() {
        if (detailBean.mDetailBookList != null
                && detailBean.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }

        return false;
    }

    /**
     * Appends the page through the activity handler, and pageIndex is advanced in the same
     * runnable. If replenishAdapter is null, nothing is appended and the same page is requested
     * again next time.
     */
    protected void appendReplenishBooks(final ArrayList<AbsBeanDetail> books) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (replenishAdapter != null) {
                    replenishAdapter.appendBooks(books);
                    replenishAdapter.notifyDataSetChanged();
                    ++pageIndex;
                }
            }
        });
    }

    /**
     * Clears the in-flight flag on the UI thread, which is where the other paging flags are also
     * changed.
     */
    private void resetLoadingFlag() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loading = false;
            }
        });
    }

    /**
     * Adds a page's size to loadedCount and ends paging once the total is reached. For example,
     * with totalCount 45 and 40 loaded, a page of 5 gives 45, which is not below 45, so hasMore
     * becomes false and the replenish section is shown. Calls made after paging has ended are
     * ignored.
     */
    protected void updateLoadedCount(int count) {
        if (!hasMore) {
            return;
        }
        loadedCount = loadedCount + count;

        if (loadedCount < totalCount) {
            hasMore = true;
        } else {
            hasMore = false;
            showReplenishBooks();
        }
    }

    /**
     * Scroll-driven pager: it asks bookListRequester for page pageIndex, then appends the parsed
     * books and advances the counts. Callback type 0 is handled as a failure and type 5 as a
     * response body; other types leave loading set.
     */
    protected ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!hasMore) {
                return;
            }

            if (loading) {
                return;
            }

            loading = true;

            bookListRequester.requestBookList(bookListId, pageIndex, getBookListId(),
                    new OnHttpsEventListener() {

                        @Override
                        public void onHttpEvent(int type, Object obj) {
                            switch (type) {
                                // request failed
                                case 0:
                                    // On failure the footer shows its failed state, and loading is
                                    // cleared so that the next scroll can retry the same page.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadMoreView.showLoadFailed();
                                            loading = false;
                                        }
                                    });
                                    break;
                                // response received
                                case 5:
                                    // A missing body or a msg other than "OK" (compared without
                                    // case) drops the page without changing hasMore, so a later
                                    // scroll asks for the same page again.
                                    if (obj == null) {
                                        resetLoadingFlag();
                                        break;
                                    }

                                    String json = (String) obj;

                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        JSONArray bookArray = new JSONArray();

                                        String msg = jsonObject.getString("msg");
                                        if (!"OK".equalsIgnoreCase(msg)) {
                                            resetLoadingFlag();
                                            break;
                                        }

                                        bookArray = jsonObject.getJSONArray("body");

                                        if (bookArray == null) {
                                            resetLoadingFlag();
                                            return;
                                        }

                                        // An empty page is the end of the list: paging stops and
                                        // the replenish section is shown below the loaded books.
                                        if (bookArray.length() == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hasMore = false;
                                                    showReplenishBooks();
                                                    loading = false;
                                                }
                                            }
                                            );

                                            return;
                                        }

                                        final ArrayList<AbsBeanDetail> books = BookListParser
                                                .parseBooks(bookArray);

                                        if (books == null || books.size() <= 0) {
                                            resetLoadingFlag();
                                            return;
                                        }

                                        // The append runs through the handler while the count
                                        // update runs through runOnUiThread; pageIndex is advanced
                                        // only by the append, and hasMore only by the count
                                        // update.
                                        appendReplenishBooks(books);

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                updateLoadedCount(books.size());
                                                loading = false;
                                            }
                                        });

                                    } catch (Exception e) {
                                        // Any parse or cast error, including a missing "msg" or
                                        // "body" key, only clears the loading flag, so the page
                                        // can be requested again.
                                        resetLoadingFlag();
                                        return;
                                    }
                            }
                        }
                    });
        }
    };

    /**
     * Opens the add-book screen for this list, with the result coming back under requestCode. It
     * stops on a fast repeated tap, on missing detail data (network-error toast) or when the list
     * is full.
     */
    protected void openAddBook(int fromType,int requestCode) {
        if (ShareHelper.isFastClick()) {
            return;
        }

        if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        if (isBookCountFull()) {
            return;
        }

        Intent intent = new Intent(this,
                ActivityBookListAddBook.class);
        // If bookListId is not a number, the screen is still opened, with id 0.
        int id = 0;
        try {
            id = Integer.parseInt(bookListId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("BOOK_LIST_ID",
                id);
        intent.putExtra("FROM_SOURCE", fromType);
        intent.putExtra("BOOK_LIST_NAME",
                detailBean.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT",
                detailBean.mBeanUpdate.getTotalBookCount());

        // The push-left transition here is matched by the push-right transition in finish.
        startActivityForResult(intent, requestCode);

        Util.overridePendingTransition(APP.getCurrActivity(),
                R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Builds the replenish section below the main list. With no replenish books, only the edit
     * screen shows the section, holding the empty-state text; other screens show nothing.
     * Otherwise the adapter is created with the list's name and add permission, and the section is
     * attached as a footer.
     */
    protected void showReplenishBooks() {
        if (detailBean == null) {
            return;
        }
        if (detailBean.mReplenishBookList == null
                || detailBean.mReplenishBookList.size() <= 0) {
            if(this instanceof ActivityDetailEdit) {
                loadMoreView.hideLoading();
                emptyView.setVisibility(View.VISIBLE);
                loadMoreView.addFooterView(replenishView);

            }
            return;
        }

        replenishBookAdapter = new ReplenishBookAdapter(this,
                detailBean.mReplenishBookList, bookListId,
                detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);

        replenishBookList.setAdapter(replenishBookAdapter);
        replenishBookAdapter.notifyDataSetChanged();
        int count = detailBean.mBeanUpdate.mTotalRepNum;

        // The extra "load more" row appears only when the server reports more than 3 replenish
        // books; for example, a total of 7 adds a row built with the count 7.
        if (count > 3) {
            headerLayout = addLoadMoreFooter(replenishBookList, count);
        }
        loadMoreView.hideLoading();
        emptyView.setVisibility(View.GONE);
        // Adds replenishView as a footer of the main list; resetState removes it again before a
        // reload.
        loadMoreView.addFooterView(replenishView);
        loadMoreView.setLoadMoreEnabled(true);

    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Shares the list as a web link, using the first detail book's cover as the image. The share
     * event is logged before the fast-click check, so it is recorded even when the tap goes on to
     * be rejected.
     */
    protected void shareBookList() {

        // 统计
        ArrayMap<String, String> params = new ArrayMap();
        params.put("id", bookListId);
        params.put("pos", "bklist");
        BEvent.event("share", params);

        if (ShareHelper.isFastClick()) {
            return;
        }

        // A list whose status is "check" cannot be shared yet, and a list whose public flag is not
        // "public" is refused; both checks are skipped when detailBean is null.
        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }

        if (detailBean != null && !"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }

        // With no detail data the user sees a network-error toast; with an empty book list, a
        // can't-share toast.
        if (detailBean == null || detailBean.mDetailBookList == null
                || detailBean.mDetailBookList.size() <= 0) {
            if (detailBean == null) {
                APP.showToast(R.string.tip_net_error);
            } else if (detailBean.mDetailBookList == null ||
                    detailBean.mDetailBookList.size() == 0) {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }

            return;
        }

        BeanDetailBook detailBook = (BeanDetailBook) detailBean.mDetailBookList.get(0);

        if (detailBook == null) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            return;
        }

        // The link is made of the share base URL with the list id, then the id again as an "id"
        // parameter and "act=share"; URL.appendURLParam then adds the common parameters.
        String shareUrl = URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId
                + "&id=" + detailBean.mBeanUpdate.mId + "&act=share";

        JSONObject content = ShareHelper.buildShareObject(APP.getString(R.string.my_booklist_my)
                        + ":" + detailBean.mBeanUpdate.mName,
                detailBean.mBeanUpdate.mDescription,
                URL.appendURLParam(shareUrl),
                detailBook.mBookCoverUrl);
        Share.getInstance().shareWeb(this, content, new ShareListener());
    }

    /**
     * replenishView is inflated without a parent, and its child views are looked up inside it; it
     * is attached only later, as a footer, by showReplenishBooks. noNetView, in contrast, comes
     * from the activity's own layout.
     */
    protected void initReplenishViews() {
        loadMoreView = (ViewLoadMore) findViewById(R.id.listView_lv);
        replenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        rightContentTextView = replenishView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = replenishView.findViewById(R.id.replenish_title_ll);
        replenishBookList = replenishView.findViewById(R.id.booklist_replenish_book_lv);
        leftTitleTextView = replenishView.findViewById(R.id.common_left_title_tv);
        hotTextView = replenishView.findViewById(R.id.hot_tv);
        dividerView = replenishView.findViewById(R.id.divide_line);
        emptyView = replenishView.findViewById(R.id.replenish_default_tv);
        leftTitleTextView.setText(APP.getString(R.string.booklist_detail_repenish));

        noNetView = findViewById(R.id.booklist_channel_no_net);

        // On the edit screen the replenish title loses its padding and the divider line is shown.
        if(this instanceof ActivityDetailEdit) {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            dividerView.setVisibility(View.VISIBLE);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4355 brings back the comment count. If "commentCount" is missing, the
        // current count is kept, and only the edit screen updates its visible counter.
        if (requestCode == 4355 && data != null) {
            if (detailBean != null) {
                detailBean.mCommentNum = data.getIntExtra("commentCount", detailBean.mCommentNum);
                if (this instanceof ActivityDetailEdit) {
                    if (commentNumTextView != null) {
                        commentNumTextView.setText(detailBean.mCommentNum+"");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp();
    }

    /**
     * Final so that the setup order is the same on every screen: data first, then views, then the
     * no-network click, then the network check that may start fetchData. Both onCreate and
     * resetState run it.
     */
    protected final void setUp() {
        initData();
        initReplenishViews();
        bindNoNetClickListener();
        checkNetwork();
    }

    /**
     * Key names for fields of a single book object in the server JSON.
     */
    class BookJsonKeys {
        static final String canAddBookshelf = "can_add_bookshelf";
        static final String id = "id";
        static final String name = "name";
        static final String cover = "cover";
        static final String description = "description";
        static final String likable = "likable";
        static final String isIsbn = "is_isbn";
        static final String author = "author";
        static final String copyright = "copyright";
        static final String like = "like";
        static final String isRemoved = "is_removed";
        static final String readable = "readable";
        static final String bookType = "book_type";
        static final String feeUnit = "fee_unit";
    }

    /**
     * Key names for fields of a comment object in the server JSON.
     */
    class CommentJsonKeys {
        static final String cmntId = "cmnt_id";
        static final String bookId = "book_id";
        static final String likeNum = "like_num";
        static final String nickName = "nick_name";
        static final String author = "author";
        static final String name = "name";
    }

    /**
     * Key names for fields of the book-list object in the server JSON; total and totalItems both
     * map to "total".
     */
    class BookListJsonKeys {
        static final String id = "id";
        static final String name = "name";
        static final String description = "description";
        static final String total = "total";
        static final String like = "like";
        static final String tags = "tags";
        static final String status = "status";
        static final String userNick = "user_nick";
        static final String type = "type";
        static final String isPublic = "is_public";
        static final String favoriteAble = "favorite_able";
        static final String likable = "likable";
        static final String userLevel = "user_level";
        static final String favNum = "fav_num";
        static final String commentNum = "comment_num";
        static final String books = "books";
        static final String count = "count";
        static final String avatar = "avatar";
        static final String additionBooks = "addition_books";
        static final String totalItems = "total";
        static final String createTime = "create_time";
        static final String updateTime = "update_time";
        static final String userName = "user_name";
        static final String canAdd = "can_add";
    }
}
