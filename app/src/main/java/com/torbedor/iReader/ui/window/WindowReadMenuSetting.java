/*
 * Lays out a font row, a theme row, a page-turn row and a row of action buttons, each button
 * tagged so that one listener per row can tell them apart. Font size changes are worked out here
 * and passed to the font listener, and theme taps pass through the filter first. Effect and action
 * taps go straight to the caller's listeners, which mark the new effect with setPageItemSelector.
 * The init and set methods must run before build, which reads their values once.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ConfigItemFilter;

import java.util.Map;

/**
 * The reading settings panel (window 900000001): font size and font, the themes (the filter hears
 * a theme choice with action 1), the page-turn effects (tag: the effect, 0 none, 1 curl, 2 cover,
 * 3 scroll) and the buttons AUTO_PAGE, ADJUST_SCREEN, PROTECT_EYES, ADJUST_STYLE and MORE_SETTING.
 */
public class WindowReadMenuSetting extends WindowBase {
    /**
     * Sizes are in dp and are turned into pixels on each change, so fontSize holds pixels.
     */
    static final int FONT_STEP_DP = 2;
    static final int FONT_MIN_DP = 12;
    static final int FONT_MAX_DP = 40;

    protected final AbsBook book;
    protected int fontSize;
    protected String fontName;
    protected ListenerFont listenerFont;
    /**
     * Protected so the subclass can set the theme map and the chosen theme name directly.
     */
    protected String useTheme;
    protected Map<String, OrderedItem> themes;
    protected ConfigItemFilter styleItemListener;
    private int effectMode;
    private View.OnClickListener effectListener;
    private View.OnClickListener buttomListener;
    private LinearLayout effectRow;
    private TextView eyeButton;
    private TextView sizeText;
    private boolean readEnd;
    private boolean portrait = true;

    public WindowReadMenuSetting(Context context, AbsBook book) {
        super(context);
        this.book = book;
    }

    /**
     * readEnd: the reader is at the book's end page, where automatic page turning has nothing to
     * turn (its button is shown disabled); portrait: the screen-direction button offers the other.
     */
    public void setParams(boolean readEnd, boolean portrait) {
        this.readEnd = readEnd;
        this.portrait = portrait;
    }

    public void initFontInfo(int fontSize, String fontName, ListenerFont listener) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.listenerFont = listener;
    }

    public void initThemeInfo(String useTheme, Map<String, OrderedItem> themes) {
        this.useTheme = useTheme;
        this.themes = themes;
    }

    public void setListenerStyleItem(ConfigItemFilter listener) {
        styleItemListener = listener;
    }

    public void initPageEffectInfo(int effectMode, View.OnClickListener listener) {
        this.effectMode = effectMode;
        this.effectListener = listener;
    }

    public void setButtomClickListener(View.OnClickListener listener) {
        buttomListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        buildFontRow();
        buildThemeRow();
        effectRow = addRow();
        addLabel(effectRow, "\u7ffb\u9875");
        String[] effects = {"\u65e0", "\u4eff\u771f", "\u8986\u76d6", "\u4e0a\u4e0b"};
        for (int i = 0; i < effects.length; i++) {
            // The tag is the effect index as an Integer, and the listener gets the tapped view.
            TextView b = addButton(effectRow, effects[i], i, effectListener);
            // A mode outside 0..3 leaves no effect selected.
            if (i == effectMode) {
                select(effectRow, b);
            }
        }
        LinearLayout buttons = addRow();
        TextView autoPage = addButton(buttons, "\u81ea\u52a8\u7ffb\u9875", "AUTO_PAGE", buttomListener);
        autoPage.setEnabled(!readEnd);
        addButton(buttons, portrait ? "\u6a2a\u5c4f" : "\u7ad6\u5c4f", "ADJUST_SCREEN", buttomListener);
        eyeButton = addButton(buttons, "\u62a4\u773c", "PROTECT_EYES", buttomListener);
        addButton(buttons, "\u95f4\u8ddd", "ADJUST_STYLE", buttomListener);
        addButton(buttons, "\u66f4\u591a\u8bbe\u7f6e", "MORE_SETTING", buttomListener);
        // Called last because eyeButton only now exists; before build it does nothing.
        updateEyeStatus();
    }

    protected void buildFontRow() {
        LinearLayout row = addRow();
        addLabel(row, "\u5b57\u53f7");
        addButton(row, "A-", "FONT_SMALLER", v -> changeFontSize(-1));
        sizeText = addLabel(row, String.valueOf(fontSize));
        addButton(row, "A+", "FONT_BIGGER", v -> changeFontSize(1));
        // The button shows an empty label when there is no font name, and a tap asks the listener
        // to load a font.
        addButton(row, fontName == null ? "" : fontName, "FONT", v -> {
            if (listenerFont != null) {
                listenerFont.tryLoadFont();
            }
        });
    }

    /** One step bigger (1) or smaller (-1), within the allowed sizes. */
    protected void changeFontSize(int direction) {
        // Example at density 2: the step is 4 px and the range 24..80. From 78, A+ gives 82, which
        // is held at 80; another A+ gives 80 again and returns without calling the listener.
        int step = Util.dipToPixel(getContext(), FONT_STEP_DP);
        int size = Math.max(Util.dipToPixel(getContext(), FONT_MIN_DP),
                Math.min(Util.dipToPixel(getContext(), FONT_MAX_DP), fontSize + direction * step));
        // A starting size above the range drops to the top of it on the first tap, whichever
        // button is pressed: from 100, A- gives 96, which is held at 80.
        if (size == fontSize) {
            return;
        }
        fontSize = size;
        if (sizeText != null) {
            sizeText.setText(String.valueOf(size));
        }
        if (listenerFont != null) {
            listenerFont.onChangeFontSize(size);
        }
    }

    protected LinearLayout buildThemeRow() {
        if (themes == null) {
            // Without themes no row is built, and the caller receives null.
            return null;
        }
        final LinearLayout row = addRow();
        addLabel(row, "\u80cc\u666f");
        for (final OrderedItem item : themes.values()) {
            TextView b = addButton(row, item.label, item, v -> {
                // Action 1 marks a theme. With no filter every tap is accepted; otherwise a tap
                // counts only when accept returns true.
                if (styleItemListener == null || styleItemListener.accept(item, 1)) {
                    select(row, v);
                }
            });
            // The theme named by useTheme starts selected; keys are compared with equals, so a
            // null useTheme matches no button.
            if (item.key.equals(useTheme)) {
                select(row, b);
            }
        }
        return row;
    }

    public void setPageItemSelector(View view) {
        if (effectRow != null) {
            // Before build there is no effect row and the call is ignored.
            select(effectRow, view);
        }
    }

    public void updateEyeStatus() {
        if (eyeButton != null) {
            // Read from the config on each call, so the button shows changes made elsewhere once
            // this is called.
            boolean on = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
            eyeButton.setSelected(on);
            eyeButton.setTextColor(on ? SELECTED_COLOR : TEXT_COLOR);
        }
    }
}
