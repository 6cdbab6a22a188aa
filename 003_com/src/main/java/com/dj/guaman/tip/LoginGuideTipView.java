/*
 * Builds a login guide tip. getView inflates the layout once, and on every call gives it a rounded
 * translucent dark background and looks up the close button, label and bottom view. The setters
 * use those looked-up views, so getView must run before any of them or they throw
 * NullPointerException.
 */
package com.dj.guaman.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.tools.Util;

public class LoginGuideTipView {
    private Context context;
    private View rootView;
    private View closeView;
    private TextView label;
    private View bottomView;

    public LoginGuideTipView(Context context) {
        this.context = context;
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    public void setRootClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }


    public void setCloseClickListener(View.OnClickListener onClickListener) {
        closeView.setOnClickListener(onClickListener);
    }

    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.login_guide_tip, null);
        }
        // The background drawable is recreated and set again on each getView call.
        Drawable bg = Util.getShapeRoundBg(0, 0
                , Util.dipToPixel2(8), Color.parseColor("#D9000000"));
        rootView.setBackground(bg);
        closeView = rootView.findViewById(R.id.close);
        label = rootView.findViewById(R.id.label);
        bottomView = rootView.findViewById(R.id.bottom);
        return rootView;
    }
}
