package com.dj.qinxian.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

/**
 * The shelf's title bar in edit mode: how many books are chosen, "select all" and "done".
 */
public class ShelfHeaderView extends FrameLayout {

    private final TextView mCount;
    private final TextView mSelectAll;

    public ShelfHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.bookshelf_edit_header, this, true);
        mCount = findViewById(R.id.bookshelf_edit_count);
        mSelectAll = findViewById(R.id.btn_select);
    }

    /** Shows the count; "select all" turns into "select none" when all are chosen. */
    public void setSelected(int count, boolean all) {
        mCount.setText(String.format(APP.getString(R.string.bksh_selected_count), count));
        mSelectAll.setText(all ? R.string.bksh_select_none : R.string.bksh_select_all);
    }

    public void setListeners(OnClickListener selectAll, OnClickListener done) {
        mSelectAll.setOnClickListener(selectAll);
        findViewById(R.id.bookshelf_edit_done).setOnClickListener(done);
    }
}
