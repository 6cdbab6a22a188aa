/*
 * Adapter for the catalogue panel's bookmark tab, listing a copy of the book's marks in the order
 * given. Each row is a rowView TextView showing the mark's summary over its date, in textColor,
 * which ChapterController sets from the page background.
 */
package com.torbedor.iReader.read.ui.chap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.DATE;

import java.util.ArrayList;

/** The bookmarks of the catalogue panel: the text where each was set, and when. */
public class BookmarkItemType extends BaseAdapter {
    /**
     * setMarks clears this list and copies the entries in, so a later change to the caller's list
     * reaches the rows only through another setMarks.
     */
    final ArrayList<BookMark> marks = new ArrayList<>();
    int textColor = 0xFF333333;

    public void setMarks(ArrayList<BookMark> list) {
        marks.clear();
        if (list != null) {
            marks.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marks.size();
    }

    @Override
    public BookMark getItem(int position) {
        return marks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a mark's id shifts when an earlier mark is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = ChapterController.rowView(parent.getContext(), convertView);
        BookMark mark = getItem(position);
        // A null summary shows as an empty first line, which keeps the date on the second line.
        view.setText((mark.mSummary == null ? "" : mark.mSummary) + "\n" + DATE.getDateYMDHM(mark.mDate));
        view.setTextColor(textColor);
        return view;
    }
}
