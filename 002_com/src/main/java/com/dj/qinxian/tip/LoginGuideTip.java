/*
 * Builds a login prompt view that is inflated once from a layout and given a rounded, translucent
 * dark background. getView must run before any setter, because the setters use the root and child
 * views that only getView assigns; calling a setter first dereferences null.
 */
package com.dj.qinxian.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

public class LoginGuideTip {
    private Context context;
    private View view;
    private View closeView;
    private TextView labelView;
    private View bottomView;

    public LoginGuideTip(Context context) {
        this.context = context;
    }

    public void setCloseListener(View.OnClickListener listener){
        closeView.setOnClickListener(listener);
    }

    public void setRootClickListener(View.OnClickListener listener){
        view.setOnClickListener(listener);
    }

    public void setLabel(String label){
        labelView.setText(label);
    }

    /**
     * The inflation is cached, but each call re-applies the background and looks up the child
     * views again, so repeated calls return the same view in the same state.
     */
    public View getView(){
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.login_guide_tip, null);
        }
        Drawable contentDrawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), Color.parseColor("#D9000000"));
        view.setBackground(contentDrawable);
        closeView = view.findViewById(R.id.close);
        labelView = view.findViewById(R.id.label);
        bottomView = view.findViewById(R.id.bottom);

        return view;
    }
}
