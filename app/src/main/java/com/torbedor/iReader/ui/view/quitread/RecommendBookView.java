/*
 * setRecommendList copies the given books into mBooks and rebuilds the row from scratch, one
 * vertical item per book: a cover, a name of up to two lines and, when the book pays coins, a coin
 * label. Covers are loaded through PluginRely at the cover's pixel size. getRecommendList returns
 * the internal list, whose order matches the positions passed to the click listener.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * The row of books offered to a reader who leaves a book: each a cover, its name and, with a
 * reading task, the coins it pays; a tap tells the listener the book's place in the row.
 */
public class RecommendBookView extends HorizontalScrollView {

    /**
     * The scroll view's single child, holding the items side by side.
     */
    private final LinearLayout mRow;
    /**
     * Copy of the last list given; an index into it is the position reported on a click.
     */
    private final ArrayList<RecommendBookInfo> mBooks = new ArrayList<>();
    private RecommendCallbacks.ItemClickListener mListener;

    public RecommendBookView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setOnItemClickListener(RecommendCallbacks.ItemClickListener listener) {
        mListener = listener;
    }

    public ArrayList<RecommendBookInfo> getRecommendList() {
        return mBooks;
    }

    public void setRecommendList(ArrayList<RecommendBookInfo> books) {
        // A null list leaves the row empty.
        mBooks.clear();
        if (books != null) {
            mBooks.addAll(books);
        }
        mRow.removeAllViews();
        // 72dp in pixels, the width of each cover and name.
        int width = Util.dipToPixel2(72);
        for (int i = 0; i < mBooks.size(); i++) {
            RecommendBookInfo book = mBooks.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = Util.dipToPixel2(8);
            item.setPadding(pad, 0, pad, 0);
            RatioCoverView cover = new RatioCoverView(getContext());
            // RatioCoverView divides the width by the ratio, so a 72dp cover is 96dp tall.
            cover.setRatio(3f / 4f);
            item.addView(cover, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Requests the image at the cover's own size, 72 by 96 dp in pixels.
            PluginRely.loadImage(cover, book.getPicUrl(), width, width * 4 / 3, 0, null, null);
            TextView name = new TextView(getContext());
            name.setText(book.getBookName());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setMaxLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
            item.addView(name, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Books with zero or fewer coins get no coin label.
            if (book.getCoinNum() > 0) {
                TextView coins = new TextView(getContext());
                coins.setText("+" + book.getCoinNum() + "金币");
                coins.setTextColor(0xFFE8554D);
                coins.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                item.addView(coins);
            }
            // Copies the loop index so that each item's lambda reports its own position.
            final int position = i;
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            });
            mRow.addView(item);
        }
    }
}
