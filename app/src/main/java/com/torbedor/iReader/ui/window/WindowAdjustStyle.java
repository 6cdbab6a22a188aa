/*
 * Shows one button per text style in a row, and marks the style in use as selected. initStyleInfo
 * must come before build, which reads the styles and the current style key; without styles, only
 * the label is shown. A click asks the style filter first and moves the selection only if the
 * filter accepts the item. getStyle2Layout maps a style key to its page layout, and when the
 * window closes, the close listener receives the row's label text.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.ui.extension.view.listener.ConfigItemFilter;
import com.torbedor.iReader.ui.extension.view.listener.TextCallback;

import java.util.Map;

/**
 * The spacing panel (window 900000002): the text styles (line and paragraph spacing with their
 * page layouts); a choice reaches the filter with position 2. Closing tells the close listener.
 */
public class WindowAdjustStyle extends WindowBase {
    private boolean portrait;
    private String useStyle;
    private Map<String, OrderedItem> styles;
    private Map<String, OrderedItem> layouts;
    private ConfigItemFilter styleItemListener;
    private TextCallback closeListener;

    public WindowAdjustStyle(Context context) {
        super(context);
    }

    public void initStyleInfo(boolean portrait, String useStyle, Map<String, OrderedItem> styles, Map<String, OrderedItem> layouts) {
        this.portrait = portrait;
        this.useStyle = useStyle;
        this.styles = styles;
        this.layouts = layouts;
    }

    public void setListenerStyleItem(ConfigItemFilter listener) {
        styleItemListener = listener;
    }

    public void setListenerClose(TextCallback listener) {
        closeListener = listener;
    }

    /**
     * Takes the layout stored under the style key, or the first layout in the map's iteration
     * order; returns null when there are no layouts.
     */
    public OrderedItem getStyle2Layout(String style) {
        if (layouts == null || layouts.isEmpty()) {
            return null;
        }
        OrderedItem layout = layouts.get(style);
        return layout != null ? layout : layouts.values().iterator().next();
    }

    @Override
    public void build(int id) {
        super.build(id);
        final LinearLayout row = addRow();
        addLabel(row, "\u95f4\u8ddd");
        if (styles == null) {
            return;
        }
        for (final OrderedItem item : styles.values()) {
            TextView b = addButton(row, item.label, item, v -> {
                // Without a filter every choice is selected; otherwise a false from accept leaves
                // the selection where it was.
                if (styleItemListener == null || styleItemListener.accept(item, 2)) {
                    select(row, v);
                }
            });
            // Preselects the button whose key equals the style passed to initStyleInfo.
            if (item.key.equals(useStyle)) {
                select(row, b);
            }
        }
    }

    @Override
    public void onCloseAnimation() {
        if (closeListener != null) {
            // The listener receives the same text as the row's label.
            closeListener.onText("\u95f4\u8ddd");
        }
    }
}
