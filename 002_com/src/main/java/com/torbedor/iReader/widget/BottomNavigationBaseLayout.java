/*
 * Base bottom bar for edit modes: it inflates a shared layout holding a count label and a
 * select-all button, and exposes setters for their text. Subclasses add their own buttons in their
 * constructors, after this class's constructor has run. They override setClickListener to hand the
 * same listener to those buttons, which are told apart by the TAG_ constants stored as view tags.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;

public class BottomNavigationBaseLayout extends RelativeLayout {

    private TextView countView;
    private TextView selectAllView;

    public static final int TAG_SELECT_ALL = 1;
    public static final int TAG_CANCEL     = 2;
    public static final int TAG_DELETE     = 3;

    public BottomNavigationBaseLayout(Context context) {
        super(context);
        initView(context);
    }

    public BottomNavigationBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private View.OnClickListener clickListener;

    private void initView(Context context) {
        // Consuming clicks and long clicks keeps touches from reaching views beneath the bar.
        setClickable(true);//防穿透
        setLongClickable(true);//防穿透
        inflate(context, R.layout.bottom_navi_common, this);
        countView = findViewById(R.id.tv_count);
        selectAllView = findViewById(R.id.tv_bottom_select_all);
        selectAllView.setTag(TAG_SELECT_ALL);
        // clickListener is still null during construction, so select-all responds only after
        // setClickListener is called.
        selectAllView.setOnClickListener(clickListener);
        int defaultColor = getResources().getColor(R.color.theme_color_font);
        countView.setTextColor(defaultColor);
        setBackgroundResource(R.color.color_fffcfcfc);

    }


    public void setCount(CharSequence count) {
        countView.setText(count);
    }


    public void setSelectAllText(CharSequence text) {
        selectAllView.setText(text);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        selectAllView.setOnClickListener(clickListener);
    }

    public TextView getSelectAllView() {
        return selectAllView;
    }


}
