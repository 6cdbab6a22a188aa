/*
 * Builds a recommendation prompt view with a label and a close icon, plus two colour schemes that
 * swap its background, text colour and close icon. getView lazily inflates the layout and assigns
 * the child views; the style methods and setters use those fields, so getView has to be called
 * first. Calling the other style method later overrides the background, text colour and icon set
 * by the earlier one.
 */
package com.dj.qinxian.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

public class RecommendationTip {
    private Context context;
    private View view;
    private TextView labelView;
    private ImageView closeView;
    private View bottomView;

    public RecommendationTip(Context context) {
        this.context = context;
    }

    /**
     * Replaces the background with a solid rounded grey, makes the label white, and switches the
     * close icon to its white variant.
     */
    public void applyDarkStyle(){
        Drawable contentDrawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), Color.parseColor("#FAA6A6A6"));
        view.setBackground(contentDrawable);
        labelView.setTextColor(Color.WHITE);
        closeView.setImageResource(R.drawable.ic_novel_recommend_guide_close_white);
    }

    public void setCloseListener(View.OnClickListener listener){
        closeView.setOnClickListener(listener);
    }

    public void setLabel(String label){
        labelView.setText(label);
    }

    public void setRootClickListener(View.OnClickListener listener){
        view.setOnClickListener(listener);
    }

    /**
     * Unlike the dark style, this passes a thin 0.3 dp border width and a faint border colour
     * along with the white fill, and uses the gray close icon.
     */
    public void applyLightStyle(){
        Drawable contentDrawable = Util.getShapeRoundBg(Util.dipToPixel2(0.3f), Color.parseColor("#26000000"), Util.dipToPixel2(16), Color.WHITE);
        view.setBackground(contentDrawable);
        labelView.setTextColor(context.getResources().getColor(R.color.shelf_login_guide_font_color));
        closeView.setImageResource(R.drawable.ic_novel_recommend_guide_close_gray);
    }

    /**
     * The view is inflated once and cached, but the child lookups run again on each call; they
     * point at the same children of the cached view.
     */
    public View getView(){
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.novel_recommendation_tip, null);
        }
        closeView = view.findViewById(R.id.close);
        labelView = view.findViewById(R.id.label);
        bottomView = view.findViewById(R.id.bottom);
        return view;
    }
}
