/*
 * Builds, in code, the view tree for the coin toast: a fixed 152x138dp frame holding an 80dp icon
 * at its top, a row with a bold title and a smaller bottom-aligned subtitle, and a message line
 * below. Construction only creates and positions the views. Colors, icon and background come from
 * applyTheme, which reads the night-mode flag each time it runs, so it must be called after
 * construction and again if the mode changes. The setters then adjust text, frame size and message
 * padding on the children built in buildViews.
 */
package com.torbedor.iReader.ad.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ShapeDrawableUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class GlobalToastLayout extends FrameLayout {

    /**
     * Fixed-size inner frame. Its children are placed by top margin alone, so their vertical
     * positions come from those margins rather than from the order they are added.
     */
    private ViewGroup contentContainer;
    private ImageView iconView;
    private LinearLayout textRow;
    private TextView titleText;
    private TextView subtitleText;
    private TextView messageText;

    public GlobalToastLayout(Context context) {
        this(context, null);
    }

    public GlobalToastLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildViews();
    }

    /**
     * Night mode uses a gray text color. Day mode uses opaque white, to read against the mostly
     * opaque black day background.
     */
    private int getTextColor() {
        return isNightMode() ? 0xff8d8d8d : 0xFFFFFFFF;
    }

    private void buildViews() {
        contentContainer = new FrameLayout(getContext());
        LayoutParams containerParams = new LayoutParams(Util.dipToPixel2(152), Util.dipToPixel2(138));
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentContainer.setLayoutParams(containerParams);
        addView(contentContainer);

        iconView = new ImageView(getContext());
        LayoutParams iconParams = new LayoutParams(Util.dipToPixel2(80), Util.dipToPixel2(80));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        contentContainer.addView(iconView);

        textRow = new LinearLayout(getContext());
        textRow.setOrientation(LinearLayout.HORIZONTAL);
        textRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Top margins place the children inside the 138dp frame. The icon spans 0 to 80dp, the
        // text row starts at 67dp and so overlaps the icon's lower 13dp, and the message starts at
        // 101dp.
        rowParams.topMargin = Util.dipToPixel2(67);
        textRow.setLayoutParams(rowParams);
        contentContainer.addView(textRow);

        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        titleText.getPaint().setFakeBoldText(true);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleParams);
        textRow.addView(titleText);

        subtitleText = new TextView(getContext());
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity plus a 2dp bottom margin pushes the smaller 14dp subtitle toward the
        // bottom of the row set by the 24dp title, instead of centering it.
        subtitleParams.gravity = Gravity.BOTTOM;
        subtitleParams.leftMargin = Util.dipToPixel2(2);
        subtitleParams.bottomMargin = Util.dipToPixel2(2);
        subtitleText.setLayoutParams(subtitleParams);
        textRow.addView(subtitleText);

        messageText = new TextView(getContext());
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Default message, kept unless setMessage replaces it.
        messageText.setText("恭喜获得");
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageParams.topMargin = Util.dipToPixel2(101);
        messageText.setLayoutParams(messageParams);
        contentContainer.addView(messageText);
    }

    /**
     * Sets the icon, the text color of all three TextViews and the rounded background for
     * whichever mode PluginRely.getEnableNight reports now. Nothing updates them afterward on its
     * own.
     */
    public void applyTheme() {
        iconView.setImageDrawable(getIconDrawable());
        titleText.setTextColor(getTextColor());
        subtitleText.setTextColor(getTextColor());
        messageText.setTextColor(getTextColor());
        setBackground(getBackgroundDrawable());
    }

    private boolean isNightMode() {
        return PluginRely.getEnableNight();
    }

    private Drawable getIconDrawable() {
        if (isNightMode()) {
            return APP.getResources().getDrawable(R.drawable.ic_global_toast_night);
        }
        return APP.getResources().getDrawable(R.drawable.ic_global_toast);
    }

    private Drawable getBackgroundDrawable() {
        if (isNightMode()) {
            return ShapeDrawableUtil.createRoundRect(Util.dipToPixel2(7), 0xff333333);
        }
        // The day background is black with alpha 0xCC (204 of 255, about 80% opaque), with the
        // same 7dp rounded corners as the night variant.
        return ShapeDrawableUtil.createRoundRect(Util.dipToPixel2(7), 0xCC000000);
    }

    public void setContainerHeight(int heightPx) {
        // Mutates the existing params and reassigns them, because reassigning is what makes the
        // frame request a new layout with the new size; setContainerWidth works the same way.
        ViewGroup.LayoutParams containerParams = contentContainer.getLayoutParams();
        containerParams.height = heightPx;
        contentContainer.setLayoutParams(containerParams);
    }

    public void setContainerWidth(int widthPx) {
        ViewGroup.LayoutParams containerParams = contentContainer.getLayoutParams();
        containerParams.width = widthPx;
        contentContainer.setLayoutParams(containerParams);
    }

    public void setTitle(String value) {
        titleText.setText(value);
    }

    public void setSubtitle(String value) {
        subtitleText.setText(value);
    }

    public void setMessage(String value) {
        messageText.setText(value);
    }

    public void setMessagePadding(int leftPx, int topPx, int rightPx, int bottomPx) {
        messageText.setPadding(leftPx, topPx, rightPx, bottomPx);
    }
}
