/*
 * Builds, in code, a vertical column centred horizontally that holds a 290dp-wide white card and,
 * below it, a 30dp close image. The card stacks a bold title, a one-line tip, a fixed-size image
 * and a 36dp-high continue button. Every constructor chains to the three-argument one, which calls
 * initViews(), so the public view fields are set whichever constructor is used. The dialog reads
 * and fills those fields directly.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.guaman.R;
import com.torbedor.iReader.tools.Util;

public class NoPageContentView extends LinearLayout {


    public ImageView closeButton;
    public TextView continueButton;
    public TextView tipView;
    private LinearLayout contentLayout;
    public TextView titleView;

    public NoPageContentView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        int padding12 = Util.dipToPixel2(12);
        int padding18 = Util.dipToPixel2(18);
        int padding20 = Util.dipToPixel2(20);
        int padding24 = Util.dipToPixel2(24);
        int padding30 = Util.dipToPixel2(30);

        // contentWidth sizes both the card and the image, and contentHeight sizes only the image.
        int limitRewardWidth = Util.dipToPixel2(190);
        int limitRewardHeight = Util.dipToPixel2(36);
        int contentWidth = Util.dipToPixel2(290);
        int contentHeight = Util.dipToPixel2(217);

        // 1. content
        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(VERTICAL);
        // The background is built with the 12dp value, the same value used for the title and tip
        // bottom margins.
        contentLayout.setBackground(Util.getShapeRoundBg(0, 0, padding12, Color.WHITE));
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLp);
        contentLayout.setPadding(padding20, padding24, padding20, padding24);
        addView(contentLayout);

        // 1.1 title
        titleView = new TextView(context);
        titleView.setText("观看成功");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.argb(255, 34, 34, 34));
        TextPaint paint = titleView.getPaint();
        // Bold comes from the paint, so the title looks bold without a bold typeface.
        paint.setFakeBoldText(true);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.bottomMargin = padding12;
        titleView.setLayoutParams(titleLp);
        titleView.setGravity(Gravity.CENTER);
        contentLayout.addView(titleView);

        // 1.2 tips
        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Alpha 191 of 255 gives about 75% opacity on the dark grey.
        tipView.setTextColor(Color.argb(191, 51, 51, 51));
        // Held to one line with a trailing ellipsis, so a long tip text from the dialog cannot
        // make the card taller.
        tipView.setMaxLines(1);
        tipView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipLp.bottomMargin = padding12;
        tipView.setLayoutParams(tipLp);
        tipView.setGravity(Gravity.CENTER);
        contentLayout.addView(tipView);

        // 1.3 image content
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.no_page_ad_dialog_content_bg);
        LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(contentWidth, contentHeight);
        imageView.setLayoutParams(imageViewLp);
        contentLayout.addView(imageView);

        // 1.4 continue button
        continueButton = new TextView(context);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        continueButton.setTextColor(Color.argb(255, 34, 34, 34));
        // At least 190dp wide and wider for longer text from the dialog, while the height stays
        // fixed at 36dp.
        continueButton.setMinWidth(limitRewardWidth);
        LinearLayout.LayoutParams continueBuyLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, limitRewardHeight);
        continueBuyLayoutParams.topMargin = padding24;
        continueButton.setLayoutParams(continueBuyLayoutParams);
        continueButton.setGravity(Gravity.CENTER);
        continueButton.setIncludeFontPadding(true);
        // Default label, which the dialog replaces when its bundle supplies a non-empty one.
        continueButton.setText("续时长");
        // The 18dp value passed here is half of the 36dp button height.
        continueButton.setBackground(Util.getShapeRoundBg(0, 0, padding18, Color.argb(255, 255, 215, 110)));
        contentLayout.addView(continueButton);

        // 2. close button
        closeButton = new ImageView(context);
        LinearLayout.LayoutParams closeButtonLp = new LinearLayout.LayoutParams(padding30, padding30);
        closeButtonLp.topMargin = padding30;
        closeButton.setLayoutParams(closeButtonLp);
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        // Added to the outer column rather than the card, so it sits 30dp below the card.
        addView(closeButton);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built here so that every constructor path ends with the full view tree in place.
        initViews(context);
    }
}
