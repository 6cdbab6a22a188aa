/*
 * Builds the reading-page tip that shows either a star rating bar or a remark view. The
 * constructor inflates and wires everything through init, so the setters can be used straight
 * after construction. setMode chooses which of the two is visible, and setClickListener gives the
 * root and the close button one shared listener.
 */
package com.dj.guaman.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.ui.view.RatingBar2;

public class RatingTipView {
    private Context context;
    private View rootView;
    private View contentLayout;
    private TextView label;
    private RatingBar2 ratingBar;
    private View remarkView;
    private View closeView;
    private int mode;

    private Context getContext() {
        return context;
    }

    public RatingTipView(Context context) {
        this.context = context;
        init();
    }

    // Consumes touches so they do not pass through the content area
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };

    public void setClickListener(View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
        // Both views share one listener, so a caller that needs to tell them apart must check
        // which view was clicked.
        closeView.setOnClickListener(clickListener);
    }


    public void setRatingListener(RatingBar2.OnRatingListener ratingListener) {
        ratingBar.setOnRatingListener(ratingListener);
    }

    public void setRating(int rating) {
        ratingBar.setRating(rating);
    }

    public void setRemarkClickListener(View.OnClickListener remarkClickListener) {
        remarkView.setOnClickListener(remarkClickListener);
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 1 shows the remark view and hides the rating bar; any other value, including the
        // default 0, does the reverse.
        if (mode == 1) {
            remarkView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    public void init() {
        // Inflates only once. Calling init again keeps the same views but makes the root visible,
        // sets the rating back to 0 and attaches the touch listener again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.read_page_tip, null);
        }
        rootView.setVisibility(View.VISIBLE);
        contentLayout = rootView.findViewById(R.id.content_layout);
        closeView = rootView.findViewById(R.id.close);
        label = rootView.findViewById(R.id.label);
        remarkView = rootView.findViewById(R.id.remark_view);
        ratingBar = rootView.findViewById(R.id.start_view);
        ratingBar.setEditable(false);
        ratingBar.setRating(0);
        contentLayout.setOnTouchListener(touchListener);
    }

    public View getView() {
        return rootView;
    }

}
