package com.vellelor.iReader.ui.activity.SelectBook2.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

/**
 * A choice card of the reading-preference question (boys' or girls' novels): its content stacked
 * and centred on a rounded, softly tinted card.
 */
public class CollectInfoGenderCard extends LinearLayout {

    public CollectInfoGenderCard(Context context) {
        this(context, null);
    }

    public CollectInfoGenderCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadius(Util.dipToPixel2(12));
        card.setColor(0xFFF7F3F0);
        setBackground(card);
    }
}
