/*
 * Builds the extra-video reward dialog's content in code: a white rounded card 290dp wide with the
 * reward icon, a text for what was rewarded and a full-width button for one more video. A close
 * icon sits 30dp below the card. Every part is a public field, so the owning dialog sets the
 * reward text, may swap the icon and attaches the click listeners; nothing here sets rewardedText.
 * The button uses ExemptReadTimeContentView's helpers, so it matches the other dialogs.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

/**
 * The extra-video dialog's content (ExtraVideoRewardDialog): the reward's icon, what was given,
 * the button for one more video and the close button.
 */
public class ExtraVideoContentView extends LinearLayout {

    public ImageView rewardIcon;
    public TextView rewardedText;
    public TextView moreRewardButton;
    public ImageView closeView;

    public ExtraVideoContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0xffffffff));
        int padding = Util.dipToPixel2(20);
        card.setPadding(padding, padding, padding, padding);
        // A fixed 290dp width instead of match-parent keeps the card the same size on wide
        // screens, and the WRAP_CONTENT height grows with the text.
        addView(card, new LayoutParams(Util.dipToPixel2(290), LayoutParams.WRAP_CONTENT));

        rewardIcon = new ImageView(context);
        rewardIcon.setImageResource(R.drawable.extra_reward_video_book_icon);
        // A 60dp square; the drawable scales into it.
        card.addView(rewardIcon, new LayoutParams(Util.dipToPixel2(60), Util.dipToPixel2(60)));

        rewardedText = new TextView(context);
        rewardedText.setTextSize(2, 16);
        rewardedText.setTextColor(0xff222222);
        LayoutParams textLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLP.topMargin = Util.dipToPixel2(12);
        card.addView(rewardedText, textLP);

        moreRewardButton = ExemptReadTimeContentView.button(context, R.string.shell_exempt_watch_video,
                ConstraintColor.Companion.getPrimary().getColor(), ConstraintColor.Companion.getTextAccent().getColor());
        card.addView(moreRewardButton, ExemptReadTimeContentView.buttonParams());

        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.dialog_unlock_read_time_new_close);
        closeView.setContentDescription(context.getString(R.string.shell_window_close));
        LayoutParams closeLP = new LayoutParams(Util.dipToPixel2(30), Util.dipToPixel2(30));
        // This margin is the gap between the card's bottom and the icon, which the vertical parent
        // centres.
        closeLP.topMargin = Util.dipToPixel2(30);
        addView(closeView, closeLP);
    }
}
