package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The shelf's list of books, the view that ViewShelfHeadParent holds under its sign header.
 */
public class RecyclerViewBookSelf extends RecyclerView {

    public RecyclerViewBookSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
