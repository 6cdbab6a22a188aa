/*
 * Builds three buttons in one row, all sent to the same listener and told apart by their resource
 * ids rather than by tags.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;

/** The search bar over the page (window 900000002): the previous and next hits, and back to the search. */
public class WindowReadQuick extends WindowBase {
    private View.OnClickListener searchRectListener;

    public WindowReadQuick(Context context) {
        super(context);
    }

    public void setSearchRectListener(View.OnClickListener listener) {
        searchRectListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout row = addRow();
        // The listener is read here, so it must be set before build.
        addButton(row, "\u4e0a\u4e00\u5904", null, searchRectListener).setId(R.id.search_prev);
        addButton(row, "\u641c\u7d22", null, searchRectListener).setId(R.id.search_quick);
        addButton(row, "\u4e0b\u4e00\u5904", null, searchRectListener).setId(R.id.search_next);
    }
}
