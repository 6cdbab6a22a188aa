/*
 * Rebuilds the panel from scratch: the font row, the theme row from the inherited code, a row of
 * style buttons and finally the shared WindowReadType view. Theme and style buttons are marked at
 * build from the names given to setUserSet, and later through changeThemeSelected and
 * changeStyleSelected, which match by item key. A style tap is offered to the filter and is marked
 * only if the filter accepts it.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.OrderedItem;

import java.util.Map;

/**
 * The font panel (window 900000001): font size, the themes (the filter hears action 1), the text
 * styles (action 2; each style has the page layout of the same name), and the screen direction and
 * page-turn row.
 */
public class WindowReadFont extends WindowReadMenuSetting {
    /** The item last chosen in the panel, kept while the reader is open. */
    public static int gLastItemIndex;

    private final int languageMode;
    private final int verMode;
    private boolean bookVip;
    private String useLayout;
    private String useStyle;
    private Map<String, OrderedItem> styles;
    private Map<String, OrderedItem> layouts;
    private LinearLayout themeRow;
    private LinearLayout styleRow;
    private final WindowReadType windowReadType;

    public WindowReadFont(Context context, AbsBook book, int languageMode, int verMode) {
        super(context, book);
        this.languageMode = languageMode;
        this.verMode = verMode;
        // Made once, so each build re-adds the same view.
        windowReadType = new WindowReadType(context);
    }

    public void setBookVip(boolean vip) {
        bookVip = vip;
    }

    public void setListener(int fontSize, ListenerFont listener) {
        // No font name is passed, so the font button shows an empty label.
        initFontInfo(fontSize, null, listener);
    }

    public void setUserSet(String useTheme, String useLayout, String useStyle) {
        // Overwrites the theme name that the parent's initThemeInfo stores.
        this.useTheme = useTheme;
        this.useLayout = useLayout;
        this.useStyle = useStyle;
    }

    public void setSummaryMap(Map<String, OrderedItem> themes, Map<String, OrderedItem> styles, Map<String, OrderedItem> layouts) {
        this.themes = themes;
        this.styles = styles;
        this.layouts = layouts;
    }

    /** The page layout that goes with a style: the one of the same name, else the first. */
    public OrderedItem getStyle2Layout(String style) {
        if (layouts == null || layouts.isEmpty()) {
            return null;
        }
        OrderedItem layout = layouts.get(style);
        // Falls back to the map's first value in its iteration order; null comes back only when
        // there are no layouts.
        return layout != null ? layout : layouts.values().iterator().next();
    }

    public WindowReadType getWindowReadType() {
        return windowReadType;
    }

    @Override
    public void build(int id) {
        // Clears the rows of an earlier build instead of calling the parent build. This also
        // detaches windowReadType, which addView below would refuse if it still had a parent.
        mButtomLayout.removeAllViews();
        buildFontRow();
        themeRow = buildThemeRow();
        // Without a style map no style row exists, and changeStyleSelected then does nothing.
        if (styles != null) {
            styleRow = addRow();
            addLabel(styleRow, "\u6392\u7248");
            for (final OrderedItem item : styles.values()) {
                TextView b = addButton(styleRow, item.label, item, v -> {
                    // With no filter, every style tap is accepted.
                    if (styleItemListener == null || styleItemListener.accept(item, 2)) {
                        select(styleRow, v);
                    }
                });
                if (item.key.equals(useStyle)) {
                    select(styleRow, b);
                }
            }
        }
        mButtomLayout.addView(windowReadType, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void changeThemeSelected(OrderedItem item) {
        markKey(themeRow, item);
    }

    public void changeStyleSelected(OrderedItem item) {
        markKey(styleRow, item);
    }

    private static void markKey(LinearLayout row, OrderedItem item) {
        if (row == null || item == null) {
            return;
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            Object tag = row.getChildAt(i).getTag();
            // Children whose tag is not an OrderedItem, such as the row label, are skipped; every
            // child with a matching key is selected.
            if (tag instanceof OrderedItem && ((OrderedItem) tag).key.equals(item.key)) {
                select(row, row.getChildAt(i));
            }
        }
    }
}
