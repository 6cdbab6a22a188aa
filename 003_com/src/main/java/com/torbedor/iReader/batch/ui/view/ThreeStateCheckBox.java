/*
 * Shows a three-state check box as a horizontal row holding a check box and an icon for the
 * indeterminate state, with only one of the two visible at a time. setState switches which child
 * shows and records the state. The children are made non-clickable, so every click reaches the
 * row's own onClick; there toggle flips the box unless the state is indeterminate, and the
 * listener is told the new checked value. Each click is also passed to the analytics helper.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class ThreeStateCheckBox extends LinearLayout implements View.OnClickListener {

    public interface OnStateChangeListener {

        public void onCheckedChanged(boolean isChecked);

    }

    public static final int STATE_UNCHECKED     = 0;
    public static final int STATE_CHECKED       = 1;
    public static final int STATE_INDETERMINATE = 2;

    /**
     * Computed once from the application context when the class is first loaded, so that context
     * must already be available then.
     */
    public static final int PADDING   = Util.dipToPixel(APP.getAppContext(), 3);
    public static final int ICON_SIZE = Util.dipToPixel(APP.getAppContext(), 20);

    private AppCompatCheckBox checkBox;
    private ImageView indeterminateIcon;
    private OnStateChangeListener stateChangeListener;
    private int state;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setPadding(PADDING, PADDING, PADDING, PADDING);

        indeterminateIcon = new ImageView(context);
        indeterminateIcon.setImageResource(R.drawable.icon_disabled);
        lp = new LayoutParams(ICON_SIZE, ICON_SIZE);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.menu_setting_item_summary_margin_top);
        indeterminateIcon.setLayoutParams(lp);
        indeterminateIcon.setClickable(false);
        indeterminateIcon.setFocusable(false);
        indeterminateIcon.setFocusableInTouchMode(false);
        indeterminateIcon.setVisibility(GONE);

        // Inflated without a parent, so layout params are set here by hand before the box is
        // added.
        checkBox = (AppCompatCheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkBox.setLayoutParams(lp);
        // With the children unclickable, all touches go to this layout's own click listener.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);

        setOnClickListener(this);

        addView(checkBox);
        addView(indeterminateIcon);
    }

    public boolean isIndeterminate() {
        return state == STATE_INDETERMINATE;
    }

    /**
     * An unknown value changes no child's visibility but is still stored as the state.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_CHECKED:
            case STATE_UNCHECKED:
                indeterminateIcon.setVisibility(GONE);
                checkBox.setVisibility(VISIBLE);
                // Checked and unchecked share the check box; only its checked flag differs.
                checkBox.setChecked(state == STATE_CHECKED ? true : false);
                break;

            case STATE_INDETERMINATE:
                checkBox.setVisibility(GONE);
                indeterminateIcon.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        this.state = state;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        // Reads the stored state rather than the box, so an indeterminate control reports false.
        return state == STATE_CHECKED;
    }

    /**
     * Returns false and changes nothing while indeterminate; otherwise flips the box and derives
     * the state from it, and the return value tells onClick whether to notify.
     */
    public boolean toggle() {
        if (state == STATE_INDETERMINATE) {
            return false;
        } else {
            checkBox.toggle();
            state = checkBox.isChecked() ? STATE_CHECKED : STATE_UNCHECKED;
            return true;
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public int getState() {
        return state;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (toggle()) {
            if (stateChangeListener != null) {
                // The listener gets the box's checked value after the flip, and is not called for
                // clicks while indeterminate.
                stateChangeListener.onCheckedChanged(checkBox.isChecked());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
