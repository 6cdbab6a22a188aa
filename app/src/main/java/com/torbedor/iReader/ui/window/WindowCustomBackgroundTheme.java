/*
 * Builds a panel of colour swatches and two buttons, and reports each tap to one listener together
 * with the same customSummary item, which starts keyed to USER_THEME. Swatch taps go through
 * onItemClick, and the swatch is marked selected only when the listener accepts; button taps go
 * through onViewClick with no selection. The colour chosen travels in the view's tag, and isDay is
 * worked out per swatch from that colour.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.OrderedItem;

/**
 * The custom background panel (window 900000002): font colours (id 1, the colour in the view's
 * tag), background colours (id 2), the image button (3) and restoring the saved custom style (4).
 * Each choice applies to the user theme, "theme_user".
 */
public class WindowCustomBackgroundTheme extends WindowBase {

    public interface OnViewClickListener {
        /** A colour was chosen: false refuses it. */
        boolean onItemClick(View view, int id, OrderedItem item, boolean isDay);

        void onViewClick(View view, int id, OrderedItem item, boolean isDay);
    }

    static final String USER_THEME = "theme_user";
    private static final int[] FONT_COLORS = {0xFF464646, 0xFF3A342B, 0xFF2F332F, 0xFF8D8D8D};
    private static final int[] BG_COLORS = {0xFFF5F5F5, 0xFFD2C5A2, 0xFFE2F7E3, 0xFF0E0E0E};

    private OnViewClickListener listener;
    private boolean assetBook;
    /**
     * One item shared by every callback, so a listener that changes it changes what later taps
     * pass on.
     */
    private final OrderedItem customSummary = new OrderedItem();

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
        customSummary.key = USER_THEME;
        customSummary.label = USER_THEME;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setIsAssetBook(boolean assetBook) {
        this.assetBook = assetBook;
    }

    public void setWindowInfo(boolean portrait, boolean immersive, int pageWidth, int pageHeight) {
        isImmersive = immersive;
    }

    public OrderedItem getCustomSummary() {
        return customSummary;
    }

    /** The user theme is in use again (after a colour was refused). */
    public void resetCurrentTheme() {
        // Takes the key from the reading config's current theme, so later callbacks carry that key
        // instead of USER_THEME; the label stays USER_THEME.
        customSummary.key = ConfigMgr.getInstance().getReadConfig().mUseTheme;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout fonts = addRow();
        addLabel(fonts, "\u5b57\u8272");
        for (int color : FONT_COLORS) {
            addSwatch(fonts, color, 1);
        }
        LinearLayout bgs = addRow();
        addLabel(bgs, "\u80cc\u666f");
        for (int color : BG_COLORS) {
            addSwatch(bgs, color, 2);
        }
        LinearLayout buttons = addRow();
        addButton(buttons, "\u56fe\u7247", 3, v -> click(v, 3));
        addButton(buttons, "\u6062\u590d", 4, v -> click(v, 4));
    }

    private void addSwatch(final LinearLayout row, final int color, final int id) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        // The int colour is boxed as an Integer, which listeners read back from the view.
        swatch.setTag(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
        lp.setMargins(dp(6), 0, dp(6), 0);
        row.addView(swatch, lp);
        swatch.setOnClickListener(v -> {
            // The packed RGB is compared as one number, so the red byte weighs most: 0xFFF5F5F5
            // masks to 0xF5F5F5, above 0x404040, so day; 0xFF0E0E0E masks to 0x0E0E0E, so night.
            // Font swatches (id 1) always count as day.
            boolean isDay = (color & 0xFFFFFF) > 0x404040 || id == 1;
            if (listener != null && listener.onItemClick(v, id, customSummary, isDay)) {
                select(row, v);
            }
        });
    }

    private void click(View v, int id) {
        if (listener != null) {
            // Button taps always report isDay as true.
            listener.onViewClick(v, id, customSummary, true);
        }
    }
}
