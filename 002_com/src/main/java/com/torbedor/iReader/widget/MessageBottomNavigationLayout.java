/*
 * Message-list bottom bar that adds a single delete button to the base bar's count and select-all
 * views. The button's width comes from Util.dipToPixel2(context, 120), and it is aligned to the
 * right. It starts disabled, and callers enable it through getDeleteView. The override passes the
 * listener to the base select-all button first, then to delete, which carries TAG_CANCEL as its
 * tag.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

public class MessageBottomNavigationLayout extends BottomNavigationBaseLayout {

    private TextView deleteView;

    public MessageBottomNavigationLayout(Context context) {
        super(context);
        initView(context);
    }

    public MessageBottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        //删除按钮
        deleteView = new TextView(context);
        deleteView.setText(getResources().getString(R.string.message_checked_delete));
        deleteView.setTextSize(16f);
        deleteView.setTag(TAG_CANCEL);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setPadding(Util.dipToPixel2(context, 5), 0, Util.dipToPixel2(context, 5), 0);
        deleteView.setEnabled(false);

        deleteView.setTextColor(getResources().getColor(R.color.white));
        deleteView.setBackgroundResource(R.drawable.message_bottom_navigation_right_btn_bg);

        LayoutParams lp2 = new LayoutParams(Util.dipToPixel2(context, 120), LayoutParams.MATCH_PARENT);
        lp2.addRule(ALIGN_PARENT_RIGHT);
        addView(deleteView, lp2);
    }

    public TextView getDeleteView() {
        return deleteView;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        super.setClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
    }


}
