/*
 * Builds the more-ad-free-time dialog's content in code: a padded card with a fixed title, a large
 * time text and one full-width button. A 30dp close icon is added after the card, so it sits below
 * it. The button's look and size come from ExemptReadTimeContentView's shared helpers. The dialog
 * pushes the time left through setTimeText and the offer through setData, which relabels the
 * button.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

/**
 * The "more ad-free time" dialog's content (ExemptReadTimeDialog2): the time left and the button
 * that watches another video for the minutes the offer names, with a close icon under the card.
 */
public class ExemptReadTimeContentViewNew extends LinearLayout {

    public ImageView closeButton;
    public TextView freeAdButton;
    private TextView timeText;

    public ExemptReadTimeContentViewNew(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Util.dipToPixel2(20);
        card.setPadding(padding, padding, padding, padding);
        // The card fills the width; this outer layout only stacks the card and the close icon and
        // centres them.
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(R.string.shell_exempt_time_left);
        title.setTextSize(2, 16);
        title.setTextColor(0xff222222);
        card.addView(title);

        timeText = new TextView(context);
        timeText.setTextSize(2, 28);
        timeText.setTextColor(ConstraintColor.Companion.getPrimary().getColor());
        card.addView(timeText);

        freeAdButton = ExemptReadTimeContentView.button(context, R.string.shell_exempt_watch_video,
                ConstraintColor.Companion.getPrimary().getColor(), ConstraintColor.Companion.getTextAccent().getColor());
        card.addView(freeAdButton, ExemptReadTimeContentView.buttonParams());

        closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.dialog_unlock_read_time_new_close);
        closeButton.setContentDescription(context.getString(R.string.shell_window_close));
        LayoutParams closeLP = new LayoutParams(Util.dipToPixel2(30), Util.dipToPixel2(30));
        // Leaves 16dp under the icon, below the card.
        closeLP.bottomMargin = Util.dipToPixel2(16);
        addView(closeButton, closeLP);
    }

    public void setTimeText(String time) {
        timeText.setText(time);
    }

    /** The offer: the minutes another video adds. */
    public void setData(Bundle data) {
        // A null bundle and a missing key both give null here.
        String minutes = data == null ? null : data.getString("param_exempt_ad_read_time_acquire_reward");
        // With no minutes (null or empty) the button keeps its default watch-video label; with "5"
        // the label becomes the minutes string formatted with 5.
        if (!TextUtils.isEmpty(minutes)) {
            freeAdButton.setText(getContext().getString(R.string.shell_exempt_watch_video_minutes, minutes));
        }
    }
}
