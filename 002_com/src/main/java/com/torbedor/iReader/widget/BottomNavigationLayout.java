/*
 * Bottom bar that adds an add-to-shelf button at the right and a delete button to its left, next
 * to the base bar's count and select-all views. Both new buttons start disabled, and callers
 * enable them through the getters. setClickListener routes one listener to all three buttons,
 * which carry tags 1, 2 and 3.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.Util;

public class BottomNavigationLayout extends BottomNavigationBaseLayout {

    private TextView deleteView;
    private TextView addToShelfView;

    public BottomNavigationLayout(Context context) {
        super(context);
        initView(context);
    }

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        addToShelfView = new TextView(context);
        // The id is required because the delete button is positioned with LEFT_OF this view.
        addToShelfView.setId(R.id.local_bottom_addbk);
        addToShelfView.setText(getResources().getString(R.string.file_add2shelf_gray));
        addToShelfView.setTextSize(16f);
        // A shared listener sees TAG_CANCEL, value 2, when this add-to-shelf button is tapped.
        addToShelfView.setTag(TAG_CANCEL);
        addToShelfView.setGravity(Gravity.CENTER);
        addToShelfView.setEnabled(false);
        addToShelfView.setTextColor(getResources().getColor(R.color.white));
        addToShelfView.setBackgroundResource(R.drawable.message_bottom_navigation_right_btn_bg);
        // Width starts from Util.dipToPixel2(context, 100) and is cut to three quarters with
        // integer math on screens whose density is at or below 1.5; for example, 150 becomes 112.
        int width = Util.dipToPixel2(context, 100);
        float pixel = context.getResources().getDisplayMetrics().density;
        if (pixel <= 1.5) {
            width = width * 3 / 4;
        }
        LayoutParams lp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(addToShelfView, lp);

        //删除按钮
        deleteView = new TextView(context);
        deleteView.setText(getResources().getString(R.string.high_line_delete));
        deleteView.setTextSize(16f);
        deleteView.setTag(TAG_DELETE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setPadding(Util.dipToPixel2(context, 5), 0, Util.dipToPixel2(context, 5), 0);
        int color = this.getResources().getColor(R.color.colorPrimaryDark);
        // The second color passed below is the same dark primary color run through
        // ReadThemeUtil2.withAlpha with 0.5.
        int pressedColor = ReadThemeUtil2.withAlpha(color, 0.5f);
        int defaultColor = this.getResources().getColor(R.color.color_common_text_disable);
        ColorStateList colorStateList = Util.createColorStateList(color, pressedColor, defaultColor);
        deleteView.setTextColor(colorStateList);
        deleteView.setEnabled(false);

        addToShelfView.setBackgroundResource(R.drawable.message_bottom_navigation_right_btn_bg);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp2.addRule(LEFT_OF, addToShelfView.getId());
        // This right margin leaves a gap between the delete button and the add-to-shelf button.
        lp2.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        addView(deleteView, lp2);
    }

    public TextView getDeleteView() {
        return deleteView;
    }

    public TextView getAddToShelfView() {
        return addToShelfView;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        // The base class attaches the listener to select-all first; the two buttons built here
        // then receive the same listener.
        super.setClickListener(clickListener);
        addToShelfView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
    }


}
