package com.torbedor.iReader.ui.view.quitread;

import android.view.View;

/** The taps on the books the leaving reader is offered. */
public class RecommendCallbacks {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
