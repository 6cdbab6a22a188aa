/*
 * Provides the shared base for book-list detail screens. It checks the network before the first
 * load, pages more books in through the load-more listener, builds the supplementary-reading
 * footer, and handles adding books, sharing and returned results. Subclasses supply the list type,
 * the first load, setup and item clicks. onCreate calls init, which runs onSetup, initViews,
 * bindNoNetListener and checkNetAndLoad in that order. The paging fields (pageIndex, hasMore,
 * loading, loadedCount, replenishLimit) are shared by the listener, appendBooks and
 * updateLoadedCount. resetState returns them to their start values and runs init again.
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

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback2;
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
 * 书单详情页：已编入书单编辑页和未编入书单另外的页面详情页的基类
 */
public abstract class AbsActivityDetail extends ActivityBase {

    protected     View                        placeholderView;
    protected     View                        replenishView;
    protected     TextView                    statusTv;
    protected     TextView                    tagTv;
    protected     TextView                    subtitleTv;
    protected     RelativeLayout              loadMoreLayout;
    /**
     * Receives each appended page. When it is null, a page is dropped and pageIndex is not
     * advanced, so the same page is requested next time.
     */
    protected     AppendTarget                appendTarget;
    protected     BookListRequester           bookListRequester;
    /**
     * Guards against overlapping page requests. It is set before a request and cleared on the UI
     * thread when a response for events 0 or 5 is handled.
     */
    protected     boolean                     loading;
    protected     BeanDetail                  bookListDetail;
    /**
     * Threshold that loadedCount is compared with in updateLoadedCount. resetState sets it back to
     * 0.
     */
    protected     int                         replenishLimit;
    /**
     * Next page number sent to the requester. Only appendBooks advances it, after a page has been
     * added to appendTarget.
     */
    protected     int                         pageIndex       = FIRST_PAGE;
    /**
     * Cleared by an empty page or by updateLoadedCount reaching replenishLimit. After that,
     * onLoadMore does nothing until resetState.
     */
    protected     boolean                     hasMore         = true;
    /**
     * Running total of books added by paging. It is compared with replenishLimit.
     */
    protected     int                         loadedCount     = 0;
    protected     int                         listIndex;
    protected     String                      bookListId;
    protected     TextView                    nameTv;
    protected     TextView                    rightContentTv;
    protected     TextView                    authorTv;
    protected     TextView                    timeTv;
    protected     TextView                    likeTv;
    protected     TextView                    hotTv;
    protected     TextView                    leftTitleTv;
    protected     TextView                    countTv;
    protected     View                        noNetView;
    protected     TextView                    descTv;
    private       LinearLayout                replenishTitleLayout;
    protected     ListLayoutView              replenishBookList;
    protected     ReplenishAdapter            replenishAdapter;
    protected     ViewLoadMore                listView;
    protected     TextView                    summaryTv;
    protected     ViewCenterDrawableTV        defaultTv;
    protected     ViewCenterDrawableTV        replenishDefaultTv; // 补充阅读默认布局
    protected     TextView                    extraTv;
    private       TextView                    hiddenTitleTv;
    private       View                        divideLine;
    protected static final String             CAN_SHARE_KEY   = "canShare";            // 书单是否可分享
    public static final  int                  PAGE_SIZE       = 2;
    public static final  int                  FIRST_PAGE      = 1;
    /**
     * Cap used by isBookListFull. A total book count of 300 or more blocks adding.
     */
    public static final  int                  maxBookCount    = 300;
    /**
     * Shared by the no-network view and the load-more footer. It calls the subclass's onItemClick
     * first, then reports the click to the analytics helper.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            onItemClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Fetches the next page when the list asks for more. The response is parsed on the callback's
     * thread, and flag and view changes are posted to the UI thread.
     */
    protected ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Stops once the end of the data has been reached.
            if (!hasMore) {
                return;
            }
            if (loading) {
                return;
            }
            // Set before the request, so repeated calls while it is in flight return at the check
            // above.
            loading = true;
            // Uses the current pageIndex. A response that appends nothing leaves the page number
            // unchanged, so the next attempt asks for the same page.
            bookListRequester.requestBookList(bookListId, pageIndex, getListType(), new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int eventID, Object obj) {
                    // Event 0 shows the list's load-error state. Event 5 carries the response
                    // text.
                    if (eventID == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.showLoadError();
                                loading = false;
                            }
                        });
                    } else if (eventID == 5) {
                        // A null payload only releases the loading flag.
                        if (obj == null) {
                            resetLoadingFlag();
                            return;
                        }
                        String str = (String) obj;
                        try {
                            JSONObject response = new JSONObject(str);
                            JSONArray jsonArray = new JSONArray();
                            // getString throws when "msg" is absent, and the catch below then
                            // releases the flag.
                            String msg = response.getString("msg");
                            if ("OK".equalsIgnoreCase(msg)) {
                                jsonArray = response.getJSONArray("body");
                            } else {
                                resetLoadingFlag();
                                return;
                            }
                            if (jsonArray != null) {
                                // An empty body means there are no further pages. hasMore is
                                // cleared and the replenish footer is built in the same UI step.
                                if (jsonArray.length() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hasMore = false; // 没有更多页了
                                            refreshReplenish();
                                            loading = false;
                                        }
                                    });
                                } else {
                                    // A null or empty parse result releases the flag without
                                    // appending or advancing the page.
                                    final ArrayList replenishList = BookListParser.isTextLoaded(jsonArray);
                                    if (replenishList != null && replenishList.size() > 0) {
                                        // The append and pageIndex increment are posted to the
                                        // handler, while the count update is posted separately
                                        // through runOnUiThread.
                                        appendBooks(replenishList);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // For example, with replenishLimit 10 and
                                                // loadedCount 6, a 5-item page brings the total to
                                                // 11 and ends paging.
                                                updateLoadedCount(replenishList.size());
                                                loading = false;
                                            }
                                        });
                                    } else {
                                        resetLoadingFlag();
                                    }
                                }
                            } else {
                                resetLoadingFlag();
                            }
                        } catch (Exception e) {
                            resetLoadingFlag();
                        }
                    }
                }
            });
        }
    };

    /**
     * Clears the loading flag on the UI thread, so the flag is always written from the same thread
     * as the other paging updates.
     */
    private void resetLoadingFlag() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out transition after the activity has been asked to finish.
        Util.overridePendingTransition(AbsActivityDetail.this, R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * 绑定无网络布局重新加载点击事件
     */
    protected void bindNoNetListener() {
        noNetView.setOnClickListener(itemClickListener);
    }

    class BookListKeys {
        static final String commentNum   = "comment_num";         //评论数量
        static final String isPublic     = "is_public";           //公开性
        static final String description  = "description";         //描述
        static final String userLevel    = "user_level";          //创建者等级
        static final String avatar       = "avatar";              //创建者头像
        static final String createTime   = "create_time";         //创建时间
        static final String updateTime   = "update_time";         //更新时间
        static final String favNum       = "fav_num";             //喜欢次数
        static final String like         = "like";                //喜欢
        static final String id           = "id";
        static final String name         = "name";                //名称
        static final String type         = "type";
        static final String userName     = "user_name";           //创建者帐号
        static final String userNick     = "user_nick";           //创建者昵称
        static final String favoriteAble = "favorite_able";       //当前用户是否能收藏
        static final String totalBookCount = "total";             //书单中书本数量
        static final String likable       = "likable";            //当前用户是不是喜欢
        static final String tags          = "tags";                //标签
        static final String status        = "status";              //状态
        static final String total         = "total";               //总数量
        static final String canAdd        = "can_add";             //是否能加书
        static final String count         = "count";               //计数
        static final String additionBooks = "addition_books";     // 补充阅读书单中的书本信息
        static final String books         = "books";               // 书单中的书本信息

    }

    class BookKeys {
        static final String id              = "id";
        static final String name            = "name";     //名称
        static final String readable        = "readable"; //这本书全文可看
        static final String like            = "like";     //当前用户是否喜欢
        static final String description     = "description";
        static final String cover           = "cover";
        static final String author          = "author";
        static final String bookType        = "book_type";
        static final String feeUnit         = "fee_unit"; //费用单位
        static final String copyright       = "copyright";
        static final String isIsbn          = "is_isbn";  //是否有isbn编号
        static final String isRemoved       = "is_removed";  //是否被下架
        static final String likable         = "likable";  //当前用户是不是喜欢
        static final String canAddBookshelf = "can_add_bookshelf";  //是否能添加到书架
    }

    class CommentKeys {
        static final String nickName = "nick_name";
        static final String commentId = "cmnt_id";
        static final String likeNum = "like_num";
        static final String name = "name";
        static final String bookId = "book_id";
        static final String author = "author";
    }
    /***********************************************子类实现部分***************************************************************/

    protected abstract String getListType();

    /**
     * 分页数据加载
     */
    protected abstract void loadData();

    /*******************************************************************************************************************************/

    /**
     * 无网络时的处理，默认不做任何事
     */
    protected void onNoNetwork() {

    }

    /**
     * Opens the add-book screen and expects its result under requestCode. fromSource is passed
     * through unchanged.
     */
    protected void startAddBook(int fromSource, int requestCode) {
        if (ShareHelper.isFastClick()) {
            return;
        }
        // Required before isBookListFull, which reads bookListDetail without a null check.
        if (bookListDetail == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        // isBookListFull shows its own toast when the list is full, so this branch only returns.
        if (isBookListFull()) {
            return;
        } else {
            Intent intent = new Intent(this, ActivityBookListAddBook.class);
            int listId = 0;
            // A bookListId that is not numeric leaves listId at 0, which is then sent as the list
            // id.
            try {
                listId = Integer.parseInt(bookListId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("BOOK_LIST_ID", listId);
            intent.putExtra("FROM_SOURCE", fromSource);
            intent.putExtra("BOOK_LIST_NAME", bookListDetail.mBeanUpdate.mName);
            intent.putExtra("BOOK_LIST_BOOK_COUNT", bookListDetail.mBeanUpdate.getTotalBookCount());
            startActivityForResult(intent, requestCode);
            // Uses the activity reported by APP.getCurrActivity for the transition, not this
            // instance.
            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * A net type of -1 counts as no network. The no-network view is shown and loadData is skipped;
     * a click on that view reaches onItemClick through itemClickListener.
     */
    protected void checkNetAndLoad(){
        // 检查网络是否可用，若不可用显示无网络状态，点击刷新
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            noNetView.setVisibility(View.VISIBLE);
            onNoNetwork();
        } else {
            loadData();
        }
    }

    /**
     * Does nothing while bookListDetail is null. Each call builds a new ReplenishAdapter from the
     * current supplementary list.
     */
    protected void refreshReplenish() {
        if (bookListDetail != null) {
            if (bookListDetail.mReplenishBookList != null && bookListDetail.mReplenishBookList.size() > 0) {
                replenishAdapter = new ReplenishAdapter(this, bookListDetail.mReplenishBookList, bookListId, bookListDetail.mBeanUpdate.mName, bookListDetail.mBeanUpdate.mCanAdd);
                replenishBookList.setAdapter(replenishAdapter);
                replenishAdapter.notifyDataSetChanged();
                int replenishCount = bookListDetail.mBeanUpdate.mTotalRepNum;
                // The "load more" footer is added only above 3. With mTotalRepNum 5, the footer
                // text is built from the load-more string and 5.
                if (replenishCount > 3) {
                    loadMoreLayout = addLoadMoreFooter(replenishBookList, replenishCount);
                }
                listView.hideLoadMore();
                replenishDefaultTv.setVisibility(View.GONE);
                // replenishView becomes a list footer. resetState removes it before init runs
                // again.
                listView.addFooterView(replenishView);
                listView.setNoMoreData(true);
            } else {
                // Only the edit subclass shows the empty placeholder when there are no
                // supplementary books.
                if(this instanceof ActivityDetailEdit) {
                    listView.hideLoadMore();
                    replenishDefaultTv.setVisibility(View.VISIBLE); // 显示默认view
                    listView.addFooterView(replenishView);
                }
            }
        }
    }

    /**
     * Adds a page to appendTarget through the activity handler and advances pageIndex in the same
     * posted step.
     */
    protected void appendBooks(final ArrayList books) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (appendTarget != null) {
                    appendTarget.addAll(books);
                    appendTarget.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        });
    }

    /**
     * Precondition: bookListDetail is non-null. The count comes from mBeanUpdate and is only
     * checked when mDetailBookList exists.
     */
    protected boolean isBookListFull() {
        if (bookListDetail.mDetailBookList != null) {
            if (bookListDetail.mBeanUpdate.getTotalBookCount() >= maxBookCount) {
                APP.showToast(R.string.booklist_most_add_book_numbers);
                return true;
            }
        }
        return false;
    }

    protected void initViews() {
        listView = (ViewLoadMore) findViewById(R.id.listView_lv);
        // Inflated without a parent, so the footer and its child views exist before being attached
        // to listView.
        replenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        rightContentTv = replenishView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishBookList = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        leftTitleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        divideLine = replenishView.findViewById(R.id.divide_line);
        replenishDefaultTv = replenishView.findViewById(R.id.replenish_default_tv);
        leftTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = findViewById(R.id.booklist_channel_no_net);
        // The edit subclass gets a title row without padding and a visible divider line.
        if(this instanceof ActivityDetailEdit) {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            divideLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a 45dp-high row to parentLayout whose text includes replenishCount. Clicks on it go
     * to itemClickListener.
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup parentLayout, int replenishCount) {
        RelativeLayout loadMoreLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.booklist_detail_item_load_more, null);
        TextView loadMoreTv = (TextView) loadMoreLayout.findViewById(R.id.click_load_more_tv);
        loadMoreTv.setText(IMenu.file2ShelfHTML(
                APP.getString(R.string.booklist_detail_load_more), replenishCount));
        parentLayout.addView(loadMoreLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(APP.getAppContext(), 45)));
        loadMoreLayout.setOnClickListener(itemClickListener);
        return loadMoreLayout;
    }

    /**
     * Final so the order setup, views, no-network binding, then network check and load cannot be
     * changed by subclasses.
     */
    protected final void init() {
        onSetup();
        initViews();
        bindNoNetListener();
        checkNetAndLoad();
    }

    /**
     * Restores the paging fields and removes the replenish footer. init then runs again, which
     * re-inflates the footer views and reloads the data.
     */
    protected void resetState() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        replenishLimit = 0;
        loading = false;
        if (listView != null && replenishView != null) {
            listView.removeFooterView(replenishView);
        }
        init();
    }
    // 详情页开始请求之前的初始化设置(具体子类实现)
    protected abstract void onSetup();

    protected abstract void onItemClick(View view);

    /**
     * Has no effect once paging has ended. Reaching replenishLimit ends paging and builds the
     * replenish footer. With replenishLimit 0, the first call ends paging whatever the count.
     */
    protected void updateLoadedCount(int count) {
        if (!hasMore) return;
        loadedCount += count;
        if (loadedCount < replenishLimit) {
            hasMore = true;
        } else {
            hasMore = false;
            refreshReplenish();
        }
    }

    /**
     * The share analytics event is sent before the fast-click check, so it is recorded even for
     * taps that are ignored.
     */
    protected void shareBookList() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("id", bookListId);
        map.put("pos", "bklist");
        BEvent.event("share", map);
        if (ShareHelper.isFastClick()) {
            return;
        }
        // Checks run in order: a status of "check", then non-public visibility, then at least one
        // book. Only the last case shares, using the first book's cover.
        if (bookListDetail != null
            && "check".equalsIgnoreCase(bookListDetail.mStatus)) {
            APP.showToast(R.string.booklist_detail_share_prompt);
        } else if (bookListDetail != null
            && !"public".equalsIgnoreCase(bookListDetail.mBeanUpdate.mIsPublic)) {
            //非公开书单不能分享
            APP.showToast(R.string.booklist_share_not_support);
        } else if (bookListDetail != null
            && bookListDetail.mDetailBookList != null
            && bookListDetail.mDetailBookList.size() > 0) {
            BeanDetailBook beanDetailBook = (BeanDetailBook) bookListDetail.mDetailBookList.get(0);
            if (beanDetailBook != null) {
                // Appends the list id twice, once directly after the base and once as the id
                // parameter, then adds &act=share. appendURLParam is applied before sharing.
                String url = URL.URL_BOOKLIST_SHARE
                    + bookListDetail.mBeanUpdate.mId
                    + "&id=" + bookListDetail.mBeanUpdate.mId + "&act=share";
                JSONObject paramJson = ShareHelper.onLongPress(
                    APP.getString(R.string.my_booklist_my) + ":" + bookListDetail.mBeanUpdate.mName,
                    bookListDetail.mBeanUpdate.mDescription,
                    URL.appendURLParam(url),
                    beanDetailBook.mBookCoverUrl);
                Share.getInstance().shareWeb(this, paramJson, new ShareCallback2());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        } else if (bookListDetail == null) {
            // Reached only when there are no details at all.
            APP.showToast(R.string.tip_net_error);
        } else if (bookListDetail.mDetailBookList == null
            || bookListDetail.mDetailBookList.size() == 0) {
            // Details exist but the book list is null or empty, so there is no cover to share.
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4355 that carry data are handled, and only while
        // bookListDetail is loaded.
        if (requestCode == 4355 && data != null && bookListDetail !=null) {
            // Falls back to the current count when the extra is missing.
            bookListDetail.mCommentNum = data.getIntExtra("commentCount", bookListDetail.mCommentNum);
            // Only the edit subclass shows the updated comment count, in likeTv.
            if(this instanceof ActivityDetailEdit) {
                if(likeTv != null) {
                    likeTv.setText(bookListDetail.mCommentNum + "");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs right after super.onCreate. Subclasses are expected to have their content view
        // ready by the time initViews looks up views, which happens during onSetup or earlier.
        init();

    }

}
