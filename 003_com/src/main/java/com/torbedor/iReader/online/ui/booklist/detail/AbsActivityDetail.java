/*
 * Runs a book-list detail screen: it loads a paged list of books, appends further pages as the
 * user scrolls, and, once paging ends, attaches an "everyone is reading" footer list below the
 * books. It also gates sharing and adding books on the loaded detail. Subclasses supply the id,
 * paging setup, first load and click handling. onCreate calls initPage, which runs initPaging,
 * initViews, bindNoNetListener, then either shows the no-network view or calls loadData. Later
 * pages flow through loadMoreListener, addReplenishBooks and updateHasMore, which share the
 * pageIndex, loadedCount, hasMore and loading fields to keep only one request in flight.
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

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback;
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
    public static final int LOAD_MODE_REFRESH = 1;
    public static final int LOAD_MODE_ADD = 2;
    /**
     * checkBookCountLimit compares with >=, so a list already holding 300 books blocks the
     * add-book screen, while 299 still allows it.
     */
    public static final int MAX_BOOK_COUNT = 300; // 书单最多可以加入的书本数目
    protected RelativeLayout loadMoreLayout;   // 加载更多布局
    protected static final String canShareKey = "canShare";
    protected ReplenishAdapter replenishAdapter; // 大家都在看适配器
    protected BeanDetail bookListDetail;
    /**
     * updateHasMore stops paging once loadedCount reaches this value; at 0, the first non-empty
     * page already ends paging.
     */
    protected int pageThreshold; // 分页阈值
    protected ViewLoadMore loadMoreView;
    protected BookAdapter bookAdapter;
    /**
     * Set true when a load-more request starts and cleared on the UI thread for each handled
     * outcome, so onLoadMore ignores triggers while a request is pending.
     */
    protected boolean loading;
    protected com.torbedor.iReader.online.ui.booklist.detail.BookListLoader bookListLoader;
    /**
     * Running total of books appended through updateHasMore since the last resetState.
     */
    protected int loadedCount = 0;
    protected boolean hasMore = true;
    /**
     * Page number sent with each load-more request; starts at 1 and is advanced in
     * addReplenishBooks after a page is appended.
     */
    protected int pageIndex = 1;
    /**
     * Kept as a string; goAddBook parses it to an int and sends 0 when parsing fails.
     */
    protected String bookListId;

    protected View headerView;

    protected TextView titleTv;
    protected TextView subtitleTv;
    protected TextView bookListTitleTv;
    protected TextView summaryTv;
    protected TextView authorTv;
    protected TextView ratingTv;
    // 评论数
    protected TextView tagTv;
    protected TextView countTv;
    protected TextView timeTv;
    protected TextView statusTv;
    // 大家都在看
    protected View replenishView;
    protected int addedCount;
    // 右边标题
    protected TextView rightContentTv;
    // 左边标题
    protected TextView leftTitleTv;
    protected TextView hotTv;
    // 大家都在看 书籍list
    protected ListLayoutView replenishListView;
    // 大家都在看 title
    private LinearLayout replenishTitleLayout;
    // 大家都在看 title 底部 分割线
    private View dividerView;
    // 大家都在看 empty
    protected ViewCenterDrawableTV emptyReplenishTv;
    private TextView tipTv;

    protected TextView shareTv;
    protected ViewCenterDrawableTV emptyStateView;
    protected View noNetView; // 无网络监听事件对象

    /**
     * Pairs the finish with a right-slide exit animation, the reverse of the left-slide used when
     * goAddBook opens the add-book screen.
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Returns paging fields to their starting values and detaches the replenish footer attached by
     * bindReplenishList, then runs the whole initPage sequence again, which re-finds views and
     * reloads data.
     */
    protected void resetState() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        pageThreshold = 0;
        loading = false;
        // Both views are assigned in initViews, so they can still be null if this runs before the
        // first initPage.
        if (loadMoreView != null && replenishView != null) {
            loadMoreView.removeFooterView(replenishView);
        }
        // 初始化 page相关数据
        initPage();
    }

    /**
     * Needs noNetView from initViews; initPage calls initViews first for that reason.
     */
    protected void bindNoNetListener() {
        noNetView.setOnClickListener(childClickListener);
    }


    /**
     * 追加书籍到书单列表
     *
     * @param books 书籍列表
     */
    protected void addReplenishBooks(final ArrayList books) {
        // Appending and the page increment are posted to the activity handler because this is
        // called from the HTTP callback. If bookAdapter is null nothing is appended and pageIndex
        // stays put, so the next load requests the same page.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bookAdapter != null) {
                    bookAdapter.addBooks(books);
                    bookAdapter.notifyDataSetChanged();
                    pageIndex++; // page递增
                }
            }
        });
    }

    /**
     * "添加书籍"
     */
    protected void goAddBook(int fromSource, int requestCode) {
        // Repeated taps in quick succession are dropped before any checks run.
        if (ShareHelper.isFastClick())
            return;
        // A null detail means the detail response has not been loaded, so a network-error toast is
        // shown instead.
        if (bookListDetail == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (checkBookCountLimit())
            return;

        Intent addIntent = new Intent(this, ActivityBookListAddBook.class);
        int id = 0;
        // Integer.parseInt throws on null or non-numeric ids; the catch leaves id at 0 and the
        // screen still opens.
        try {
            id = Integer.parseInt(bookListId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        addIntent.putExtra("BOOK_LIST_ID", id);
        addIntent.putExtra("FROM_SOURCE", fromSource);
        addIntent.putExtra("BOOK_LIST_NAME",
                bookListDetail.mBeanUpdate.mName);
        addIntent.putExtra("BOOK_LIST_BOOK_COUNT",
                bookListDetail.mBeanUpdate.getTotalBookCount());
        // The caller's requestCode comes back in onActivityResult, letting subclasses tell apart
        // the places the screen was opened from.
        startActivityForResult(addIntent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * 检查本书单中不得超过300本书
     */
    protected boolean checkBookCountLimit() {
        boolean bookCountLimited = false;
        if (bookListDetail.mDetailBookList != null
                && bookListDetail.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            bookCountLimited = true;
        }
        return bookCountLimited;
    }

    /**
     * 自定义书单分享, 组装分享 json
     * <p>
     * 以第一本书的封面作为分享图片
     * <p>
     * 呼起分享面板
     */

    protected void shareBookList() {
        // The analytics event fires before the fast-click and status checks, so every tap is
        // recorded even when sharing is then refused.
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("id", bookListId);
        param.put("pos", "bklist");
        BEvent.event("share", param);

        if (ShareHelper.isFastClick())
            return;
        // 审核中的书单禁止分享
        if (bookListDetail != null
                && "check".equalsIgnoreCase(bookListDetail.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }
        // 未公开的书单不支持分享
        if (bookListDetail != null
                && !"public".equalsIgnoreCase(bookListDetail.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);
            return;
        }
        if ((bookListDetail != null && bookListDetail.mDetailBookList != null && bookListDetail.mDetailBookList
                .size() > 0)) {
            // The first book's cover becomes the share image; a null first entry leads to the
            // cannot-share toast instead.
            BeanDetailBook book = (BeanDetailBook) bookListDetail.mDetailBookList.get(0);
            if (book != null) {
                // The list id is appended directly to the base share URL and again as the id
                // parameter, plus act=share, before appendURLParam adds its parameters.
                String url = URL.URL_BOOKLIST_SHARE
                        + bookListDetail.mBeanUpdate.mId
                        + "&id=" + bookListDetail.mBeanUpdate.mId + "&act=share";
                // The share title is the localized prefix, a colon, then the list name; the
                // description is the list description.
                JSONObject jsonObject = ShareHelper.buildShareInfo(
                        APP.getString(R.string.my_booklist_my) + ":"
                                + bookListDetail.mBeanUpdate.mName, bookListDetail.mBeanUpdate.mDescription,
                        URL.appendURLParam(url),
                        book.mBookCoverUrl);
                Share.getInstance().shareWeb(this, jsonObject, new ShareCallback());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        } else if (bookListDetail == null) {
            APP.showToast(R.string.tip_net_error);
        } else if (bookListDetail.mDetailBookList == null || bookListDetail.mDetailBookList.size() == 0) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }

    }

    /**
     * 初始化 views
     */
    protected void initViews() {
        // Each call inflates a fresh replenish part and overwrites the footer fields, so views
        // from an earlier initPage are replaced, not reused.
        loadMoreView = (ViewLoadMore) findViewById(R.id.listView_lv);
        replenishView = View.inflate(getApplicationContext(),
                R.layout.booklist_detail_replenish_part, null);
        rightContentTv = (TextView) replenishView
                .findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = replenishView
                .findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishView
                .findViewById(R.id.booklist_replenish_book_lv);
        leftTitleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        dividerView = replenishView.findViewById(R.id.divide_line);
        emptyReplenishTv = (ViewCenterDrawableTV) replenishView
                .findViewById(R.id.replenish_default_tv);
        leftTitleTv.setText(APP
                .getString(R.string.booklist_detail_repenish));
        noNetView = (View) findViewById(R.id.booklist_channel_no_net);
        // 自定义的书单去掉标题内边距并显示分割线
        if (this instanceof ActivityDetailEdit) {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            dividerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 网络异常显示无网；否则加载数据
     */
    protected void loadOrShowNoNet() {
        int netType = DeviceInfor.getNetType(APP.getAppContext());
        // A net type of -1 is handled as no connection: the no-network view is shown and the
        // onLoadEnd hook runs instead of loadData.
        if (netType == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onLoadEnd();
        } else {
            // 加载数据
            loadData();
        }
    }

    /**
     * 绑定"大家都在看"列表到底部
     */
    protected void bindReplenishList() {
        // Does nothing until the detail is loaded. With replenish books, it attaches the footer
        // and marks the list as having no more data; for editable lists with none, it still
        // attaches the footer but shows the empty view and leaves the no-more-data flag alone.
        if (bookListDetail != null) {
            if (bookListDetail.mReplenishBookList != null && bookListDetail.mReplenishBookList
                    .size() > 0) {
                // 绑定“大家都在看” - "书籍"数据
                replenishAdapter = new ReplenishAdapter(
                        this, bookListDetail.mReplenishBookList, bookListId, bookListDetail.mBeanUpdate.mName,
                        bookListDetail.mBeanUpdate.mCanAdd);
                replenishListView.setAdapter(replenishAdapter);
                replenishAdapter.notifyDataSetChanged();

                // Example: a total of 5 adds a footer labelled with 5; a total of 3 or less adds
                // none.
                int mTotal = bookListDetail.mBeanUpdate.mTotalRepNum;

                // 大家都在看 设置查看更多按钮 total > 3
                if (mTotal > 3) {
                    loadMoreLayout = addLoadMoreFooter((ListLayoutView) replenishListView, mTotal);
                }
                // Ends the loading indicator of the main list before the footer is attached
                // beneath it.
                loadMoreView.onLoadComplete();
                emptyReplenishTv.setVisibility(View.GONE);
                loadMoreView.addFooterView(replenishView);
                loadMoreView.setNoMoreData(true);
            } else if (this instanceof ActivityDetailEdit) {
                loadMoreView.onLoadComplete();
                // 自定义书单没有"大家都在看"书籍时也展示空状态
                emptyReplenishTv.setVisibility(View.VISIBLE);
                loadMoreView.addFooterView(replenishView);
            }
        }
    }

    /**
     * 添加"大家都在看"的"查看更多"底部
     *
     * @param listView
     * @param totalCount
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup listView, int totalCount) {
        // Builds a 45 dp high footer row labelled from the load-more string and totalCount, and
        // appends it inside the replenish list. Its clicks go through childClickListener to the
        // subclass's onChildClick. The returned row is kept in loadMoreLayout.
        RelativeLayout loadMore = (RelativeLayout) LayoutInflater.from(
                getApplicationContext()).inflate(R.layout.booklist_detail_item_load_more, null);
        TextView checkMoreTv = (TextView) loadMore.findViewById(R.id.click_load_more_tv);
        final String loadMoreText = IMenu.file2ShelfHTML(
                APP.getString(R.string.booklist_detail_load_more), totalCount);
        checkMoreTv.setText(loadMoreText);
        // The dp height is converted to pixels so the row has the same physical size on every
        // screen density.
        listView.addView(loadMore, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(APP.getAppContext(), 45)));
        loadMore.setOnClickListener(childClickListener);

        return loadMore;
    }

    /**
     * JSON field names for the book-list detail response; totalCountKey and totalKey both name the
     * same "total" field.
     */
    class BookListKeys {
        //id			String	书单id
        final static String idKey = "id";
        //type			String	书单类型
        final static String typeKey = "type";
        //user_nick		String	用户昵称
        final static String userNickKey = "user_nick";
        //user_level	String	用户vip等级
        final static String userLevelKey = "user_level";
        //avatar		String	头像
        final static String avatarKey = "avatar";
        //user_name		String	用户名称　
        final static String userNameKey = "user_name";
        //create_time	String	创建时间
        final static String createTimeKey = "create_time";
        // total  总数(包含添加的书籍)
        final static String totalCountKey = "total";
        final static String totalKey = "total";
        //status		String	作品状态
        final static String statusKey = "status";
        //description	String	描述
        final static String descriptionKey = "description";
        //fav_num		String	喜欢数
        final static String favNumKey = "fav_num";
        //count			String	收录作品数量
        final static String countKey = "count";
        //comment_num	String	回复数
        final static String commentNumKey = "comment_num";
        //name			String	标题
        final static String nameKey = "name";
        //is_public		String	是否公开
        final static String isPublicKey = "is_public";
        //tags			Array	作品标签
        final static String tagsKey = "tags";
        //update_time	String	更新时间
        final static String updateTimeKey = "update_time";
        //books			Array	包含作品
        final static String booksKey = "books";
        //can_add		String	能否收藏
        final static String canAddKey = "can_add";
        final static String likableKey = "likable";
        final static String likeKey = "like";
        //是否收藏
        final static String favoriteAbleKey = "favorite_able";
        //addition_books新添加的书籍
        final static String additionBooksKey = "addition_books";
    }

    /**
     * JSON field names for each book entry in the list.
     */
    class BookKeys {
        //id			String	作品id
        final static String idKey = "id";
        //name			String	书名
        final static String nameKey = "name";
        //author		String	作者信息
        final static String authorNameKey = "author";
        //cover			String	封面
        final static String coverKey = "cover";
        //description	String	介绍
        final static String descriptionKey = "description";
        //readable		String	能否在线阅读
        final static String readableKey = "readable";
        //can_add_bookshelf       String	能否加入书架
        final static String canAddBookshelfKey = "can_add_bookshelf";
        //book_type		String	图书类型
        final static String bookTypeKey = "book_type";
        //feeUnit  单价下载币
        final static String feeUnitKey = "fee_unit";
        // copyright	String	版权
        final static String copyrightKey = "copyright";
        // 是否已下架
        final static String isRemovedKey = "is_removed";
        // 是否有isbn
        final static String isIsbnKey = "is_isbn";
        final static String likableKey = "likable";
        final static String likeKey = "like";

    }

    /**
     * JSON field names used for comment entries.
     */
    class CommentKeys {
        final static String commentIdKey = "cmnt_id";
        final static String bookIdKey = "book_id";
        final static String nickNameKey = "nick_name";
        final static String authorKey = "author";
        final static String likeNumKey = "like_num";
        final static String nameKey = "name";
    }


    /**
     * Shared by the no-network view and the load-more footer; it hands the click to the subclass
     * first, then reports it to the analytics helper.
     */
    protected View.OnClickListener childClickListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {

            onChildClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    // 滑动到底部时加载更多
    protected ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Prevents overlapping requests and requests after the last page.
            if (!hasMore || loading)
                return;
            loading = true;
            bookListLoader.loadMoreBooks(bookListId, pageIndex, getBookListId(),
                    new OnHttpsEventListener() {
                        @Override
                        public void onHttpEvent(int requestCode, Object responseObj) {
                            // Code 0 is handled as a failed request; the failed state and the flag
                            // change run on the UI thread because the callback may not.
                            if (requestCode == 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadMoreView.showLoadFailed();
                                        loading = false;
                                    }
                                });
                            } else if (requestCode == 5) {
                                // A missing body is treated like a failure, so the next scroll
                                // retries the same page.
                                if (responseObj == null) {
                                    onLoadFailed();
                                } else {
                                    String result = (String) responseObj;
                                    try {
                                        JSONObject resJSONObject = new JSONObject(result);
                                        JSONArray resJSONArray = new JSONArray();
                                        // The msg comparison ignores case; a response without msg
                                        // or body throws and is caught below as a failure.
                                        if ("OK".equalsIgnoreCase(resJSONObject
                                                .getString("msg"))) {
                                            resJSONArray = resJSONObject
                                                    .getJSONArray("body");

                                            if (resJSONArray != null) {
                                                // An empty page means the server has no further
                                                // books, so paging stops and the replenish footer is
                                                // bound at once.
                                                if (resJSONArray.length() == 0) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            hasMore = false;
                                                            bindReplenishList();
                                                            loading = false;
                                                        }
                                                    });
                                                } else {
                                                    // 书籍
                                                    final ArrayList<AbsBeanDetail> books = com.torbedor.iReader.online.ui.booklist.detail.BookListParser
                                                            .parseBooks(resJSONArray);
                                                    if (books != null && books.size() > 0) {
                                                        // Appending is posted to the handler while the count
                                                        // update goes to the UI thread. Example: threshold
                                                        // 50, 40 loaded, a page of 20 brings loadedCount to
                                                        // 60, so hasMore turns false and the footer is
                                                        // bound.
                                                        addReplenishBooks(books);
                                                        runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                updateHasMore(books.size());
                                                                loading = false;
                                                            }
                                                        });
                                                    } else {
                                                        onLoadFailed();
                                                    }
                                                }
                                            } else {
                                                onLoadFailed();
                                            }
                                        } else {
                                            onLoadFailed();
                                        }
                                    } catch (Exception e) {
                                        onLoadFailed();
                                    }
                                }
                            }
                        }
                    });
        }
    };

    /**
     * Only releases the loading flag; no failure view is shown and pageIndex is unchanged, so the
     * next trigger requests the same page again.
     */
    private void onLoadFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loading = false;
            }
        });
    }

    /**
     * The result is passed to loadMoreBooks as a third argument, alongside the bookListId field.
     */
    protected abstract String getBookListId();

    /**
     * Runs first in initPage, before any view lookups.
     */
    protected abstract void initPaging();

    /**
     * Called when no network is found, in place of loadData; empty by default.
     */
    protected void onLoadEnd() {
    }

    /**
     * Final so the order stays fixed: initViews must assign noNetView before bindNoNetListener
     * uses it, and loading starts only once the views exist.
     */
    protected final void initPage() {
        initPaging();
        initViews();
        bindNoNetListener();
        loadOrShowNoNet();
    }

    /**
     * 更新是否还有更多书籍数据，没有更多时绑定"大家都在看"
     *
     * @param count
     */
    protected void updateHasMore(int count) {
        // Once paging has ended, later counts are ignored, so this path binds the footer only
        // once.
        if (!hasMore) {
            return;
        }
        loadedCount += count;
        if (loadedCount < pageThreshold) {
            hasMore = true;
        } else {
            hasMore = false;
            // 绑定"大家都在看"list
            bindReplenishList();
        }
    }

    /**
     * Receives clicks from the no-network view and the load-more footer through
     * childClickListener.
     */
    protected abstract void onChildClick(View v);

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4355 && data != null && bookListDetail != null) {
            bookListDetail.mCommentNum = data.getIntExtra("commentCount", bookListDetail.mCommentNum);

            if (this instanceof ActivityDetailEdit) {
                if (tagTv != null) {
                    tagTv.setText(bookListDetail.mCommentNum + "");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化书单详情页面数据
        initPage();
    }

    /**
     * Called by loadOrShowNoNet only when a network connection is reported.
     */
    protected abstract void loadData();

}
