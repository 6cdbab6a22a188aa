/*
 * Horizontal bottom bar for cloud-list editing: a delete button and an add-to-shelf button share
 * the width, with a thin divider between them. Both buttons start disabled, and callers toggle
 * them through the getters. One listener from setClickListener serves both buttons: delete carries
 * TAG_CANCEL and add-to-shelf carries TAG_ADD_TO_SHELF. hideButtons removes the delete button and
 * the divider.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class CloudBottomEditLayout extends LinearLayout {

    private TextView addToShelfView;
    private TextView deleteView;
    private View     divider;

    public static final int TAG_ADD_TO_SHELF = 1;
    public static final int TAG_CANCEL       = 2;

    public CloudBottomEditLayout(Context context) {
        super(context);
        initView(context);
    }

    public CloudBottomEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The bar consumes clicks and long clicks so that touches do not pass through to views
        // beneath it.
        setClickable(true);//防穿透
        setLongClickable(true);//防穿透
        setOrientation(LinearLayout.HORIZONTAL);
        // Vertical centering applies to the children, which keeps the short divider in the middle
        // of the bar's height.
        setGravity(Gravity.CENTER_VERTICAL);

        //删除按钮
        deleteView = new TextView(context);
        deleteView.setText(getResources().getString(R.string.high_line_delete));
        deleteView.setTextSize(15f);
        deleteView.setTag(TAG_CANCEL);
        deleteView.setGravity(Gravity.CENTER);
        int nomal = getResources().getColor(R.color.font_color_black_3);
        int disable = getResources().getColor(R.color.font_color_black_9);
        deleteView.setTextColor(Util.createColorStateList(nomal, nomal, disable));
        deleteView.setEnabled(false);
        // With width 0 and weight 1 on both buttons, they split whatever width the divider leaves,
        // half each.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.weight = 1;
        addView(deleteView, lp2);

        //分割线
        divider = new View(context);
        // The divider is a fixed 2 pixels wide, with its height taken from Util.dipToPixel2(20).
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2, Util.dipToPixel2(20));
        divider.setBackgroundColor(APP.getResources().getColor(R.color.idea_list_divider_color));
        addView(divider, lp);

        //添加至书架按钮
        addToShelfView = new TextView(context);
        addToShelfView.setId(R.id.local_bottom_addbk);
        addToShelfView.setText(getResources().getString(R.string.file_add2shelf_gray));
        addToShelfView.setTextSize(15f);
        addToShelfView.setTag(TAG_ADD_TO_SHELF);
        addToShelfView.setGravity(Gravity.CENTER);
        addToShelfView.setEnabled(false);
        int shelfColor = getResources().getColor(R.color.common_selected_red_color);
        int shelfDisable = getResources().getColor(R.color.font_color_black_9);
        addToShelfView.setTextColor(Util.createColorStateList(shelfColor, shelfColor, shelfDisable));
        // This matches the delete button's weight, so the two buttons stay equal in width while
        // both are visible.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.weight = 1;
        addView(addToShelfView, lp1);
    }

    public TextView getDeleteView() {
        return deleteView;
    }

    public void setClickListener(OnClickListener clickListener) {
        addToShelfView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
    }

    /**
     * GONE views take no space and no share of weight, so the still-weighted add-to-shelf button
     * then spans the whole bar.
     */
    public void hideButtons() {
        divider.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
    }

    public void setDeleteText(CharSequence deleteText) {
        deleteView.setText(deleteText);
    }

    public TextView getAddToShelfView() {
        return addToShelfView;
    }

}
