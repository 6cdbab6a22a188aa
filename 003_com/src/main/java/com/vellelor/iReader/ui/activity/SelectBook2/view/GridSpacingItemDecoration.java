/*
 * Spaces out the cells of a grid RecyclerView by setting each item's offsets from its column,
 * which is its adapter position modulo spanCount, so spanCount must not be zero.
 */
package com.vellelor.iReader.ui.activity.SelectBook2.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With edges, for spanCount 3 and spacing 30, columns get left/right 30/10, 20/20 and
            // 10/30, so each inner gap and both outer sides are 30; the first row also gets a top
            // offset.
            rect.left = spacing - column * spacing / spanCount;
            rect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                rect.top = spacing;
            }
            rect.bottom = spacing; // item bottom
        } else {
            // Without edges, the same case gives 0/20, 10/10 and 20/0: inner gaps stay 30, outer
            // sides get nothing, and only rows after the first get a top offset.
            rect.left = column * spacing / spanCount;
            rect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                rect.top = spacing; // item top
            }
        }
    }
}
