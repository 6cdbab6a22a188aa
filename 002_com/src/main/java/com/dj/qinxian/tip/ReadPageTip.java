/*
 * Wraps a reading-page prompt that either shows a star rating or a button to leave a remark,
 * chosen by setMode. The constructor inflates the layout right away, so every setter can be used
 * directly after construction. setCloseListener attaches the same listener to the root view and to
 * the close button, so a tap outside the card closes the prompt. The touch blocker on the inner
 * content layout consumes touches, so taps inside the card do not reach the root's close listener.
 */
package com.dj.qinxian.tip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.ui.view.RatingBar2;

public class ReadPageTip {
    private Context context;
    private View view;
    private View contentLayout;
    private View closeView;
    private TextView labelView;
    private RatingBar2 ratingBar;
    private View remarkView;

    /**
     * Holds the last value passed to setMode.
     */
    private int rating;//0 表示评分 1表示留言

    /**
     * Returning true marks each touch on the content layout as handled, so it never falls through
     * to the root view's click listener.
     */
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //吃掉Touch事件
            return true;
        }
    };

    public ReadPageTip(Context context){
        this.context = context;
        inflate2();
    }

    private Context getContext() {
        return context;
    }

    /**
     * Reuses the view if it was already inflated, but always makes it visible again, marks the
     * rating bar non-editable and resets the score to 0.
     */
    public void inflate2(){
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.read_page_tip, null);
        }
        view.setVisibility(View.VISIBLE);

        contentLayout = view.findViewById(R.id.content_layout);
        closeView = view.findViewById(R.id.close);
        labelView = view.findViewById(R.id.label);
        remarkView = view.findViewById(R.id.remark_view);
        ratingBar = view.findViewById(R.id.start_view);
        ratingBar.setEditable(false);
        ratingBar.setScore(0);

        contentLayout.setOnTouchListener(touchBlocker);
    }

    public void setMode(int mode){
        this.rating = mode;
        // Only 1 selects the remark button; 0 or any other value shows the rating bar.
        if (mode == 1){
            remarkView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    public void setRemarkClickListener(View.OnClickListener listener){
        remarkView.setOnClickListener(listener);
    }

    public void setLabel(String label){
        labelView.setText(label);
    }

    public void setRating(int rating){
        ratingBar.setScore(rating);
    }

    public void setRatingListener(RatingBar2.OnRatingListener listener){
        ratingBar.setOnRatingListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener){
        // Registered on the root as well, so tapping the dimmed area around the card triggers the
        // same close action as the button.
        view.setOnClickListener(listener);
        closeView.setOnClickListener(listener);
    }

    public View getView(){
        return view;
    }

}
