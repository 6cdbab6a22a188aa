/*
 * Builds a horizontal coin badge in code: a coin icon followed by a bold one-line "+count" label.
 * Callers size it with setTagSize and setIconAndTextSize, and set the count. setNightMode swaps
 * text color, icon and background color. It reuses the corner radius stored by setTagSize, so the
 * badge should be sized before switching modes, or the radius is 0.
 */
package com.torbedor.iReader.read.task;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

public class CoinTagLayout extends LinearLayout {

    private ImageView iconView;

    private int coinCount;
    private TextView countView;
    private int cornerRadius;


    public CoinTagLayout(Context context) {
        this(context, null);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are built here, so every constructor path ends with the icon and label in
        // place.
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Wrap-content params are only a default; setTagSize replaces them with a fixed size.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_coin);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iconView);

        countView = new TextView(context);
        countView.setTextColor(0xFFFFFFFF);
        countView.getPaint().setFakeBoldText(true);
        countView.setMaxLines(1);
        // The single-argument setTextSize uses scaled pixels, the same unit setIconAndTextSize
        // applies.
        countView.setTextSize(11);
        countView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams countLayoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1 dp gap separates the label from the icon.
        countLayoutParams.leftMargin = Util.dipToPixel2(1);
        addView(countView, countLayoutParams);
    }


    public void setCoinCount(int count) {
        // Repeated values skip the text update. Because coinCount starts at 0, a first call with 0
        // returns here and leaves the label empty.
        if (coinCount == count) return;
        if (countView == null) return;
        countView.setText("+" + count);
        this.coinCount = count;
    }

    /**
     * Fixes the badge's width and height and gives it the orange rounded background. The radius r
     * is stored for setNightMode to rebuild the background.
     */
    public void setTagSize(int width, int height, int r) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(layoutParams);
        cornerRadius = r;
        setBackground(Util.getShapeRoundBg(r, 0, r, 0, 0xFFFF9600));
    }

    public void setIconAndTextSize(int iconSize, int textSize) {
        if(iconView != null) {
            // The icon becomes a square of iconSize pixels, and FIT_XY stretches the drawable to
            // fill it.
            iconView.setLayoutParams(new LayoutParams(iconSize, iconSize));
        }
        if(countView != null) {
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Night mode uses dark text, a night coin icon and a dark background. Day mode restores the
     * colors set in initViews and setTagSize.
     */
    public void setNightMode(boolean isNightMode){
        if(isNightMode){
            countView.setTextColor(0xFF333333);
            iconView.setImageResource(R.drawable.ic_coin_night);
            setBackground(Util.getShapeRoundBg(cornerRadius, 0, cornerRadius, 0, 0xFF1F1200));
        }else{
            countView.setTextColor(0xFFFFFFFF);
            iconView.setImageResource(R.drawable.ic_coin);
            setBackground(Util.getShapeRoundBg(cornerRadius, 0, cornerRadius, 0, 0xFFFF9600));
        }
    }
}
