/*
 * A horizontal badge, built in code, that shows a coin icon followed by bold text such as "+20".
 * setSize fixes its dimensions and stores the corner radius, and setNightMode reuses that radius
 * when it swaps the icon, text colour and background colour, so setSize should run before
 * setNightMode. setCount writes the text only when the number changes, and setIconAndTextSize
 * resizes both children.
 */
package com.torbedor.iReader.read.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.muxiang.R;
import com.torbedor.iReader.tools.Util;

public class CoinTagLayout extends LinearLayout {

    private int radius;
    private ImageView coinIcon;
    private TextView coinText;
    private int count;

    public CoinTagLayout(Context context) {
        this(context, null);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoinTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        // Wrap-content size until setSize replaces it with fixed dimensions.
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        coinIcon = new ImageView(context);
        int imageRid = R.drawable.ic_coin;
        coinIcon.setImageResource(imageRid);
        // FIT_XY stretches the icon to whatever bounds setIconAndTextSize gives it, ignoring its
        // aspect ratio.
        coinIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(coinIcon);

        coinText = new TextView(context);
        coinText.setTextColor(0xffffffff);
        coinText.getPaint().setFakeBoldText(true);
        coinText.setMaxLines(1);
        // This value is in sp, the TextView default unit, the same unit setIconAndTextSize later
        // sets explicitly.
        coinText.setTextSize(11);
        coinText.setIncludeFontPadding(false);
        LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A one-dip gap separates the text from the icon.
        textLP.leftMargin = Util.dipToPixel2(1);
        this.addView(coinText, textLP);
    }

    /**
     * @param width
     * @param height
     * @param radius 圆角半径
     */
    public void setSize(int width, int height, int radius) {
        // The radius is kept so that setNightMode can rebuild the background with the same
        // corners.
        this.setLayoutParams(new LayoutParams(width, height));
        this.radius = radius;
        Drawable drawable = Util.getShapeRoundBg(radius, 0, radius, 0, 0xffff9600);
        this.setBackground(drawable);
    }

    /**
     * If setSize has not run, radius is still 0 and that value is passed to the rebuilt
     * background.
     */
    public void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            coinText.setTextColor(0xff333333);
            int noPandantRid = R.drawable.ic_coin_night;
            coinIcon.setImageResource(noPandantRid);
            Drawable drawable = Util.getShapeRoundBg(radius, 0, radius, 0, 0xff1f1200);
            this.setBackground(drawable);
        } else {
            coinText.setTextColor(0xffffffff);
            int imageRid = R.drawable.ic_coin;
            coinIcon.setImageResource(imageRid);
            Drawable drawable = Util.getShapeRoundBg(radius, 0, radius, 0, 0xffff9600);
            this.setBackground(drawable);
        }
    }

    public void setCount(int count) {
        // Repeated values are skipped; because count starts at 0, a first call with 0 leaves the
        // text unset.
        if (this.count == count) return;
        if (coinText != null) {
            coinText.setText("+" + count);
            this.count = count;
        }
    }

    //设置金币图标和文本的大小
    public void setIconAndTextSize(int iconSize, int textSize) {
        if (coinIcon != null) {
            // Replaces the icon's params with a square of iconSize by iconSize pixels, dropping
            // any margins it had.
            coinIcon.setLayoutParams(new LayoutParams(iconSize, iconSize));
        }
        if (coinText != null) {
            // textSize is taken in sp, matching the unit of the initial size of 11.
            coinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
