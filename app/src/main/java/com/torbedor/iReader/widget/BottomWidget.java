/*
 * Builds the bar in code: a bottom-right row of a grey label and a RatingBar2, with a rounded,
 * translucent dark bubble stacked in the same corner above it. The bubble starts hidden, and
 * showBubble and refreshBubble toggle it. The two setters hand the rating and click listeners
 * straight to the star bar and the bubble. attachTo moves the widget under a new parent, and
 * isShowing reports whether it is attached and visible.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.RatingBar2;

/**
 * The reading page's bottom bar: the book's rating stars (a tap rates the book) and a bubble above
 * them that announces a posted idea and opens it when tapped.
 */
public class BottomWidget extends FrameLayout {

    private final RatingBar2 mRatingBar;
    private final TextView mBubble;

    public BottomWidget(Context context) {
        super(context);
        int padding = dp(12);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, 0, padding, 0);
        TextView label = new TextView(context);
        label.setText("\u7ed9\u672c\u4e66\u6253\u5206");
        label.setTextColor(0xFF999999);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bar.addView(label);
        mRatingBar = new RatingBar2(context);
        mRatingBar.setStarSize(dp(14));
        mRatingBar.setPadding(dp(8), 0, 0, 0);
        bar.addView(mRatingBar);
        // The row and the bubble both use BOTTOM | RIGHT gravity, so they share the corner and
        // only the bubble's margins place it above the row.
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        mBubble = new TextView(context);
        mBubble.setText("\u60f3\u6cd5\u53d1\u5e03\u6210\u529f\uff0c\u70b9\u51fb\u67e5\u770b");
        mBubble.setTextColor(0xFFFFFFFF);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mBubble.setPadding(padding, dp(6), padding, dp(6));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(dp(14));
        mBubble.setBackground(background);
        // GONE rather than INVISIBLE, so the hidden bubble takes no room in the layout.
        mBubble.setVisibility(GONE);
        LayoutParams bubbleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        bubbleParams.bottomMargin = dp(28);
        bubbleParams.rightMargin = padding;
        addView(mBubble, bubbleParams);
    }

    /**
     * Turns dp into whole pixels for this screen; at density 2.0, dp(12) gives 24 and dp(14) gives
     * 28.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void attachTo(FrameLayout parent, FrameLayout.LayoutParams params) {
        // A view may have only one parent, and addView throws IllegalStateException for a view
        // that still has one, so the widget is detached first.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, params);
    }

    public void setRatingBarListener(RatingBar2.RatingBarListener listener) {
        mRatingBar.setOnRatingListener(listener);
    }

    public void setBubbleClickListener(View.OnClickListener listener) {
        mBubble.setOnClickListener(listener);
    }

    public void showBubble() {
        mBubble.setVisibility(VISIBLE);
    }

    /** The bubble is told once: a refresh after it showed takes it away. */
    public void refreshBubble() {
        mBubble.setVisibility(GONE);
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * False while detached, or while this view or any ancestor is not VISIBLE.
     */
    public boolean isShowing() {
        return getParent() != null && isShown();
    }
}
