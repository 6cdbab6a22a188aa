/*
 * Backs the folder list, with one row per name in the activity's chapterEndShown and a create
 * button on each row. Rows recorded in createdItems show their stored prompt and an update-style
 * button. This state is read again on every bind, so callers change createdItems and then call
 * notifyDataSetChanged.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;

class BookListAutoCreateAdapter extends BaseAdapter {
    final ActivityBookListCreater creater;

    BookListAutoCreateAdapter(ActivityBookListCreater creater) {
        this.creater = creater;
    }

    @Override
    public int getCount() {
        // Creating the list lazily here is what makes createdItems non-null for markCreated and
        // AutoCreateItemErrorListener.
        if (creater.createdItems == null) {
            creater.createdItems = new ArrayList<ActivityBookListCreater.CreatedItem>();
        }
        return creater.chapterEndShown.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, which the item-click handler treats as no row.
        if (position >= creater.chapterEndShown.length) {
            return null;
        } else {
            return creater.chapterEndShown[position];
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids are not used, so every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused; otherwise the item layout is inflated without attaching
        // it to the parent.
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(creater)
                    .inflate(
                            R.layout.book_list__create_book_list__auto_create_item_view,
                            parent, false);
        }
        TextView folderView = (TextView) convertView
                .findViewById(R.id.book_list__create_book_list__auto_create_item_title_text);
        folderView.setText(creater.chapterEndShown[position]);
        TextView promptView = (TextView) convertView.findViewById(R.id.booklist_filter_prompt_create_booklist_folder);
        // The prompt, button text, color and tag are reset on every bind, because a recycled view
        // may still carry another row's state.
        promptView.setVisibility(View.GONE);
        TextView submitView = (TextView) convertView
                .findViewById(R.id.book_list__create_book_list__auto_create_item_create_button);
        submitView.setText(APP.getString(R.string.book_list__general__create_to_book_list));
        submitView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        // The tag carries the folder name that AutoCreateClickListener submits.
        submitView.setTag(creater.chapterEndShown[position]);
        submitView.setOnClickListener(new AutoCreateClickListener(this, position));
        if (creater.createdItems != null) {
            // The first entry for the row is used. folderIndex decides the prompt and updateIndex
            // decides the button; a value of -1 never matches a row, so neither applies.
            for (ActivityBookListCreater.CreatedItem item : creater.createdItems) {
                if (item.position == position) {
                    if (item.folderIndex == position) {
                        promptView.setVisibility(View.VISIBLE);
                        promptView.setText(item.folderName);
                    }
                    if (item.updateIndex == position) {
                        submitView.setText(APP.getString(R.string.booklist_create_booklist_update_title));
                        submitView.setTextColor(Color.parseColor("#8BB900"));
                    }
                    break;
                }
            }
        }
        return convertView;
    }
}
