package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * The read-aloud entry in the reading page's top row: "听书" for the book and chapter it is bound
 * to; it follows the page's theme (day or night).
 */
public class ReadTTSButtonLayout extends LinearLayout {

    private final TextView mLabel;
    private String mBookId;
    private int mChapterId;
    private String mSource;

    public ReadTTSButtonLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        refresh();
    }

    public void setData(String bookId, int chapterId) {
        mBookId = bookId;
        mChapterId = chapterId;
    }

    public void bindBook(String bookId, int chapterId) {
        setData(bookId, chapterId);
    }

    public void setBookInfo(String bookId, String source) {
        mBookId = bookId;
        mSource = source;
    }

    /** The entry's text for the bound book; hidden without one. */
    public void refresh() {
        mLabel.setText("听书");
        setVisibility(mBookId == null || mBookId.isEmpty() ? GONE : VISIBLE);
        setText(null);
    }

    /** themeKey: the page's theme; the entry takes the day or night colour. */
    public void setText(String themeKey) {
        mLabel.setTextColor(PluginRely.getEnableNight() ? 0xFF8A8A8A : 0xFF333333);
    }
}
