/*
 * Message-list top bar: a close icon at the left and a fixed title, both one title bar tall, plus
 * an optional second row added by setSubtitle. That row sits below the title bar and holds a
 * subtitle text with a bracketed count to its right, which setTotalCount updates later.
 * setClickListener gives one listener to the close icon and to the bar itself.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

public class MessageTopEditLayout extends RelativeLayout {

    private ImageView closeButton;
    private TextView  subtitleView;
    private TextView  totalCountView;
    public static final int TAG_CLOSE = 1;

    public MessageTopEditLayout(Context context) {
        super(context);
        initView(context);
    }

    public MessageTopEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The icon's width comes from general_icon_size and its height from the title-bar
        // dimension. The title uses the same height, so the two line up vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.general_icon_size),
                getResources().getDimensionPixelSize(R.dimen.general_titlebar_height));
        layoutParams.leftMargin = Util.dipToPixel2(context, 20);
        closeButton = new ImageView(context);
        closeButton.setTag(TAG_CLOSE);
        closeButton.setImageResource(R.drawable.cloud_edit_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(closeButton, layoutParams);

        //Title
        TextView titleView = new TextView(context);
        titleView.setText("编辑状态");
        titleView.setTextSize(16f);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(0xFF222222);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.general_titlebar_height));
        // A 48 left margin keeps the title clear of the close icon, which starts at 20.
        lp1.leftMargin = Util.dipToPixel2(context, 48);
        addView(titleView, lp1);
    }


    public RelativeLayout.LayoutParams createSubtitleLayoutParams() {
        RelativeLayout.LayoutParams SubtitleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_default_height));
        // A top margin equal to the title-bar height places the subtitle row directly under the
        // title row.
        SubtitleLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        return SubtitleLayoutParams;
    }

    /**
     * Has no effect until setSubtitle has created the count view. Negative values show as zero, so
     * -3 displays "(0)" and 12 displays "(12)".
     */
    public void setTotalCount(int count) {
        if (totalCountView != null) {
            int displayCount = count >= 0 ? count : 0;
            totalCountView.setText("(" + displayCount + ")");
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        closeButton.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    /**
     * The argument becomes the view id, which the subtitle row relies on for its RIGHT_OF
     * placement.
     */
    public TextView createTextView(int tag) {
        TextView textView = new TextView(getContext());
        textView.setId(tag);
        textView.setTextSize(14f);
        textView.setTextColor(0xFF4A4A4A);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Each call builds and adds a new subtitle and count pair, and setTotalCount afterwards
     * updates only the most recent count view.
     */
    public void setSubtitle(String subtitleText, int totalCount) {
        subtitleView = createTextView(R.id.message_subtitle);
        RelativeLayout.LayoutParams SubtitleLayoutParams = createSubtitleLayoutParams();
        SubtitleLayoutParams.leftMargin = Util.dipToPixel2(getContext(), 20);
        subtitleView.setText(subtitleText);
        addView(subtitleView, SubtitleLayoutParams);

        totalCountView = createTextView(R.id.message_subtitle_message_totalcount);
        RelativeLayout.LayoutParams totalCountParams = createSubtitleLayoutParams();
        // The count is placed to the right of the view whose id is message_subtitle, which
        // createTextView assigned just above.
        totalCountParams.addRule(RelativeLayout.RIGHT_OF, R.id.message_subtitle);
        totalCountParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.message_top_edit_subtitle_totalcount_leftmargin);
        // Negative totals are clamped so the initial text reads "(0)" instead of a negative
        // number.
        totalCount = totalCount < 0 ? 0 : totalCount;
        totalCountView.setText("(" + totalCount + ")");
        addView(totalCountView, totalCountParams);
    }

}
