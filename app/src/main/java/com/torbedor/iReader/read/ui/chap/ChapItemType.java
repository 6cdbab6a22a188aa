/*
 * Adapter for the catalogue panel's chapter list, holding its own copy of the chapter items and
 * the index to highlight. Rows come from ChapterController.rowView, take either the
 * current-chapter colour or textColor, and are indented by chapter level.
 */
package com.torbedor.iReader.read.ui.chap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;

/** The chapters of the catalogue panel; the chapter being read is marked. */
public class ChapItemType extends BaseAdapter {
    private final ArrayList<ChapterItem> chapters = new ArrayList<>();
    /**
     * Starts at -1; setChapters replaces it with the index the controller passes, and getView
     * compares it with each chapter's id.
     */
    private int current = -1;
    /**
     * Set by ChapterController.setBackground to suit the page colour.
     */
    int textColor = 0xFF333333;

    public void setChapters(ArrayList<ChapterItem> list, int currentIndex) {
        chapters.clear();
        if (list != null) {
            chapters.addAll(list);
        }
        current = currentIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public ChapterItem getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = ChapterController.rowView(parent.getContext(), convertView);
        ChapterItem item = getItem(position);
        view.setText(item.getName());
        // The row whose id equals the index handed to setChapters takes CURRENT_COLOR; every other
        // row takes textColor.
        view.setTextColor(item.getId() == current ? ChapterController.CURRENT_COLOR : textColor);
        // Left padding is set on every call because rows are reused: level 1 or lower gives 16 dp,
        // level 3 gives 2 × 16 + 16 = 48 dp; the other sides keep the 12 dp that rowView gave.
        view.setPadding(ChapterController.dp(parent.getContext(), 16) * Math.max(0, item.mLevel - 1)
                + ChapterController.dp(parent.getContext(), 16), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

}
