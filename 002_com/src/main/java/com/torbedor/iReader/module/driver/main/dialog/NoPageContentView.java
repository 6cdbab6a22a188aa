/*
 * Builds a dialog body in code, as a vertical stack. A white rounded card holds a bold "watched
 * successfully" title, a single-line message, a fixed illustration and a pill-shaped "extend time"
 * button, and a close icon sits below the card. The title, message, button and close views are
 * public fields, so the owning dialog can set their text and click listeners. All views are
 * created in the constructor, so these fields are set as soon as the view exists.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

public class NoPageContentView extends LinearLayout {

    public ImageView closeButton;
    public TextView titleText;
    public TextView contentText;
    public TextView durationButton;
    private LinearLayout contentLayout;

    /**
     * Every constructor chains to the three-argument one, so initViews runs exactly once per
     * instance.
     */
    public NoPageContentView(Context context) {
        this(context, null);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPageContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        setOrientation(VERTICAL);

        setGravity(Gravity.CENTER_HORIZONTAL);

        // Sizes are converted from dp to pixels once and reused. The 12dp spacing serves both as
        // the margin below the title and message and as the card's background radius argument.
        final int defaultSpace = Util.dipToPixel2(12);

        final int buttonHeight = Util.dipToPixel2(36);

        final int contentWidth = Util.dipToPixel2(290);

        final int contentImageHeight = Util.dipToPixel2(217);

        // 创建内容 View
        contentLayout = new LinearLayout(context);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setBackground(Util.getShapeRoundBg(0,0, defaultSpace, Color.WHITE));
        contentLayout.setLayoutParams(new LayoutParams(contentWidth, LayoutParams.WRAP_CONTENT));
        contentLayout.setPadding(Util.dipToPixel2(20), Util.dipToPixel2(24), Util.dipToPixel2(20), Util.dipToPixel2(24));
        addView(contentLayout);

        // 创建标题
        TextView titleText = new TextView(context);
        titleText.setText("观看成功");
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text sizes here are in sp.
        titleText.setTextSize(2,16);
        titleText.setTextColor(0xff222222);
        titleText.getPaint().setFakeBoldText(true);
        LayoutParams titleTextLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextLP.bottomMargin = defaultSpace;
        titleText.setLayoutParams(titleTextLP);
        titleText.setGravity(Gravity.CENTER);
        contentLayout.addView(titleText);
        this.titleText = titleText;

        // 创建文本
        TextView contentText = new TextView(context);
        contentText.setTextSize(2,14);
        contentText.setTextColor(0xbf333333);
        // Long messages stay on one line and end with an ellipsis.
        contentText.setMaxLines(1);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams contentTextLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentTextLP.bottomMargin = defaultSpace;
        contentText.setLayoutParams(contentTextLP);
        contentText.setGravity(Gravity.CENTER);
        contentLayout.addView(contentText);
        this.contentText = contentText;

        // 创建背景图
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.no_page_ad_dialog_content_bg);
        imageView.setLayoutParams(new LayoutParams(contentWidth, contentImageHeight));
        contentLayout.addView(imageView);

        // 创建按钮
        TextView buttonText = new TextView(context);
        buttonText.setTextSize(2,14);
        // The text and background colors are read from ConstraintColor once, when the view is
        // built.
        buttonText.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        // A minimum width of 190dp keeps the short label as a wide pill. The corner radius of 18dp
        // is half of the 36dp height, which rounds the ends fully.
        buttonText.setMinWidth(Util.dipToPixel2(190));
        LayoutParams buttonTextLP = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
        buttonTextLP.topMargin = Util.dipToPixel2(24);
        buttonText.setLayoutParams(buttonTextLP);
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setIncludeFontPadding(true);
        buttonText.setText("续时长");
        buttonText.setBackground(Util.getShapeRoundBg(0,0, Util.dipToPixel2(18), ConstraintColor.Companion.getPrimary().getColor()));
        contentLayout.addView(buttonText);
        this.durationButton = buttonText;

        // 创建关闭按钮
        ImageView closeButton = new ImageView(context);
        // The 30dp close icon is added to the outer layout, not the card, with a 30dp gap below
        // the card.
        LayoutParams closeButtonLP = new LayoutParams(Util.dipToPixel2(30), Util.dipToPixel2(30));
        closeButtonLP.topMargin = Util.dipToPixel2(30);
        closeButton.setLayoutParams(closeButtonLP);
        closeButton.setBackgroundResource(R.drawable.dialog_unlock_read_time_new_close);
        addView(closeButton);

        this.closeButton = closeButton;
    }
}
