/*
 * Builds a rounded white dialog body with a message and two buttons, and sends each button tap to
 * a single DialogClickListener. The constructor inflates the layout and caches the child views, so
 * the text setters only change views found there. Callers fill the texts with setContentText and
 * setButtonTexts and install the listener with setButtonListener. The listener may be set before
 * or after the dialog is shown, because onClick reads the field at tap time.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;

public class DialogContentLayout extends NightShadowLinearLayout implements View.OnClickListener {
    private TextView contentText;
    private View divider;
    private TextView leftButton;
    private TextView rightButton;
    private DialogClickListener listener;

    public DialogContentLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Runs once, from the constructor. The same 12dp radius is used for the shadow corners and for
     * the background shape, so the two outlines match.
     */
    private void initViews(Context context){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
        // 15: 四个角都为圆角
        setCorners(Util.dipToPixel4(12f), 15);
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel4(12f), Color.WHITE));

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below search this view.
        inflate(context, R.layout.dialog_base_content_btn_layout, this);
        contentText = findViewById(R.id.Id_dialog_content_tv);
        divider = findViewById(R.id.Id_dialog_divider_v);
        leftButton = findViewById(R.id.Id_dialog_btn_left);
        rightButton = findViewById(R.id.Id_dialog_btn_right);

        // Both buttons share this view as their click handler, and onClick tells them apart by
        // identity.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A tap with no listener installed still reaches the tracking call at the end. The
        // identity checks choose which callback gets the tapped button.
        if (listener != null) {
            if (v == leftButton) {
                listener.onClickLeftBtn(leftButton);
            } else if (v == rightButton) {
                listener.onClickRightBtn(rightButton);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hides the left button and the divider but leaves the right button visible, which gives a
     * single-button dialog.
     */
    public void hideButtons(){
        if (leftButton != null){
            leftButton.setVisibility(GONE);
        }
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    public void setContentText(String content){
        if (contentText != null){
            contentText.setText(content);
        }
    }

    public void setButtonTexts(String left, String right){
        if (leftButton != null){
            leftButton.setText(left);
        }
        if (rightButton != null){
            rightButton.setText(right);
        }
    }

    public void setButtonListener(DialogClickListener listener) {
        this.listener = listener;
    }

}
