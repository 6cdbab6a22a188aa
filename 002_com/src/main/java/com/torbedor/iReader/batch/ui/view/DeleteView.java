/*
 * Builds a vertical bar of a 6 dp divider over a 50 dp full-width delete button. setCount sets the
 * button's label and enabled state from a number, and the accent-based text colours follow that
 * state.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.Util;

public class DeleteView extends LinearLayout{
    private Context context;

    private View divider;
    private TextView deleteButton;

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rl);
        rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 6));
        divider = new View(context);
        divider.setLayoutParams(rl);
        divider.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.local_book_bottom_layer));
        rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 50));
        deleteButton = new TextView(context);
        deleteButton.setLayoutParams(rl);
        deleteButton.setGravity(Gravity.CENTER);
        // Placeholder text, replaced by the first setCount call with a count of zero or more.
        deleteButton.setText("删除（6）");
        deleteButton.setTextSize(16f);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match. The enabled-and-pressed
        // colour must therefore come before the empty set, which matches any state.
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
        drawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FCFCFC")));
        deleteButton.setBackgroundDrawable(drawable);
        int colorAccent = getResources().getColor(R.color.colorAccent);
        // The pressed and disabled text colours are the accent at 50% and 35% alpha, passed with
        // the accent itself to build the state list.
        int pressedColor = ReadThemeUtil2.withAlpha(colorAccent, 0.5f);
        int disabledColor = ReadThemeUtil2.withAlpha(colorAccent, 0.35f);
        deleteButton.setTextColor(Util.createColorStateList(colorAccent, pressedColor, disabledColor));
        addView(divider);
        addView(deleteButton);
    }

    public void setCount(int count){
        // A negative count is ignored, and the label and enabled state stay as they were.
        if(count < 0){
            return;
        }
        String text;
        // Zero shows the plain delete label and disables the button. Any positive count is
        // formatted into the delete string and re-enables the button; 3, for example, fills the
        // format's placeholder with 3.
        if(count == 0){
            text = context.getString(R.string.download_menu_delete);
            deleteButton.setEnabled(false);
        }else{
            deleteButton.setEnabled(true);
            text = String.format(context.getString(R.string.download_delete), count);
        }
        deleteButton.setText(text);
    }
}
