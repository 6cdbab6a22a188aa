/*
 * Builds a novel recommendation tip whose look can be switched between a light and a dark style.
 * getView inflates the layout once and refreshes the close icon, label and bottom view references.
 * Both style methods and all setters touch those views or the root, so getView must be called
 * first. Each style replaces the background, the label color and the close icon together, so
 * whichever style ran last decides the look.
 */
package com.dj.guaman.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.tools.Util;

public class NovelRecommendTipView {

    private Context context;
    private View rootView;
    private ImageView closeIcon;
    private TextView label;
    private View bottomView;

    public NovelRecommendTipView(Context context) {
        this.context = context;
    }

    public void applyLightStyle() {
        // Unlike the dark style, this passes a 0.3dp value and a second, translucent color ahead
        // of the shared 16dp value; the fill is white and the close icon gray.
        Drawable bg = Util.getShapeRoundBg(Util.dipToPixel2(0.3f),
                Color.parseColor("#26000000"),Util.dipToPixel2(16),
                Color.WHITE);
        rootView.setBackground(bg);
        label.setTextColor(context.getResources().getColor(R.color.shelf_login_guide_font_color));
        closeIcon.setImageResource(R.drawable.ic_novel_recommend_guide_close_gray);
    }

    public void setRootClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }


    public void setLabelText(String text) {
        label.setText(text);
    }

    public void setCloseClickListener(View.OnClickListener onClickListener) {
        closeIcon.setOnClickListener(onClickListener);
    }

    public void applyDarkStyle() {
        Drawable bg = Util.getShapeRoundBg(0, 0
                ,Util.dipToPixel2(16), Color.parseColor("#FAA6A6A6"));
        rootView.setBackground(bg);
        label.setTextColor(Color.WHITE);
        closeIcon.setImageResource(R.drawable.ic_novel_recommend_guide_close_white);
    }


    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.novel_recommendation_tip, null);
        }
        closeIcon = rootView.findViewById(R.id.close);
        label = rootView.findViewById(R.id.label);
        bottomView = rootView.findViewById(R.id.bottom);
        return rootView;
    }
}
