/*
 * Builds the ad-free reading dialog's content in code. A centred vertical column holds a title, a
 * large time text and two full-width rounded buttons, and the RelativeLayout around it also pins a
 * close icon to its top right. The static button and buttonParams helpers fix the button look and
 * size, and the other two content views reuse them, so all three dialogs match. The views are
 * public so the owning dialog can set the title and attach click listeners; the time and free-ad
 * texts change only through setTimeText and setAdWallText.
 */
package com.torbedor.iReader.module.driver.main.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

/**
 * The ad-free reading dialog's content (ExemptReadTimeDialog): its title, the ad-free time left,
 * the button that earns more time (a video or the ad wall) and the VIP button, with a close icon
 * at the top right.
 */
public class ExemptReadTimeContentView extends RelativeLayout {

    public TextView titleView;
    public ImageView closeIcon;
    public TextView freeAdButton;
    public TextView vipButton;
    private TextView timeText;

    public ExemptReadTimeContentView(Context context) {
        super(context);
        // One 20dp value, converted to pixels once, pads all four sides of the column.
        int padding = Util.dipToPixel2(20);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(padding, padding, padding, padding);
        // The column is added first and the close icon last, so the icon draws over the column's
        // top right corner instead of pushing it down.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so text sizes follow the user's font scale.
        titleView.setTextSize(2, 17);
        titleView.setTextColor(0xff222222);
        titleView.getPaint().setFakeBoldText(true);
        column.addView(titleView);

        // Empty until the dialog calls setTimeText.
        timeText = new TextView(context);
        timeText.setTextSize(2, 28);
        timeText.setTextColor(ConstraintColor.Companion.getPrimary().getColor());
        LinearLayout.LayoutParams timeLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLP.topMargin = Util.dipToPixel2(12);
        column.addView(timeText, timeLP);

        freeAdButton = button(context, R.string.shell_exempt_watch_video, ConstraintColor.Companion.getPrimary().getColor(),
                ConstraintColor.Companion.getTextAccent().getColor());
        column.addView(freeAdButton, buttonParams());
        vipButton = button(context, R.string.shell_exempt_open_vip, ConstraintColor.Companion.getPrimary().getSoft(),
                ConstraintColor.Companion.getPrimary().getColor());
        column.addView(vipButton, buttonParams());

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.dialog_unlock_read_time_new_close);
        closeIcon.setContentDescription(context.getString(R.string.shell_window_close));
        LayoutParams closeLP = new LayoutParams(Util.dipToPixel2(30), Util.dipToPixel2(30));
        closeLP.addRule(ALIGN_PARENT_RIGHT);
        // Both margins are 12dp, so the icon is inset equally from the top and right edges.
        closeLP.topMargin = closeLP.rightMargin = Util.dipToPixel2(12);
        addView(closeIcon, closeLP);
    }

    /**
     * text is a string resource id, not a literal; fill colours the rounded background and
     * textColor colours the label.
     */
    static TextView button(Context context, int text, int fill, int textColor) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(2, 15);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(22), fill));
        return button;
    }

    static LinearLayout.LayoutParams buttonParams() {
        // Full width, 44dp tall and 16dp below the view above it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(44));
        lp.topMargin = Util.dipToPixel2(16);
        return lp;
    }

    /** The ad-free time left, as AdUtil formats it. */
    public void setTimeText(String time) {
        timeText.setText(time);
    }

    /** What the free-ad button earns (a video's minutes or the ad wall's offer). */
    public void setAdWallText(String text) {
        freeAdButton.setText(text);
    }
}
