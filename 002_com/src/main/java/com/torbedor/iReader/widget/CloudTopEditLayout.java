/*
 * Top bar for cloud-list editing, built in code as a RelativeLayout. It has a select-all text at
 * the left, a title centered in the bar, and a cancel text at the right. setClickListener gives
 * one listener to both texts, which are told apart by TAG_SELECT_ALL and TAG_CANCEL, and also to
 * the bar itself.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class CloudTopEditLayout extends RelativeLayout {

    private TextView titleView;
    private TextView cancelView;
    private TextView selectAllView;

    public static final int TAG_SELECT_ALL = 1;
    public static final int TAG_CANCEL     = 2;

    public CloudTopEditLayout(Context context) {
        super(context);
        initView(context);
    }

    public CloudTopEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        selectAllView = new TextView(getContext());
        selectAllView.setText("全选");
        selectAllView.setTextSize(15f);
        selectAllView.setTag(TAG_SELECT_ALL);
        selectAllView.setTextColor(getResources().getColor(R.color.font_color_black_3));
        selectAllView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Util.dipToPixel2(getContext(), 10);
        lp.addRule(CENTER_VERTICAL);
        // Padding equal to the left margin enlarges the touch area around the short select-all
        // text on every side.
        selectAllView.setPadding(lp.leftMargin, lp.leftMargin, lp.leftMargin, lp.leftMargin);
        addView(selectAllView, lp);

        titleView = new TextView(context);
        titleView.setText(APP.getString(R.string.cloud_list_edit_manager));
        titleView.setTextSize(16f);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(getResources().getColor(R.color.font_color_black_3));
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is centered in the whole bar rather than between the side texts, so it stays
        // in the middle whatever their widths.
        lp1.addRule(CENTER_IN_PARENT);
        addView(titleView, lp1);

        // lp now points to a fresh object, so the select-all view keeps the params it was already
        // given.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = Util.dipToPixel2(context, 10);
        cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setTag(TAG_CANCEL);
        cancelView.setTextSize(14f);
        // Reuses the right margin as padding on all four sides, enlarging the tap area in the same
        // way as select-all.
        cancelView.setPadding(lp.rightMargin, lp.rightMargin, lp.rightMargin, lp.rightMargin);
        cancelView.setTextColor(getResources().getColorStateList(R.color.font_color_black_3));
        addView(cancelView, lp);
    }


    public void setSelectAllText(CharSequence selectAllText) {
        selectAllView.setText(selectAllText);
    }

    public void setClickListener(OnClickListener clickListener) {
        selectAllView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);

        // With a listener on the bar itself, taps on its empty areas are consumed instead of
        // reaching views below.
        setOnClickListener(clickListener);//防穿透
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }


}
