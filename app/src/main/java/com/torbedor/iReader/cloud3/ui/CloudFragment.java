/*
 * Builds the cloud shelf in code: three tab labels, a search field, a hide button shown only while
 * choosing, and one ListView with an empty view. Tab taps and typed text go to CloudListPresenter
 * as loadTab or search. The presenter answers through showBooks, showAlbums, showReserve or
 * showReserveSearch, and each skips the list update unless its tab is mTab. Books use
 * BooksAdapter, while albums and reservations get a plain ArrayAdapter of "name  author" strings.
 * A long press starts choosing, taps then toggle books, and the hide button's dialog leads to
 * onBooksRemoved.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.guaman.R;
import com.dj.qinxian.cloudbook.CloudBookHelper;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudItem;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.CloudListPresenter;
import com.torbedor.iReader.ui.presenter.CloudSearchPresenter;
import com.torbedor.iReader.ui.view.MultiShapeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The cloud bookshelf: the books the user owns, the voice albums and the reserved paper books,
 * one tab each, with a search field. A long press starts choosing books; the chosen ones can be
 * hidden from the shelf.
 */
public class CloudFragment extends BaseFragment<CloudListPresenter> {
    /** What the cloud lists report to their adapter. */
    public enum CloudEvent {
    }

    /**
     * These values are the label indexes built in onCreateView and the tab numbers passed to the
     * presenter, so the two orders must match.
     */
    public static final int TAB_BOOKS = 0;
    public static final int TAB_ALBUMS = 1;
    public static final int TAB_RESERVE = 2;

    /** How each list was last shown (the mode a search hands back with its result). */
    public int booksMode;
    public int albumsMode;
    public int reserveMode;
    /** 0 albums by time, else by name. */
    public int albumSortType;
    /** 0 all reservations, 1 those on the shelf, 2 the others. */
    public int reserveTab;

    private int mTab = TAB_BOOKS;
    private ListView mListView;
    private EditText mSearchView;
    private TextView mEmptyView;
    private TextView mHideView;
    private BooksAdapter mBooksAdapter;
    private final List<TextView> mTabViews = new ArrayList<>();

