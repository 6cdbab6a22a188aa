package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list that shows a comic as one long strip (a head of the line read type). */
public class CartoonListView extends ListView {

    public CartoonListView(Context context) {
        super(context);
    }

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
