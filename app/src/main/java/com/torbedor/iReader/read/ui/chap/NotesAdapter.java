/*
 * Adapter for the catalogue panel's notes tab, filled by ChapterController.refresh from the book's
 * ideas. setNotes copies the entries into its own list. Each row is a rowView TextView in
 * textColor, showing the marked text and, when there is one, the note below it.
 */
package com.torbedor.iReader.read.ui.chap;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

import java.util.ArrayList;

/** The highlights and notes of the catalogue panel: the marked text and the note on it. */
public class NotesAdapter extends BaseAdapter {
    final ArrayList<LocalIdeaBean> notes = new ArrayList<>();
    int textColor = 0xFF333333;

    /**
     * Takes a list of any LocalIdeaBean subtype; a null list leaves the adapter empty.
     */
    public void setNotes(ArrayList<? extends LocalIdeaBean> list) {
        notes.clear();
        if (list != null) {
            notes.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public LocalIdeaBean getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = ChapterController.rowView(parent.getContext(), convertView);
        LocalIdeaBean note = getItem(position);
        String text = note.summary == null ? "" : note.summary;
        // An empty or null remark gives a one-line row with just the summary; otherwise the
        // summary and the remark sit on two lines.
        view.setText(TextUtils.isEmpty(note.remark) ? text : text + "\n" + note.remark);
        view.setTextColor(textColor);
        return view;
    }
}
