/*
 * A comic reading activity. It builds a CartoonBook from the intent extras, starts its downloads
 * and asks it for the chapter to open. Results come back through handleMessage. A loaded head for
 * the awaited line switches between a ViewPager of single pages and a list strip according to
 * head.isLineMode and places the view at the wanted page. A head for the chapter right after the
 * last one shown is appended instead. Every page shown updates the book's progress, the title, the
 * page counter and the bookmark state, and passes the page to mBook.preloadPages. Paging past the
 * end opens the next chapter. Sale messages show the paywall, and returning from the fee page
 * retries the chapter.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dj.guaman.scroll.CartoonPageManager;
import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonBook;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonSaleInfo;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.core.fee.CartoonFeeTask;

/**
 * The comic reader (CartoonTool.startCartoonActivity): it opens the comic's chapter at the page
 * given (extras cartoonId, paintId, pageId), shows its pages one at a time (or, for a head of the
 * line type, as one strip), adds the next chapter when it has been loaded and opens it at the end,
 * and keeps the page shown as the book's position. A chapter that is not paid shows the paywall
 * (CartoonSaleView).
 */
public class ActivityCartoon extends ActivityBase implements CartoonPagerAdaper.PageBinder,
        CartoonSaleView.OnSaleActionListener {

    /**
     * Static, so one value is shared by all instances; the shown code only writes it.
     */
    private static boolean sDownloading;

    private String mCartoonId;
    private CartoonBook mBook;
    private CartoonPageManager mPageManager;
    private CartoonViewPager mPager;
    private CartoonListView mList;
    private CartoonPagerAdaper mPagerAdapter;
    private CartoonListAdapter mListAdapter;
    private CartoonSaleView mSaleView;
    private CartoonSaleInfo mSaleInfo;
    private TextView mTitle;
    private TextView mPageNum;
    private TextView mBookmark;
    /**
     * Set from the head of each awaited chapter; it decides which of mPager and mList is visible
     * and attached to mPageManager.
     */
    private boolean mLineMode;
    /** The last chapter whose pages are shown. */
    private int mLastChapterId;
    /** The page to show when the chapter being opened arrives. */
    private int mOpenPageId;

    /** Whether a chapter the reader waits for is being fetched. */
    public static void setDownloading(boolean downloading) {
        sDownloading = downloading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_activity);
        mTitle = findViewById(R.id.cartoon_title);
        mPageNum = findViewById(R.id.cartoon_page_num);
        mBookmark = findViewById(R.id.cartoon_bookmark);
        mPager = findViewById(R.id.cartoon_pager);
        mList = findViewById(R.id.cartoon_list);
        mSaleView = findViewById(R.id.cartoon_sale);

        mPagerAdapter = new CartoonPagerAdaper(this);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        mListAdapter = new CartoonListAdapter(this);
        mList.setAdapter(mListAdapter);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // onScroll also fires in pager mode and for an empty list, and both cases are
                // ignored.
                if (mLineMode && totalCount > 0) {
                    onListPageShown(first);
                    mPageManager.updateVisibleItems(view.getChildCount());
                }
            }
        });
        mPageManager = new CartoonPageManager();

        findViewById(R.id.cartoon_back).setOnClickListener(v -> finish());
        findViewById(R.id.cartoon_chapters).setOnClickListener(v ->
                CartoonTool.openChapters(mCartoonId, mBook.currentPaintId, mTitle.getText().toString()));
        mBookmark.setOnClickListener(v -> toggleBookmark());
        findViewById(R.id.cartoon_download).setOnClickListener(v ->
                CartoonTool.openSelectionsFragment(mCartoonId, mBook.getBookItem().mName, 28));

        mCartoonId = getIntent().getStringExtra("cartoonId");
        // Missing extras open chapter 1 at page 1.
        int paintId = getIntent().getIntExtra("paintId", 1);
        int pageId = getIntent().getIntExtra("pageId", 1);
        mBook = new CartoonBook(mCartoonId, paintId, pageId);
        mBook.startDownload();
        openChapter(paintId, pageId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras.
        setIntent(intent);
        // The same comic reopens in place; a different or missing id rebuilds the activity.
        if (mCartoonId != null && mCartoonId.equals(intent.getStringExtra("cartoonId"))) {
            openChapter(intent.getIntExtra("paintId", 1), intent.getIntExtra("pageId", 1));
        } else {
            recreate();
        }
    }

    /** Opens the chapter at the page; the reader waits for it. */
    private void openChapter(int paintId, int pageId) {
        // Kept so onHeadLoaded can place the view once the head arrives.
        mOpenPageId = pageId;
        mSaleView.setVisibility(View.GONE);
        CartoonTool.showOpeningCartoonDialog(mCartoonId);
        // LINE_OPEN marks this as the load the reader waits for, which onHeadLoaded and the
        // failure case treat as a priority line.
        mBook.openPaint(PATH.getPaintPath(mCartoonId, String.valueOf(paintId)), paintId, pageId, CartoonHelper.LINE_OPEN);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 910017:
                onHeadLoaded((CartoonHeadResult) msg.obj);
                return true;
            case 910018:
                CartoonHeadResult failed = (CartoonHeadResult) msg.obj;
                // Only a failed awaited load closes the dialog and shows a toast; failed preloads
                // pass silently.
                if (failed != null && CartoonHelper.isPriorityLine(failed.mLineType)) {
                    APP.hideProgressDialog();
                    APP.showToast(R.string.cartoon_open_fail);
                }
                return true;
            case CartoonFeeTask.MSG_CARTOON_SALE:
                showSale((CartoonSaleInfo) msg.obj);
                return true;
            case 910008:
                mBook.refreshChapterInfo();
                return true;
            case 910019:
                APP.hideProgressDialog();
                APP.showToast(R.string.cartoon_last_chapter);
                return true;
            case 910020:
                APP.hideProgressDialog();
                APP.showToast(R.string.cartoon_first_chapter);
                return true;
            case 920045:
                finish();
                return true;
            default:
                // Messages not handled here go to the base activity.
                return super.handleMessage(msg);
        }
    }

    private boolean hasNextChapter(int chapterId) {
        // chapters are numbered from 1; before the chapter list has loaded, more may follow
        return mBook.getPaint(0) == null || mBook.getPaint(chapterId) != null;
    }

    private void onHeadLoaded(CartoonHeadResult result) {
        // Failed heads, heads without info and results for another comic are ignored.
        if (result == null || result.mHead == null || result.mInfo == null || !result.mInfo.cartoonId.equals(mCartoonId)) {
            return;
        }
        CartoonPaintHead head = result.mHead;
        boolean hasNext = hasNextChapter(head.mChapID);
        // An awaited head relays out everything. Any other head is used only when it is the next
        // chapter in sequence: with last chapter 3, head 4 is appended and becomes the last, while
        // head 6 or a repeat of 3 is ignored.
        if (CartoonHelper.isPriorityLine(result.mLineType)) {
            APP.hideProgressDialog();
            setDownloading(false);
            mLineMode = head.isLineMode();
            mPager.setVisibility(mLineMode ? View.GONE : View.VISIBLE);
            mList.setVisibility(mLineMode ? View.VISIBLE : View.GONE);
            mPageManager.attach(mLineMode ? mList : mPager);
            mLastChapterId = head.mChapID;
            // Clamps the wanted page into the chapter: 40 in a 25-page chapter gives 25, and 0
            // gives 1.
            int pageId = Math.max(1, Math.min(mOpenPageId, head.getPageSize()));
            if (mLineMode) {
                mListAdapter.setPages(head.mPages);
                // A position below 0 from the adapter falls back to the first item.
                int position = Math.max(0, mListAdapter.getPosition(head.mChapID, pageId));
                mList.setSelection(position);
                onListPageShown(position);
            } else {
                // hasNext is passed on, and onPageShown treats a position with no page as the step
                // into the next chapter.
                mPagerAdapter.setPages(head.mPages, hasNext);
                int position = Math.max(0, mPagerAdapter.getPosition(head.mChapID, pageId));
                mPager.setCurrentItem(position, false);
                onPageShown(position);
            }
        } else if (head.mChapID == mLastChapterId + 1) {
            mLastChapterId = head.mChapID;
            if (mLineMode) {
                mListAdapter.appendPages(head.mPages);
            } else {
                mPagerAdapter.appendPages(head.mPages, hasNext);
            }
        }
    }

    @Override
    public void onBindPage(CartoonPaintHead.PaintPageInfo page) {
        // Each page bound by an adapter is cached through the book as an awaited line.
        mBook.cachePage(page, CartoonHelper.LINE_OPEN);
    }

    private void onPageShown(int position) {
        mPagerAdapter.setCurrentPosition(position);
        CartoonPaintHead.PaintPageInfo page = mPagerAdapter.getPage(position);
        if (page == null) {
            // the item after the last page: the next chapter
            if (mPagerAdapter.getCount() > 0) {
                openChapter(mLastChapterId + 1, 1);
            }
            return;
        }
        showPage(page);
    }

    private void onListPageShown(int position) {
        // A scroll position past the adapter's items is ignored.
        if (position < mListAdapter.getCount()) {
            showPage(mListAdapter.getItem(position));
        }
    }

    private void showPage(CartoonPaintHead.PaintPageInfo page) {
        mSaleView.setVisibility(View.GONE);
        // Scroll callbacks fire often, so progress is written only when the chapter or the page
        // has changed.
        if (mBook.currentPaintId != page.head.mChapID || mBook.currentPageIndex != page.index) {
            mBook.updateProgress(page.head.mChapID, page.index);
        }
        mPageManager.setCurrentItem(page);
        mTitle.setText(page.head.mChapName);
        // Shown as index over size, for example "3/25".
        mPageNum.setText(page.index + "/" + page.head.getPageSize());
        mBookmark.setSelected(mBook.isBookMarkExists());
        mBook.preloadPages(page.head, mCartoonId, page.head.mChapID, page.index);
    }

    private void showSale(CartoonSaleInfo sale) {
        // A sale for another comic, or a null sale, is ignored.
        if (sale == null || !mCartoonId.equals(sale.cartoonId)) {
            return;
        }
        APP.hideProgressDialog();
        setDownloading(false);
        mSaleInfo = sale;
        mSaleView.setVisibility(View.VISIBLE);
        mSaleView.bind(this, sale);
        // Any orientation other than landscape is laid out as portrait.
        mSaleView.applyLayout(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE, sale);
    }

    /** The paywall's buy button: the page that sells the chapter. */
    @Override
    public void onFeeClick() {
        // Without a sale on record the button does nothing.
        if (mSaleInfo != null) {
            CartoonTool.openReFee(this, mSaleInfo.feeUrl);
        }
    }

    /** A reward video would unlock the chapter; the video button shows only when one is offered. */
    @Override
    public void onVideoClick() {
        APP.showToast(R.string.cartoon_video_unavailable);
    }

    private void toggleBookmark() {
        if (mBook.isBookMarkExists()) {
            mBook.removeBookMark();
        } else {
            // The bookmark is labelled from the title and the page counter text shown, such as
            // "name 3/25".
            mBook.addBookMark(mTitle.getText() + " " + mPageNum.getText());
        }
        mBookmark.setSelected(mBook.isBookMarkExists());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the page that sells the chapter: ask for it again
        if (mSaleInfo != null && mSaleView.getVisibility() == View.VISIBLE) {
            openChapter(mSaleInfo.paintId, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both adapters are handed to the page manager whichever mode was in use, before the book
        // is released.
        mPageManager.release(mListAdapter, mPagerAdapter);
        mBook.release();
        APP.hideProgressDialog();
    }
}