    /**
     * Setting the presenter in the constructor makes mPresenter available before any view callback
     * can fire.
     */
    public CloudFragment() {
        setPresenter(new CloudListPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(context);
        // The array index becomes the tab number given to selectTab, so this order must follow
        // TAB_BOOKS, TAB_ALBUMS, TAB_RESERVE.
        int[] names = {R.string.cloud_tab_books, R.string.cloud_tab_albums, R.string.cloud_tab_reserve};
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            TextView tabView = new TextView(context);
            tabView.setText(names[i]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setPadding(0, 24, 0, 24);
            tabView.setOnClickListener(v -> selectTab(tab));
            // Zero width with weight 1 splits the row evenly among the labels.
            tabs.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mTabViews.add(tabView);
        }
        root.addView(tabs);
        mSearchView = new EditText(context);
        mSearchView.setHint(R.string.cloud_search_hint);
        mSearchView.setSingleLine();
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit searches the current tab with the trimmed text, including one that
                // clears the field; an empty word is still passed to search, not turned into
                // loadTab.
                mPresenter.search(mTab, s.toString().trim());
            }
        });
        root.addView(mSearchView);
        mHideView = new TextView(context);
        mHideView.setText(R.string.remove_book);
        mHideView.setGravity(Gravity.CENTER);
        mHideView.setPadding(0, 24, 0, 24);
        mHideView.setVisibility(View.GONE);
        // The button is only visible while editing, so the dialog opens over the current choice.
        mHideView.setOnClickListener(v -> mBooksAdapter.showDeleteDialog());
        root.addView(mHideView);
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.cloud_empty);
        // The empty view and the list both take the remaining height by weight; setEmptyView shows
        // only one of them at a time, so the visible one fills it.
        root.addView(mEmptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mListView = new ListView(context);
        mListView.setEmptyView(mEmptyView);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mBooksAdapter = new BooksAdapter(context);
        // A long press turns choosing on, and returning true marks the press as handled.
        mBooksAdapter.setOnLongClickListener(v -> {
            setEditing(true);
            return true;
        });
        mListView.setAdapter(mBooksAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            // While editing, a tap toggles the book's choice and redraws. Otherwise the book's
            // details are fetched with a main-thread handler and opened through mOpenCallback.
            // Rows on the album and reserve tabs are strings, so tapping them does nothing.
            if (mBooksAdapter.editable && item instanceof CloudBook) {
                mBooksAdapter.toggleSelection((CloudBook) item);
                mBooksAdapter.notifyDataSetChanged();
            } else if (item instanceof CloudBook) {
                CloudBookHelper.fetchBookDetail((CloudBook) item, new Handler(Looper.getMainLooper()), null, mOpenCallback);
            }
        });
        markTab();
        return root;
    }

    /** A tapped book's file: downloaded onto the shelf, or there already, and then opened in the reader. */
    private final CloudBookHelper.BookOpenCallback mOpenCallback = new CloudBookHelper.BookOpenCallback() {
        @Override
        public void onBookReadyToOpen(CloudBook book, MultiShapeView multiView) {
            // The book is flagged as on the shelf before the redraw, so its row shows the in-shelf
            // status.
            book.mIsInBookShelf = true;
            mBooksAdapter.notifyDataSetChanged();
            BookOpener.openBook(book.getFilePath(), null);
        }

        @Override
        public void onBookFileReady(String filePath, boolean fromDownload) {
            mBooksAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBookPathReady(int bookId, String filePath) {
            mBooksAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBookIdChanged(int oldBookId, CloudBook book) {
            mBooksAdapter.notifyDataSetChanged();
        }
    };

    /** Shows the tab (TAB_BOOKS, TAB_ALBUMS, TAB_RESERVE), searched with the word typed. */
    public void selectTab(int tab) {
        // Editing ends before anything else, which clears any choice from the previous tab.
        mTab = tab;
        setEditing(false);
        markTab();
        if (tab == TAB_BOOKS) {
            // Only the books adapter is set here; the other tabs get a new ArrayAdapter from
            // showRows when their data arrives.
            mListView.setAdapter(mBooksAdapter);
        }
        // A non-blank search word searches the new tab; otherwise the whole tab is loaded.
        if (isSearching()) {
            mPresenter.search(tab, mSearchView.getText().toString().trim());
        } else {
            mPresenter.loadTab(tab);
        }
    }

    private void markTab() {
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setSelected(i == mTab);
            // The current tab gets the first colour and the rest get the second.
            mTabViews.get(i).setTextColor(i == mTab ? 0xFFE8554D : 0xFF333333);
        }
    }

    /** Choosing books to hide, or not. */
    private void setEditing(boolean editing) {
        // Leaving edit mode clears the selection, so no old choice carries into the next one.
        mBooksAdapter.editable = editing;
        if (!editing) {
            mBooksAdapter.clearSelection();
        }
        mHideView.setVisibility(editing ? View.VISIBLE : View.GONE);
        mBooksAdapter.notifyDataSetChanged();
    }

    public int getBookType() {
        return 0;
    }

    public int getAlbumType() {
        return 0;
    }

    public int getReserveType() {
        return reserveTab;
    }

    public boolean isSearching() {
        // Text made only of whitespace counts as not searching, and so does having no field yet.
        return mSearchView != null && !TextUtils.isEmpty(mSearchView.getText().toString().trim());
    }

    public void showBooks(Cursor cursor, List<CloudBook> books, boolean searched, int mode) {
        // The mode is stored even when the books tab is not showing.
        booksMode = mode;
        if (mTab == TAB_BOOKS && mBooksAdapter != null) {
            // A null list becomes an empty one; otherwise the adapter gets its own copy of the
            // list passed in.
            mBooksAdapter.setBooks(books == null ? new ArrayList<CloudBook>() : new ArrayList<>(books));
        }
    }

    public void showAlbums(List<CloudItem> albums, boolean searched, boolean hasMore, int mode) {
        albumsMode = mode;
        List<String> rows = new ArrayList<>();
        for (CloudItem item : albums == null ? new ArrayList<CloudItem>() : albums) {
            // Every item is cast to Album, so the presenter must pass album items only; any other
            // CloudItem type throws ClassCastException.
            Album album = (Album) item;
            rows.add(album.name + "  " + album.author);
        }
        showRows(TAB_ALBUMS, rows);
    }

    public void showReserve(CloudReserveBean bean, boolean loaded) {
        List<String> rows = new ArrayList<>();
        if (bean != null && bean.mBookList != null) {
            for (CloudReserveBean.ReserveBook book : bean.mBookList) {
                rows.add(book.name + "  " + book.author);
            }
        }
        showRows(TAB_RESERVE, rows);
        // A non-empty tip replaces the empty view's text, even when another tab is current.
        if (bean != null && !TextUtils.isEmpty(bean.mTipMessage) && mEmptyView != null) {
            mEmptyView.setText(bean.mTipMessage);
        }
    }

    public void showReserveSearch(CloudReserveBean bean, boolean searched, int mode) {
        reserveMode = mode;
        // Records the search mode and then shows the result the same way as a normal load.
        showReserve(bean, true);
    }

    private void showRows(int tab, List<String> rows) {
        // Rows that arrive for a tab that is no longer current are dropped.
        if (mTab == tab && mListView != null) {
            mListView.setAdapter(new ArrayAdapter<>(mListView.getContext(), android.R.layout.simple_list_item_1, rows));
        }
    }

    /** The owned books as rows: cover, name and author (the search word marked), when bought. */
    public class BooksAdapter extends CloudBookAdapter<CloudBook> {
        /**
         * A single date format serves every row this adapter binds.
         */
        private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        BooksAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindItemView(BookViewHolder holder, CloudBook book) {
            // The shared static search keyword lets the holder mark the typed word in name and
            // author.
            holder.setNameText(book.getBookName(), CloudSearchPresenter.keyword);
            holder.setAuthorText(book.mAuthor, CloudSearchPresenter.keyword);
            // mUpdateTime is treated as seconds and multiplied by 1000 for Date's milliseconds;
            // for example 86400 becomes 86,400,000 ms, one day after the epoch. Because the field
            // is a long, the product does not overflow.
            holder.timeView.setText(mDateFormat.format(new Date(book.mUpdateTime * 1000)));
            holder.statusView.setText(book.mIsInBookShelf ? R.string.cloud_in_shelf : R.string.cloud_not_in_shelf);
            // The choice icon appears only in edit mode, and it is drawn selected when mSelect is
            // set.
            holder.selectedStatusIcon.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.selectedStatusIcon.setSelected(book.mSelect);
        }

        @Override
        public void showDeleteDialog() {
            super.showDeleteDialog();
        }

        @Override
        protected void onBooksRemoved() {
            // The chosen books are gathered first; the same list goes to the presenter and then
            // drives the removals.
            List<CloudBook> chosen = new ArrayList<>();
            for (CloudBook book : getBooks()) {
                if (book.mSelect) {
                    chosen.add(book);
                }
            }
            mPresenter.hideBooks(chosen);
            for (CloudBook book : chosen) {
                removeBook(book);
            }
            // Ends edit mode afterwards, which clears the selection, hides the button and redraws
            // the list.
            setEditing(false);
        }
    }
}
