package com.torbedor.iReader.ui.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.guaman.cloud.CloudBookDb;
import com.dj.qinxian.cloudbook.BookStore;
import com.dj.qinxian.cloudbook2.CloudBookManager;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudItem;
import com.torbedor.net.HttpChannel;

import java.util.List;

/**
 * The cloud shelf's lists: the stored books at once, then those of a sync with the backend; the
 * voice albums and the reservations when their tab is first shown; searches; hiding books.
 */
public class CloudListPresenter extends FragmentPresenter<CloudFragment> {
    /** The word searched last: a list is searched with it again when new data comes in during a search. */
    public static String DEFAULT_KEYWORD = "";
    public static final String URL_CLOUD_BOOK_HIDE = URL.URL_BASE_PHP + "/zyapi/cloud/book/hide?bookIds=";

    private CloudBookManager mManager;

    private final CloudBookManager.LoadCallback mBooksCallback = new CloudBookManager.LoadCallback() {
        @Override
        public void onSuccess(List<CloudBook> result) {
            if (isViewAttached()) {
                getView().showBooks(null, result, false, getView().booksMode);
            }
        }

        @Override
        public void onFail() {
            if (isViewAttached()) {
                getView().showBooks(null, null, false, getView().booksMode);
            }
        }

        @Override
        public void onCursor(Cursor cursor, List<String> result) {
            onFail();
        }
    };

    private final CloudBookManager.BooksCallback mAlbumsCallback = new CloudBookManager.BooksCallback() {
        @Override
        public void onBooks(List<CloudItem> albums, boolean hasMore) {
            if (isViewAttached()) {
                getView().showAlbums(albums, false, hasMore, getView().albumsMode);
            }
        }

        @Override
        public void onEmpty() {
            onBooks(null, false);
        }
    };

    public CloudListPresenter(CloudFragment view) {
        super(view);
    }

    public CloudBookManager getManager() {
        return mManager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mManager = new CloudBookManager();
        mManager.loadBooks(getView().getBookType(), mBooksCallback);
        mManager.syncBooks(this, mBooksCallback);
    }

    /** The list of a tab (0 books, 1 albums, 2 reservations), loaded the first time. */
    public void loadTab(int tab) {
        if (tab == 1) {
            if (mManager.isLoaded()) {
                mManager.loadAlbums(getView().albumSortType, mAlbumsCallback);
            } else {
                mManager.loadAssetList(this, mAlbumsCallback, false);
            }
        } else if (tab == 2) {
            if (mManager.isReserveLoaded()) {
                getView().showReserve(mManager.getReserveBean(getView().getReserveType()), true);
            } else {
                mManager.loadReserve(this);
            }
        } else {
            mManager.loadBooks(getView().getBookType(), mBooksCallback);
        }
    }

    /** Searches the tab's list for the word; an empty word shows the whole list again. */
    public void search(int tab, String keyword) {
        CloudSearchPresenter.keyword = DEFAULT_KEYWORD = keyword == null ? "" : keyword;
        if (tab == 1) {
            mManager.searchAlbums(keyword, this, getView().albumsMode, getView().getAlbumType());
        } else if (tab == 2) {
            mManager.searchReserve(keyword, this, getView().reserveMode, getView().getReserveType());
        } else {
            mManager.searchBooks(keyword, this, getView().booksMode, getView().getBookType());
        }
    }

    /** Hides the books from the cloud shelf, here and on the backend. */
    public void hideBooks(List<CloudBook> books) {
        StringBuilder ids = new StringBuilder();
        for (CloudBook book : books) {
            ids.append(ids.length() == 0 ? "" : ",").append(book.mBookId);
        }
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        CloudBookDb.getInstance().hideBooks(ids.toString());
        BookStore.getInstance().resetSync();
        new HttpChannel().getUrlString(URL.appendURLParam(URL_CLOUD_BOOK_HIDE + ids));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mManager != null) {
            mManager.release();
        }
    }
}
