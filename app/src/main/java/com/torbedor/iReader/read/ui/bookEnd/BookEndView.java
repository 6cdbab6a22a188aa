/*
 * Builds a vertical end-of-book view: a title line, and below it one row per recommended book,
 * made from the fetch reply. onShow starts the fetch the first time the view shows, and again only
 * after an error; showBooks rebuilds the rows from the reply. applyTheme colours the title and
 * every row by the night setting. Visibility is kept only as a flag, set by onShow and onHide, and
 * read through isShowing.
 */
package com.torbedor.iReader.read.ui.bookEnd;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.RecommendFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The page after a book's last page (engine item 1018): "the end" and the books the backend
 * recommends next (RecommendFetcher), each opening its book when tapped; the action listener hears
 * every tap.
 */
public class BookEndView extends LinearLayout {

    public interface ActionListener {
        void onAction();
    }

    private final String mBookId;
    private final ActionListener mListener;
    private final TextView mTitle;
    private final LinearLayout mBooks;
    /**
     * The rows made by showBooks, kept so applyTheme can recolour them; they are cleared along
     * with the views on each rebuild.
     */
    private final List<TextView> mBookViews = new ArrayList<>();
    private boolean mShowing;
    /**
     * Set before the fetch starts, so a second onShow, while the fetch runs or after it succeeds,
     * starts none; showError clears it.
     */
    private boolean mLoaded;

    public BookEndView(Context context, String bookId, ActionListener listener) {
        super(context);
        mBookId = bookId;
        mListener = listener;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle = new TextView(context);
        mTitle.setText("全书完");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBooks = new LinearLayout(context);
        mBooks.setOrientation(VERTICAL);
        addView(mBooks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyTheme();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void onShow() {
        mShowing = true;
        if (!mLoaded) {
            mLoaded = true;
            new RecommendFetcher().fetch(null, new RecommendFetcher.FetchCallback() {
                @Override
                public void onDataLoaded(ReadEndListData.SectionModule module) {
                    showBooks(module.section.books);
                }

                @Override
                public void onNoMoreData() {
                }

                @Override
                public void showError() {
                    // Lets the next onShow fetch again.
                    mLoaded = false;
                }
            });
        }
    }

    public void onHide() {
        mShowing = false;
    }

    private void showBooks(List<ReadEndListData.SectionBook> books) {
        mBooks.removeAllViews();
        mBookViews.clear();
        for (final ReadEndListData.SectionBook book : books) {
            // Rows with no id, or with the id of the book just finished, are left out, so the
            // finished book is never offered as its own next read.
            if (book.id == null || book.id.equals(mBookId)) {
                continue;
            }
            TextView item = new TextView(getContext());
            item.setText(book.name);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 12 dp in pixels, e.g. 36 px on every side at density 3.0.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            // The listener hears the tap first, even when the book has no link and nothing opens.
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onAction();
                }
                if (book.url != null && !book.url.isEmpty()) {
                    UrlLauncher.open(book.url);
                }
            });
            mBooks.addView(item);
            mBookViews.add(item);
        }
        // Rows made here have no colour set yet, so the theme is applied again once they all
        // exist.
        applyTheme();
    }

    public void applyTheme() {
        // Title and rows share one colour: grey at night, near-black by day.
        int color = PluginRely.getEnableNight() ? 0xFF8A8A8A : 0xFF222222;
        mTitle.setTextColor(color);
        for (TextView view : mBookViews) {
            view.setTextColor(color);
        }
    }

    public void onThemeChanged() {
        applyTheme();
    }
}
